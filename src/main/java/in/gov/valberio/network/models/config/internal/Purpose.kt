/*
 * Enumerates five fixed purposes as enum constants.
 */
package `in`.gov.valberio.network.models.config.internal

import androidx.annotation.Keep

@Keep
enum class Purpose {
    /**
     * Reordering these constants changes their ordinals.
     */
    SSLPinning,
    PayloadEncryptionStaging,
    PayloadEncryptionPreProd,
    PayloadEncryption,
    KycVerification,
}
