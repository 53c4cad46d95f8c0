/*
 * Keeps an AES key and IV, each RSA-OAEP-wrapped and stored Base64 in encrypted preferences, and
 * uses them to decrypt a bundled model asset into a direct buffer. The companion holds stateless
 * helpers for key-pair generation, Android Keystore lookups, RSA and AES-GCM decryption, and
 * SHA-256. Construction derives the preference names and opens the preferences with
 * KeyStoreHelper's key. loadEmbeddingModel then reads both wrapped values, unwraps them with the
 * TokenRSAKey private key, and decrypts the asset. A pair for that alias must already exist in the
 * keystore for unwrapping to succeed.
 */
package securestore

import android.content.Context
import android.content.res.AssetManager
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import `in`.gov.valberio.utility.errors.OutOfMemoryException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import secureprefs.SecurePreferences

class SecureKeyStore(context: Context, appVersion:String, buildVariant:String) {
  val preferences: SecurePreferences
    /**
     * The secret key name includes both variant and version, while the IV name uses only the
     * version; for example, version "3" and variant "release" give "SecretKey1/release/v3" and
     * "IVString1/v3".
     */
    val secretKeyName: String
    val ivKeyName: String

    companion object {
        @JvmStatic
        fun generateKeyPair(alias: KeyAlias) {
            // The pair is created inside the AndroidKeyStore provider, and the spec limits it to
            // OAEP with SHA-1, which matches the transformation used in decryptRsa.
            val keyGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            val keyParameterSpec = KeyGenParameterSpec.Builder(
                alias.name,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            ).setBlockModes(KeyProperties.BLOCK_MODE_ECB).setDigests(KeyProperties.DIGEST_SHA1)
                .setEncryptionPaddings(
                    KeyProperties.ENCRYPTION_PADDING_RSA_OAEP
                ).build()
            keyGenerator.initialize(keyParameterSpec)
            // The returned pair is ignored, because the keystore persists it under alias.name for
            // later lookup.
            keyGenerator.generateKeyPair()
        }

        /** Decrypts AES/GCM data; returns null when decryption fails. */
        @Throws(OutOfMemoryException::class)
        fun decryptAes(data: ByteArray, key: SecretKeySpec?, iv: ByteArray?): ByteArray? {
            // This stays null on any non-OOM exception, such as a null key or IV or a failed tag
            // check.
            var byteArray: ByteArray? = null
            try {
                val aesDecrypt = Cipher.getInstance("AES/GCM/NoPadding")
                // A 128-bit tag is expected at the end of data, and doFinal throws when the key,
                // IV or data don't match.
                aesDecrypt.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
                byteArray = aesDecrypt.doFinal(data)
            } catch (e: OutOfMemoryError) {
                throw OutOfMemoryException()
            } catch (ex: java.lang.Exception) {

            }
            return byteArray
        }

        /** Decrypts a Base64 RSA-OAEP value and returns the plain bytes Base64-encoded, or null on failure. */
        @JvmStatic
        fun decryptRsa(encrypted: String, key: PrivateKey): String? {
            return try {
                val cipherSpec = "RSA/ECB/OAEPwithSHA-1andMGF1Padding"
                val decryptCipher = Cipher.getInstance(cipherSpec)
                decryptCipher.init(Cipher.DECRYPT_MODE, key)
                val encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT)
                // The plain bytes are re-encoded as Base64, so callers decode once more to get raw
                // bytes.
                Base64.encodeToString(decryptCipher.doFinal(encryptedBytes), Base64.DEFAULT)
            } catch (ex: java.lang.Exception) {
                null
            }
        }

        @JvmStatic
        fun sha256Base64(data: ByteArray): String {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(data)
            digest.reset()
            val sha256 = digest.digest(data)
            // Base64.DEFAULT wraps lines and appends a newline, so the returned string ends with a
            // line break.
            return Base64.encodeToString(sha256, Base64.DEFAULT)
        }

