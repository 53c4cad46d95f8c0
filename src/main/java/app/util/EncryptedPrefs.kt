package app.util

import prefs.Client
import prefs.PrefsClient
import prefs.PrefsMode

/**
 * Preferences of the app through its Client. Throws ClassCastException when the client is not a
 * PrefsClient; the default mode reads the cipher-backed preferences.
 */
object EncryptedPrefs {
    @JvmStatic
    @JvmOverloads
    fun getEncryptedString(client: Client, key: String, defaultValue: String? = null, mode: PrefsMode = PrefsMode.CIPHER): String? {
        return (client as PrefsClient).getPreferences(mode).getString(key, defaultValue)
    }

    @JvmStatic
    fun putEncryptedString(client: Client, key: String, value: String?) = (client as PrefsClient).putString(key, value, PrefsMode.CIPHER)

    @JvmStatic
    fun getEncryptedInt(client: Client, key: String, defaultValue: Int) = (client as PrefsClient).getPreferences(PrefsMode.CIPHER).getInt(key, defaultValue)

    @JvmStatic
    fun putEncryptedInt(client: Client, key: String, value: Int) {
        (client as PrefsClient).getPreferences(PrefsMode.CIPHER).edit().putInt(key, value).apply()
    }
}
