package `in`.gov.valberio.network.models.createPid

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import `in`.gov.valberio.network.models.HeaderInfo

/**
 * The createPidData request: the encrypted FaceData with its session key and hmac, and the
 * caller's PID options.
 */
@Keep
data class CaptureRdRequest(
    @SerializedName("header") val header: HeaderInfo,
    @SerializedName("skey") val skey: Skey,
    @SerializedName("hmac") val hmac: String,
    @SerializedName("data") val data: Data,
    @SerializedName("pidOptions") val pidOptions: CaptureRequest,
    @SerializedName("auditData") val auditData: CaptureDetails.AuditData?
)