        @JvmStatic
        fun getPublicKey(alias: KeyAlias): PublicKey {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // load(null) initialises the Android keystore without a stream or password before any
            // lookup.
            keyStore.load(null)
            // getCertificate returns null for an unknown alias, so this throws when no pair was
            // generated for it.
            return keyStore.getCertificate(alias.name).publicKey
        }

        @JvmStatic
        fun getPrivateKey(alias: KeyAlias): PrivateKey {
            val keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore.getKey(
                alias.name,
                null
            ) as PrivateKey;
        }
    }

    init {
        secretKeyName = "SecretKey1/" + buildVariant + "/v" + appVersion;
        ivKeyName = "IVString1/v" + appVersion;
        val keyStoreHelper = KeyStoreHelper(context);
        keyStoreHelper.initialize();
        val key = keyStoreHelper.getKey()
        // The file name is fixed, so instances built for different versions share one preferences
        // file and differ only by entry names.
        preferences = SecurePreferences.create(
            context,
            "shared_preferences_secrets",
            key
        );

    }

    fun hasSecretKey(): Boolean {
        // The sentinel default separates a missing entry from a stored one, and an empty string
        // also counts as missing.
        val decryptedKey = preferences.getString(secretKeyName, "default_value");
        return decryptedKey != null && decryptedKey.isNotEmpty() && decryptedKey != "default_value";
    }

    /**
     * Decrypts the bundled embedding model with the AES key and IV kept RSA-wrapped in the preferences.
     * Clears the preferences when decryption fails.
     */
    @Throws(OutOfMemoryException::class)
    fun loadEmbeddingModel(assetManager: AssetManager): ByteBuffer? {
        try {
        val stream =
            assetManager.open("embedding_model_v002.txt");
            val modelBytes: ByteArray = ByteArray(stream.available());
            stream.read(modelBytes);
            stream.close();
            var keySpec: SecretKeySpec? = null;
            // A missing entry yields the sentinel, which cannot pass RSA-OAEP decryption, so
            // keyString becomes null and keySpec stays null.
            val encryptedKey = preferences.getString(secretKeyName, "default_value");

            val keyString = encryptedKey?.let {
                decryptRsa(it, getPrivateKey(KeyAlias
                    .TokenRSAKey
                ))
            }
            if (keyString != null) {
                val decodedKey = Base64.decode(keyString, Base64.DEFAULT);
                // Cipher.init later rejects key lengths other than 16, 24 or 32 bytes, which ends
                // in a null result.
                keySpec = SecretKeySpec(decodedKey, 0, decodedKey.size, "AES");
            }

            val encryptedIv = preferences.getString(ivKeyName, "default_value");
            // An IV that cannot be decrypted stays null, so decryptAes fails and the preferences are cleared.
            val decryptedModel = decryptAes(
                modelBytes,
                keySpec,
                encryptedIv?.let {
                        decryptRsa(
                            it,
                            getPrivateKey(KeyAlias
                                .TokenRSAKey)
                        )
                    }?.let { Base64.decode(it, Base64.DEFAULT) }
            )
            if (decryptedModel != null) {
                // The buffer is sized exactly to the decrypted bytes and uses the platform's
                // native byte order.
                val byteBuffer = ByteBuffer.allocateDirect(decryptedModel.size);
                byteBuffer.order(ByteOrder.nativeOrder());
                byteBuffer.put(decryptedModel);
                return byteBuffer;
            } else {
                // Clearing the file removes both wrapped values, so hasSecretKey returns false
                // afterwards.
                preferences.edit().clear().apply();
            }
        } catch (e: OutOfMemoryException) {
            // The exception is rethrown here so the generic catch below cannot swallow it; any
            // other exception, including a missing asset, returns null without clearing the
            // preferences.
            throw OutOfMemoryException()
        } catch (e: java.lang.Exception) {
        }
        return null;
    }
}
