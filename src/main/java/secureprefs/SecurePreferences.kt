package secureprefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * A preferences file whose string values are stored AES/GCM-encrypted (IV first, Base64) under a
 * key of the AndroidKeyStore; keys stay plain.
 */
class SecurePreferences private constructor(private val preferences: SharedPreferences, private val key: SecretKey) {

    /** The stored value, or defaultValue when there is none or it no longer decrypts. */
    fun getString(name: String, defaultValue: String?): String? {
        val stored = preferences.getString(name, null) ?: return defaultValue
        return try {
            val bytes = Base64.decode(stored, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, IV_SIZE))
            String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun edit(): SharedPreferences.Editor = Editor(preferences.edit())

    private fun encrypt(value: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor by editor {
        override fun putString(name: String?, value: String?): SharedPreferences.Editor {
            editor.putString(name, value?.let { encrypt(it) })
            return this
        }
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_SIZE = 12

        @JvmStatic
        fun create(context: Context, name: String, key: SecretKey): SecurePreferences =
            SecurePreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE), key)
    }
}
