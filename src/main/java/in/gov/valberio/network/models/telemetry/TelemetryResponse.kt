/*
 * Models a telemetry reply as one optional text read from the JSON key "message".
 */
package `in`.gov.valberio.network.models.telemetry

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
 data class TelemetryResponse (
     /**server response || Error message !! */
     @SerializedName("message") val message :String? = null
)
