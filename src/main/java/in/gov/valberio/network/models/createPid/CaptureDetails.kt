/*
 * Bundles one capture's transaction id, device header and capture options with optional results
 * that are mutable and null until set: encoded images, an embedding vector and audit data.
 * Equality and hashing are written by hand because a data class would compare the FloatArray by
 * reference.
 */
package `in`.gov.valberio.network.models.createPid

import android.graphics.Bitmap
import androidx.annotation.Keep
import `in`.gov.valberio.network.models.HeaderInfo

@Keep
data class CaptureDetails(

    val txnId: String,
    val deviceConfig: HeaderInfo,
    val pidOptions: CaptureRequest,
    var base64EncodedImages: List<String>? = null,
    var embeddings: FloatArray? = null,
    var auditData: AuditData? = null
) {
    // Compares embeddings by content; auditData is not part of equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CaptureDetails

        if (txnId != other.txnId) return false
        if (deviceConfig != other.deviceConfig) return false
        if (pidOptions != other.pidOptions) return false
        if (base64EncodedImages != other.base64EncodedImages) return false
        // Two null embeddings count as equal, while one null and one non-null do not.
        if (embeddings != null) {
            if (other.embeddings == null) return false
            if (!embeddings!!.contentEquals(other.embeddings!!)) return false
        } else if (other.embeddings != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = txnId.hashCode()
        result = 31 * result + deviceConfig.hashCode()
        result = 31 * result + pidOptions.hashCode()
        result = 31 * result + (base64EncodedImages?.hashCode() ?: 0)
        // contentHashCode matches contentEquals, so equal objects hash alike, and auditData is
        // left out here just as in equals.
        result = 31 * result + (embeddings?.contentHashCode() ?: 0)
        return result
    }

    @Keep
    data class AuditData(
        @Transient val capturedImage: Bitmap?,
        val checkForLiveness: Boolean,
        val computeEmbedding: Boolean,
        val audit: Boolean,
        val livenessCheckPassed: Boolean,
        val captureMetaInfo: String?
    )
}
