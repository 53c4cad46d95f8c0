/*
 * Wraps a RootDataAttribute payload in the same underscore-keyed envelope as CaptureEventData,
 * with category, id, type, timestamp and version.
 */
package `in`.gov.valberio.utility.telemetry

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * data starts as an empty RootDataAttribute, so callers can set its fields without building one
 * first.
 */
@Keep
data class RootEventData(
        @SerializedName("_category")
        var category: String? = null,
        @SerializedName("_data")
        var data: RootDataAttribute = RootDataAttribute(),
        @SerializedName("_event_id")
        var event_id: String? = null,
        @SerializedName("_event_type")
        var event_type: String? = null,
        @SerializedName("_event_timestamp") var eventTimeStamp: String? = null,
        @SerializedName("_version") var version: String? = null


)
