/*
 * Pairs an identifier and a value with a Purpose, which stays mutable after construction.
 */
package `in`.gov.valberio.network.models.certificate

import androidx.annotation.Keep
import `in`.gov.valberio.network.models.config.internal.Purpose

@Keep
data class Certificate(
    val identifier: String,
    var purpose: Purpose,
val value: String
)
