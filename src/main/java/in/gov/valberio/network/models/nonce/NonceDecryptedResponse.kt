/*
 * Holds a nonce, a decryption key and a verification key, all nullable.
 */
package `in`.gov.valberio.network.models.nonce

import androidx.annotation.Keep

@Keep
data class NonceDecryptedResponse(
    val nonce: String?,
    val decryptionKey: String?,
    val verificationKey: String?
)
