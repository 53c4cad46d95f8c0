/*
 * Pairs a face bitmap with its float embedding vector, with equality and hashing based on the
 * vector's contents alone.
 */
package `in`.gov.valberio.embedding.models

import android.graphics.Bitmap
import androidx.annotation.Keep

@Keep
data class FaceInfo(val face: Bitmap, val embeddings: FloatArray) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FaceInfo

        // The arrays are compared element by element and the face bitmap is never compared, so
        // equal embeddings with different bitmaps count as equal.
        if (!embeddings.contentEquals(other.embeddings)) return false

        return true
    }

    override fun hashCode(): Int = embeddings.contentHashCode()
}
