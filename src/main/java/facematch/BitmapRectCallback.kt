package facematch

import android.graphics.Bitmap
import android.graphics.Rect
import jb.d_2
import ub.g_2

/** No-op callback; only requires a non-null [imageType]. */
object BitmapRectCallback : g_2 {
    override fun c(result: d_2?, bitmap: Bitmap?, rect: Rect?, message: String?, imageType: Int?): Any {
        // Throws NullPointerException when imageType is null; other arguments are ignored.
        imageType!!
        return Unit
    }
}
