package securestore

/**
 * The RSA key pairs the app keeps in the AndroidKeyStore: one for the token (and the keys the
 * server wraps to it), one for the nonce.
 */
enum class KeyAlias {
    TokenRSAKey,
    NonceRSAKey
}
