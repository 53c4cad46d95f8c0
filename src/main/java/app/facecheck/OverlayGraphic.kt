package app.facecheck

import android.graphics.Canvas
import com.valberio.facedetection.utils.GraphicOverlay

/**
 * Something drawn on a GraphicOverlay in the coordinates of the analysed image; scale maps an image length to
 * overlay pixels.
 */
abstract class OverlayGraphic(@JvmField val graphicOverlay: GraphicOverlay) {
    abstract fun draw(canvas: Canvas)

    fun scale(imagePixels: Float): Float = imagePixels * graphicOverlay.scale
}
