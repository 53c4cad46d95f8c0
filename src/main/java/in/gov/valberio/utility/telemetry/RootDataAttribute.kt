/*
 * Carries the payload of a root event: app, build, device and integrity-check fields, nested as
 * "_data" inside RootEventData.
 */
package `in`.gov.valberio.utility.telemetry

import androidx.annotation.Keep

/**
 * With no SerializedName, Gson takes each property name as spelled for its JSON key, so renaming
 * one changes the output.
 */
@Keep
data class RootDataAttribute(
    var app_id: String? = null,
    var app_version: String? = null,
    var build_type: String? = null,
    var certificate_used: String? = null,
    var date_and_time: String? = null,
    var device_id: String? = null,
    var device_os: String? = null,
    var device_os_ver: String? = null,
    var local: Boolean? = null,
    var parent_eventId: String? = null,
    var safteyNet_basicIntegrity: Boolean? = null,
    var safteyNet_ctsProfile: Boolean? = null,
    var transaction_id: String? = null
)
