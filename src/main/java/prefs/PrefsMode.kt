package prefs

/**
 * Which preference file a value lives in: CIPHER holds the app's own state (tokens, config, flags,
 * telemetry), PLAIN is the default file of the app.
 */
enum class PrefsMode(val fileName: String) {
    CIPHER("mellanix_cipher_prefs"),
    PLAIN("mellanix_prefs")
}
