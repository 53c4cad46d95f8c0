/*
 * Records the requesting package and nonce, and the timestamp is zero unless given.
 */
package `in`.gov.valberio.network.models.jwsPlayload

import androidx.annotation.Keep

@Keep
data class RequestDetails(
    val requestPackageName:String,
    val nonce: String,
    val timestampMillis: Long = 0L
)
