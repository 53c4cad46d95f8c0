package app.devicetoken

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import app.core.ConnectivityProvider
import prefs.Client
import securestore.SecureKeyStore
import java.security.PrivateKey

/**
 * The nonce step of the Play Integrity chain (EmitterTask kind 14, CallbackLambda kind 4).
 */
class DeviceTokenRepository(
    val nonceApi: DeviceTokenApi,
    val tracker: ConnectivityProvider,
    val context: Context,
    val keyStoreManager: SecureKeyStore,
    val preferenceStore: Client
) {
    /** The RSA-OAEP value decrypted with the given key, Base64 as SecureKeyStore gives it. */
    fun decrypt(encrypted: String, key: PrivateKey): String? = SecureKeyStore.decryptRsa(encrypted, key)

    companion object {
        @JvmStatic
        fun getCameraCharacteristics(context: Context, cameraId: Int): CameraCharacteristics? {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            return manager.getCameraCharacteristics(cameraId.toString())
        }
    }
}
