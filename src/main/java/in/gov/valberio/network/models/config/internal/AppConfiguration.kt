/*
 * Pairs a Config with a configHash string; both are read-only.
 */
package `in`.gov.valberio.network.models.config.internal

import androidx.annotation.Keep

@Keep
data class AppConfiguration(
    val config: Config,
    val configHash: String
)
