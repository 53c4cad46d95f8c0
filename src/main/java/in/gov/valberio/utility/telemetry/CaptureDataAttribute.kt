/*
 * Holds one record of capture telemetry as a mutable data class: app and device details, per-stage
 * durations, error codes and messages, face-capture metrics, match score, outcome status and a
 * transaction id. Every property is nullable and defaults to null, except status, which defaults
 * to false, so a new instance starts empty and callers fill in the fields they know. Being a data
 * class, it gets generated equality, copy and toString over all of these properties.
 */
package `in`.gov.valberio.utility.telemetry

import androidx.annotation.Keep

@Keep
data class CaptureDataAttribute(
    var app_id: String? = null,
    var app_version: String? = null,
    var app_flavor: String? = null,
    var available_ram: String? = null,
    var build_type: String? = null,
    var camera_used: String? = null,
    var camera_resolution: String? = null,
    var certificate_used: String? = null,
    var cpu_abi: String? = null,
    var device_id: String? = null,
    var device_os: String? = null,
    var device_os_ver: String? = null,
    var device_model: String? = null,
    var manufacturer: String? = null,
    var processor: String? = null,
    var duration_clientCompute: Long? = null,
    var duration_networkLatency: Long? = null,
    var duration_playIntegrity: Long? = null,
    var duration_serverComputeTime: Long? = null,
    var duration_serverTimeConfig: Long? = null,
    var duration_serverTimeCreatePID: Long? = null,
    var duration_serverTimeToken: Long? = null,
    var duration_serverTimeNonce: Long? = null,
    var duration_total: Long? = null,
    var error_code: String? = null,
    var error_internalErrorCode: String? = null,
    var error_internalErrorMsg: String? = null,
    var error_msg: String? = null,
    var fclib_duration_total: Long? = null,
    var fclib_duration_liveness: Long? = null,
    var fclib_count_facedet: Long? = null,
    var fclib_count_blink: Long? = null,
    var fclib_ver: String? = null,
    var fclib_ver_mlkit: String? = null,
    var fclib_ver_liveness: String? = null,
    var fclib_focus_distance: Float? = null,
    var fclib_liveness_score: Float? = null,
    var emblib_match_score: Double? = null,
    var emblib_ver: String? = null,
    var emblib_mode: String? = null,
    var source : String? = null,
    var start_time: String? = null,
    var failed_state: String? = null,
    var status: Boolean? = false,
    var transaction_id: String? = null
)
