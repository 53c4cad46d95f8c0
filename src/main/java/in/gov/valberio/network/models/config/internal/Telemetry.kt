/*
 * Holds telemetry on/off switches, batch size and send frequency in minutes.
 */
package `in`.gov.valberio.network.models.config.internal

import androidx.annotation.Keep

@Keep
data class Telemetry(
    val enable: Boolean,

    val enableBlinkStats: Boolean,

    val batchSize: Int,

    val frequencyInMinutes: Int
)
