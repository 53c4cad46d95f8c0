package app.mellanix.callbacks

import android.graphics.Bitmap
import android.graphics.Rect

/** Reusable no-op for 5-arg bitmap callbacks. */
val NoOpBitmapCallback: (Pair<*, *>, Bitmap?, Rect?, String?, Int) -> Unit =
    { _, _, _, _, _ -> }
