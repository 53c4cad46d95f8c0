/*
 * Holds one transition analytics event. Gson maps each field to an underscore-prefixed JSON key,
 * every field is mutable, and all fields except the data attribute default to null.
 */
package `in`.gov.valberio.faceauth.data.models.analytics.dataclasses

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import `in`.gov.valberio.utility.telemetry.TransitionDataAttribute

@Keep
data class TransitionEventData(
    @SerializedName("_category") var category: String? = null,
    @SerializedName("_data") var `data`: TransitionDataAttribute = TransitionDataAttribute(),
    @SerializedName("_event_id") var event_id: String? = null,
    @SerializedName("_event_timestamp") var event_timestamp: String? = null,
    @SerializedName("_event_type") var event_type: String? = null,
    @SerializedName("_version") var version: String? = null
)
