package facecheck

import android.view.View
import com.valberio.facedetection.utils.GraphicOverlay
import kotlin.math.min

/**
 * On every layout of the overlay: its image-to-view transform must be computed again, and the target circle is
 * sized to 30% of its shorter side.
 */
class LayoutChangeListener(private val overlay: GraphicOverlay) : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        overlay.dirty = true
        OverlayDefaults.radius = 0.3f * min(right - left, bottom - top)
    }
}
