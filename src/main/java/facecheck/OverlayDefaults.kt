package facecheck

/**
 * Radius in pixels of the overlay's target circle, which is also the half side of the square a face must lie in;
 * LayoutChangeListener sets it from the overlay's size.
 */
object OverlayDefaults {
    @JvmField
    var radius = 0f
}
