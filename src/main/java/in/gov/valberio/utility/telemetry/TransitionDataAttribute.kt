/*
 * Holds one state-transition record: app and device identity, previous and current state names,
 * start time, duration, attempt count, score, status, and ids linking it to a parent event and
 * transaction.
 */
package `in`.gov.valberio.utility.telemetry

import androidx.annotation.Keep

@Keep
data class TransitionDataAttribute(var app_id: String? = null,
                                   var app_version: String? = null,
                                   var build_type: String? = null,
                                   var certificate_used: String? = null,
                                   var device_id: String? = null,
                                   var device_os: String? = null,
                                   var device_os_ver: String? = null,
                                   var duration: Long? = null,
                                   var number_of_attempts: Int? = null,
                                   var parent_eventId: String? = null,
                                   var previous_state_name: String? = null,
                                   var score: Double? = null,
                                   var start_time: String? = null,
                                   var state_name: String? = null,
                                   var status: Boolean? = null,
                                   var transaction_id: String? = null)
