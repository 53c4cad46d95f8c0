package prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferences of the app, one file per PrefsMode; writes of the CIPHER file go through here.
 */
open class PrefsClient(context: Context) : Client {
    private val context: Context = context.applicationContext ?: context

    fun getPreferences(mode: PrefsMode): SharedPreferences =
        context.getSharedPreferences(mode.fileName, Context.MODE_PRIVATE)

    fun putString(key: String, value: String?, mode: PrefsMode) {
        getPreferences(mode).edit().putString(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        getPreferences(PrefsMode.CIPHER).edit().putBoolean(key, value).apply()
    }
}
