package `in`.gov.valberio.network.models.createPid

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The createPidData answer: the signed PID block (PidData XML) the caller gets back.
 */
@Keep
data class CaptureRdResponse(
    @SerializedName("pidData") val pidData: String?
)
