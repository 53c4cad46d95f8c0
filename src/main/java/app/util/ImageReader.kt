package app.util

import android.media.Image

/**
 * Copies one plane of a YUV image into an NV21 byte array.
 */
object ImageReader {
    /**
     * Writes the plane's samples to out from offset on, every outStride bytes. The plane's size is taken from its
     * number of rows, assuming it keeps the image's aspect ratio (the chroma planes are half size).
     */
    @JvmStatic
    fun copyPlane(plane: Image.Plane, width: Int, height: Int, out: ByteArray, offset: Int, outStride: Int) {
        val buffer = plane.buffer
        buffer.rewind()
        val rows = (buffer.limit() + plane.rowStride - 1) / plane.rowStride
        if (rows == 0) return
        val columns = width / (height / rows)
        var outIndex = offset
        for (row in 0 until rows) {
            var inIndex = row * plane.rowStride
            for (column in 0 until columns) {
                if (inIndex >= buffer.limit() || outIndex >= out.size) return
                out[outIndex] = buffer.get(inIndex)
                outIndex += outStride
                inIndex += plane.pixelStride
            }
        }
    }
}
