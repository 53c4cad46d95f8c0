package app.pid

import org.bouncycastle.crypto.engines.AESEngine
import org.bouncycastle.crypto.modes.GCMBlockCipher
import org.bouncycastle.crypto.params.AEADParameters
import org.bouncycastle.crypto.params.KeyParameter
import java.security.PrivateKey
import javax.crypto.Cipher

/**
 * Opens what the server encrypts to the app: the inverse of CertificateEncryptor. The session key
 * comes RSA-OAEP (SHA-1) wrapped to the TokenRSAKey; the AES-GCM nonce is the last 12 bytes of the
 * server's timestamp and the AAD its last 16.
 */
class ResponseDecryptor {
    fun rsaDecrypt(encrypted: ByteArray, privateKey: PrivateKey): ByteArray {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPwithSHA-1andMGF1Padding")
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        return cipher.doFinal(encrypted)
    }

    /** Bytes from (inclusive) to to (exclusive), or null when the range does not fit. */
    fun slice(from: Int, bytes: ByteArray, to: Int): ByteArray? =
        if (from < 0 || to > bytes.size || from > to) null else bytes.copyOfRange(from, to)

    /** The plaintext, or null when the tag does not verify. */
    fun aesDecrypt(cipherText: ByteArray, key: ByteArray, timestamp: ByteArray): ByteArray? {
        val cipher = GCMBlockCipher.newInstance(AESEngine.newInstance())
        cipher.init(false, AEADParameters(KeyParameter(key), 128, timestamp.copyOfRange(timestamp.size - 12, timestamp.size), timestamp.copyOfRange(timestamp.size - 16, timestamp.size)))
        val output = ByteArray(cipher.getOutputSize(cipherText.size))
        return try {
            val length = cipher.processBytes(cipherText, 0, cipherText.size, output, 0)
            cipher.doFinal(output, length)
            output
        } catch (e: Exception) {
            null
        }
    }
}
