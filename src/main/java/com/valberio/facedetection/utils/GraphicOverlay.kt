package com.valberio.facedetection.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import app.facecheck.OverlayGraphic
import facecheck.LayoutChangeListener
import facecheck.OverlayDefaults

import `in`.gov.valberio.mellanix.R

class GraphicOverlay(context: Context, attrs: AttributeSet) : View(context, attrs) {
    @JvmField val drawLock = Any()
    var imageWidth = 0
        private set
    var imageHeight = 0
        private set

    // these are used for computing the view/viewport sizing and scaling
    @JvmField var offsetX = 0f
    @JvmField var offsetY = 0f
    @JvmField var mirrored = false

    val overlays = ArrayList<OverlayGraphic>()

    // Transformation Matrix
    private val transformMatrix = Matrix()
    var scale = 1.0f
    var dirty = true

    init {
        addOnLayoutChangeListener(LayoutChangeListener(this))
    }

    companion object {
        /**
         * Shared by every instance and created once, at the size of the first view drawn. Later
         * views or resizes reuse that bitmap.
         */
        var maskBitmap: Bitmap? = null

        /** Resets the target ring's colour: red (false) or green (true). */
        @JvmStatic
        fun setActive(isActive: Boolean) = drawStatusCircle(isActive)

        /**
         * Does nothing until the first dispatchDraw creates the mask. It does not invalidate, so
         * the new ring shows on the next draw.
         */
        @JvmStatic
        fun drawStatusCircle(isSuccess: Boolean) {
            if (maskBitmap != null) {
                val canvas = Canvas(maskBitmap!!)
                val color: Int = if (isSuccess) {
                    Color.GREEN
                } else {
                    Color.RED
                }
                val paint = Paint()
                paint.color = color
                paint.isAntiAlias = true
                // The stroke is centred on the radius, so the ring reaches 12.5px into the
                // transparent hole and 12.5px beyond it.
                paint.strokeWidth = 25f
                paint.style = Paint.Style.STROKE // Set Style to STROKE for circle outline
                canvas.drawCircle(
                    canvas.width.div(2).toFloat(),
                    canvas.height.div(2).toFloat(),
                    OverlayDefaults.radius,
                    paint
                )
            }
        }
    }

    /**
     * Sets the size of the analysed images (upright) and whether they show mirrored; the transform is computed
     * again on the next draw.
     */
    fun setImageSourceInfo(imageWidth: Int, imageHeight: Int, isFlipped: Boolean) {
        synchronized(drawLock) {
            this.imageWidth = imageWidth
            this.imageHeight = imageHeight
            mirrored = isFlipped
            dirty = true
        }
        postInvalidate()
    }

    fun add(graphic: OverlayGraphic) {
        synchronized(drawLock) { overlays.add(graphic) }
    }

    fun clear() {
        synchronized(drawLock) { overlays.clear() }
        postInvalidate()
    }

    // updates offset scale and mirroring if image/view dimension changes
    private fun updateTransform() {
        // The image-size guard avoids dividing by zero before an image size is known.
        if (!dirty || imageWidth <= 0 || imageHeight <= 0) return

        // Calculate aspect ratios
        val viewAspectRatio = width.toFloat() / height
        val imageAspectRatio = imageWidth.toFloat() / imageHeight

        // Calculate scale and offsets
        offsetX = 0f
        offsetY = 0f

        // This is a centre-crop. Example: a 1080x1920 view (0.5625) with a 480x640 image (0.75)
        // takes the else branch: scale = 1920/640 = 3, offsetX = (1920*0.75 - 1080)/2 = 180, so
        // 180px is cut from each side.
        if (viewAspectRatio > imageAspectRatio) {
            // View is wider than image - scale to fit width
            scale = width.toFloat() / imageWidth
            // Calculate offset to center vertically
            offsetY = (width / imageAspectRatio - height) / 2
        } else {
            // View is taller than image - scale to fit height
            scale = height.toFloat() / imageHeight
            // Calculate offset to center horizontally
            offsetX = (height * imageAspectRatio - width) / 2
        }

        // Reset the matrix
        transformMatrix.reset()

        // Apply scaling first
        transformMatrix.setScale(scale, scale)

        // Then apply translation
        transformMatrix.postTranslate(-offsetX, -offsetY)

        // Apply mirroring if needed
        if (mirrored) {
            // Applied after the translation and about the view centre, so it flips the already
            // cropped result.
            transformMatrix.postScale(-1f, 1f, width / 2f, height / 2f)
        }

        // Later draws reuse this matrix until dirty is set true again.
        dirty = false
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (maskBitmap == null) {
            // createBitmap throws if width or height is 0, so this must first run after layout.
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            maskBitmap?.let {
                val maskCanvas = Canvas(it)
                // Fill the mask canvas, then cut a transparent circle out of it
                val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())

                val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                maskPaint.color = resources.getColor(R.color.white)
                maskCanvas.drawRect(rectF, maskPaint)

                maskPaint.color = Color.TRANSPARENT
                // SRC_OUT over an opaque fill gives zero alpha, so only the circle area becomes a
                // transparent hole.
                maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                maskCanvas.drawCircle(
                    width.div(2).toFloat(),
                    height.div(2).toFloat(),
                    OverlayDefaults.radius,
                    maskPaint
                )

                // The ring starts red and stays red until drawStatusCircle(true) is called.
                drawStatusCircle(false)
            }
        }

        // Drawn after the children, so the mask covers everything outside the hole.
        canvas.drawBitmap(maskBitmap!!, 0f, 0f, null)
    }

    /**
     * onDraw runs before dispatchDraw, so the overlays sit under the mask and show only inside the
     * circle.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Changes made under the same lock cannot interleave with the transform update or the
        // overlay iteration.
        synchronized(drawLock) {
        // Update transform if needed
            updateTransform()

        // Draw all overlays with the current transform
            overlays.forEach { it.draw(canvas) }
        }
    }
}
