/*
 * Groups six read-only sections (liveness, device, features, security, telemetry,
 * registerDeviceInfo) into one configuration value.
 */
package `in`.gov.valberio.network.models.config.internal

import androidx.annotation.Keep

@Keep
data class Config(
    val liveness: Liveness,
    val device: Device,
    val features: Features,
    val security: Security,
    val telemetry: Telemetry,
    val registerDeviceInfo: RegisterDeviceInfo
)
