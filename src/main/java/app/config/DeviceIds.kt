package app.config

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

/**
 * The id the app sends for this device: the SHA-256 (hex) of the Android id, so the id itself never
 * leaves the device.
 */
object DeviceIds {
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return MessageDigest.getInstance("SHA-256").digest(androidId.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
