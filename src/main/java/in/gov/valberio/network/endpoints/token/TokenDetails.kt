/*
 * Holds a header and a JWS string, plus a public key, its hash and an intentName that stay
 * mutable; intentName defaults to CAPTURE.
 */
package `in`.gov.valberio.network.endpoints.token

import androidx.annotation.Keep
import `in`.gov.valberio.network.models.HeaderInfo

@Keep
data class TokenDetails(
    val headerInfo: HeaderInfo,
    val jws:String,
    var encodedPublicKey:String,
    var hashOfPublicKey:String,
    var intentName:String = "CAPTURE"
)
