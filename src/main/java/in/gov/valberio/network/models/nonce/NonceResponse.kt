/*
 * Holds an encrypted nonce, which is required, and two encrypted keys that may be null.
 */
package `in`.gov.valberio.network.models.nonce

import androidx.annotation.Keep

@Keep
data class NonceResponse(
    val encryptedNonce: String,
    val encryptedDecryptionKey: String?,
    val encryptedVerificationKey: String?
)
