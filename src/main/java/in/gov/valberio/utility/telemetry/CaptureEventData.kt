/*
 * Holds one capture telemetry event as a JSON envelope for Gson, with its payload nested under the
 * "_data" key.
 */
package `in`.gov.valberio.utility.telemetry

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CaptureEventData(
    @SerializedName("_category")
    var category: String? = null,
    @SerializedName("_data")
    var data: CaptureDataAttribute = CaptureDataAttribute(),
    @SerializedName("_event_id")
    var event_id: String? = null,
    @SerializedName("_event_timestamp")
    var event_timestamp: String? = null,
    @SerializedName("_event_type")
    var event_type: String? = null,
    @SerializedName("_version")
    var version: String? = null
)
