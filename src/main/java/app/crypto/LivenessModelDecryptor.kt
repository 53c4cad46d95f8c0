/*
 * Decrypts an AES-GCM encrypted model asset using an AES key and IV that are held RSA-encrypted in
 * a secure preferences store. The constructor fixes version-specific preference names and opens
 * that store. loadModel reads the asset, unwraps the key and IV through decryptRsa with the
 * keystore's "TokenRSAKey", then calls decryptAes. Success returns a direct ByteBuffer, while an
 * AES failure clears the store and returns null. Memory exhaustion propagates as
 * OutOfMemoryException, and other failures are logged and become null.
 */
package app.crypto

import android.app.Application
import android.content.res.AssetManager
import android.util.Base64
import android.util.Log
import securestore.KeyStoreHelper
import com.valberio.facedetection.utils.OutOfMemoryException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyStore
import java.security.PrivateKey
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import secureprefs.SecurePreferences

class LivenessModelDecryptor(context: Application,appVersion : String,buildVariant: String) {

    val aesKeyPrefKey: String
    val ivPrefKey : String
    init {
        // Only the AES key name includes the build variant: appVersion "3.1" and buildVariant
        // "release" give "SecretKey1/release/v3.1" and "IVString1/v3.1".
        aesKeyPrefKey = "SecretKey1/$buildVariant/v$appVersion"
        ivPrefKey = "IVString1/v$appVersion"
    }

    val securePrefs: SecurePreferences
    init {
        val keyStoreHelper = KeyStoreHelper(context)
        // initialize runs before getKey, and getKey's result is the key the preference store is
        // created with.
        keyStoreHelper.initialize()
        securePrefs = SecurePreferences.create(context, "shared_preferences_secrets", keyStoreHelper.getKey())
    }

    companion object{
        @JvmStatic
        @Throws(OutOfMemoryException::class)
        fun decryptAes(
            encrypted: ByteArray?, secretKey: SecretKeySpec?, iv: ByteArray?): ByteArray? {
            try {
                // doFinal verifies a 128-bit tag, so a wrong key, a wrong IV or altered ciphertext
                // throws, and the catch below turns that into null.
                val GCM_TAG_LENGTH = 128
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                val spec = GCMParameterSpec(GCM_TAG_LENGTH, iv)
                cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
                return cipher.doFinal(encrypted)
            } catch (ex: OutOfMemoryError) {
                // OutOfMemoryError is rethrown as OutOfMemoryException; every other exception is
                // swallowed and falls through to the null return.
                throw OutOfMemoryException()
            } catch (e: Exception) {
            }
            return null
        }

        @JvmStatic
        fun decryptRsa(encrypted: String?, privateKey: PrivateKey?): String? {
            try {
                val cipher = Cipher.getInstance("RSA/ECB/OAEPwithSHA-1andMGF1Padding")
                cipher.init(Cipher.DECRYPT_MODE, privateKey)
                // The RSA plaintext is returned Base64-encoded again rather than as raw text,
                // which is why loadModel Base64-decodes each result a second time.
                return android.util.Base64.encodeToString(
                    cipher.doFinal(android.util.Base64.decode(encrypted, android.util.Base64.DEFAULT)),
                    android.util.Base64.DEFAULT
                )
            } catch (e: Exception) {
                Log.e("Exception", e.message.toString())
            }
            return null
        }

    }

    @Throws(OutOfMemoryException::class)
    fun loadModel(assetManager : AssetManager): ByteBuffer? {
        try {
            val assetStream = assetManager.open("liveness_model_v002.txt")
            val encryptedModel = ByteArray(assetStream.available())
            assetStream.read(encryptedModel)
            assetStream.close()

            val encryptedSecretKey = securePrefs.getString(this.aesKeyPrefKey, "default_value")

            //Decrypt the AES key using RSA

            val decryptedSecretKey = encryptedSecretKey?.let {
                // The keystore is reloaded for each secret; if "TokenRSAKey" is absent, the cast
                // to PrivateKey throws and the generic catch below logs it and returns null.
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                // Obtain the RSA key from the keystore
                val rsaKey = keyStore.getKey("TokenRSAKey", null) as PrivateKey
                decryptRsa(it, rsaKey)
            }

            val aesKey = decryptedSecretKey?.let {
                val decodedKey = android.util.Base64.decode(decryptedSecretKey, android.util.Base64.DEFAULT)
                SecretKeySpec(
                    decodedKey,
                    0,
                    decodedKey.size,
                    "AES"
                )
            }



            val encryptedIv = securePrefs.getString(ivPrefKey, "default_value")

            // Decrypt the IV using RSA
            val decryptedIv = encryptedIv?.let {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                val rsaKey = keyStore.getKey("TokenRSAKey", null) as PrivateKey
                decryptRsa(it, rsaKey)
            }
            // The second Base64 layer added by decryptRsa is removed here, giving the raw IV bytes
            // for GCMParameterSpec.
            val iv = android.util.Base64.decode(decryptedIv, Base64.DEFAULT)


            val decryptedModel = decryptAes(encryptedModel, aesKey, iv)

            if (decryptedModel != null) {
                Log.e("CryptoUtils",
                    "Decryption of model liveness_model_v002.txt Successful")
                val buffer: ByteBuffer = ByteBuffer.allocateDirect(decryptedModel.size)
                buffer.order(ByteOrder.nativeOrder())
                buffer.put(decryptedModel)
                return buffer
            }
            else {
                // Clears every entry in the store, not only this version's key and IV, so a later
                // call no longer finds any stored secrets.
                securePrefs.edit().apply {
                    clear()
                    apply()
                }
                Log.e("CryptoUtils",
                    "Unable to decrypt model liveness_model_v002.txt "
                )

            }
        }
        catch (ex : OutOfMemoryException){
            // Listed before the general catch so memory exhaustion reaches the caller instead of
            // being logged and returned as null.
            throw OutOfMemoryException()
        }
        catch(e : Exception){
            Log.e("CryptoUtils", "Unable to load model liveness_model_v002.txt", e)
        }
        return null
    }


}
