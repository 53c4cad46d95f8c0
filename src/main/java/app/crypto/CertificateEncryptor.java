/*
 * Encrypts payloads for the holder of an X.509 certificate. Static helpers make a random 256-bit
 * AES key, seal data with AES-GCM whose nonce and associated data come from the tail of a UTF-8
 * timestamp, and hash bytes with SHA-256. The instance method wraps bytes with RSA-OAEP under the
 * certificate's public key, using the timestamp's last 12 bytes as the OAEP label. concatEncrypted
 * builds on gcmEncrypt by putting the timestamp bytes in front of the sealed output, so a receiver
 * can rebuild the nonce and associated data from the same stamp. The public key captured by the
 * constructor is the only instance state that encryption reads.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import kotlin.Pair;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;

import org.bouncycastle.crypto.engines.AESEngine;
import kotlin.jvm.internal.Intrinsics;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public final class CertificateEncryptor {
    /**
     * Last validity date copied from the certificate.
     */
    public final Date notAfter;
    public final PublicKey publicKey;

    public CertificateEncryptor(final X509Certificate x509Certificate) {
        final PublicKey publicKey = x509Certificate.getPublicKey();
        Intrinsics.checkNotNullExpressionValue(publicKey, "getPublicKey(...)");
        this.publicKey = publicKey;
        final Date notAfter = x509Certificate.getNotAfter();
        Intrinsics.checkNotNullExpressionValue(notAfter, "getNotAfter(...)");
        this.notAfter = notAfter;
    }

    /**
     * The result is the UTF-8 stamp bytes followed by the GCM ciphertext and its 16-byte tag; a
     * 20-byte stamp and a 10-byte plaintext give 20 + 10 + 16 = 46 bytes.
     */
    public static byte[] concatEncrypted(final String tStamp, final byte[] key, final byte[] plaintext) {
        Intrinsics.checkNotNullParameter(tStamp, "tStamp");
        final Pair encrypted = gcmEncrypt(tStamp, key, plaintext);
        final byte[] stampBytes = (byte[])encrypted.getFirst();
        final byte[] cipherText = (byte[])encrypted.getSecond();
        final byte[] dst = new byte[cipherText.length + stampBytes.length];
        System.arraycopy(stampBytes, 0, dst, 0, stampBytes.length);
        System.arraycopy(cipherText, 0, dst, stampBytes.length, cipherText.length);
        return dst;
    }

    /**
     * Returns the stamp's UTF-8 bytes paired with the output buffer, in which the plaintext is
     * sealed with AES in GCM mode under the given raw key.
     */
    public static Pair gcmEncrypt(final String tStamp, final byte[] key, final byte[] plaintext) {
        byte[] bytes;
        try {
            // keeps the checked catch below legal
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            final Charset charset = Charset.forName("UTF-8");
            Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
            bytes = tStamp.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        }
        catch (UnsupportedEncodingException ex) {
            Intrinsics.checkNotNullParameter(ex + " UnsupportedEncoding for gcm encryption", "msg");
            bytes = null;
        }
        final byte[] nonce = new byte[12];
        final byte[] associatedData = new byte[16];
        Intrinsics.checkNotNull(bytes);
        int processed = 0;
        // both values are taken from the tail of the timestamp bytes
        System.arraycopy(bytes, bytes.length - 12, nonce, 0, 12);
        // The two ranges overlap: for a 20-byte stamp the nonce is bytes 8 to 19 and the
        // associated data is bytes 4 to 19. A stamp shorter than 16 bytes makes these copies throw
        // IndexOutOfBoundsException.
        System.arraycopy(bytes, bytes.length - 16, associatedData, 0, 16);
        // 128 is the tag length in bits, so the output carries a 16-byte authentication tag.
        final AEADParameters parameters = new AEADParameters(new KeyParameter(key), 128, nonce, associatedData);
        final GCMBlockCipher cipher = new GCMBlockCipher(new AESEngine());
        try {
            cipher.init(true, parameters);
        }
        catch (IllegalArgumentException ex) {
            String.valueOf(ex);
        }
        final int length = plaintext.length;
        // For encryption the size is the plaintext length plus the 16-byte tag, so 10 bytes in
        // gives a 26-byte buffer.
        final byte[] output = new byte[cipher.getOutputSize(length)];
        try {
            // processed counts the bytes written so far; doFinal appends the rest and the tag from
            // that offset, so it must run after this call.
            processed = cipher.processBytes(plaintext, 0, plaintext.length, output, 0);
        }
        catch (DataLengthException ex) {
            Intrinsics.checkNotNullParameter(ex + " DataLength exceeded while gcm encryption", "msg");
        }
        try {
            cipher.doFinal(output, processed);
        }
        catch (IllegalStateException ex) {
            String.valueOf(ex);
        }
        catch (InvalidCipherTextException ex) {
            Intrinsics.checkNotNullParameter(ex + " while gcm encryption", "msg");
        }
        // The first element is the stamp bytes, not the key, so callers that need the key keep
        // their own copy.
        return new Pair(bytes, output);
    }

    /**
     * Returns a fresh 32-byte raw AES key from the platform KeyGenerator, or null when no AES
     * provider exists.
     */
    public static byte[] generateAesKey() {
        KeyGenerator instance;
        try {
            instance = KeyGenerator.getInstance("AES");
        }
        catch (NoSuchAlgorithmException ex) {
            ex.toString();
            instance = null;
        }
        if (instance != null) {
            instance.init(256);
        }
        Key key;
        if (instance != null) {
            key = instance.generateKey();
        }
        else {
            key = null;
        }
        return key != null ? key.getEncoded() : null;
    }

    /**
     * Returns the 32-byte SHA-256 digest of original, or null when the algorithm is unavailable.
     */
    public static byte[] sha256(final byte[] original) {
        byte[] array;
        try {
            final MessageDigest instance = MessageDigest.getInstance("SHA-256");
            Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
            instance.update(original);
            // reset drops the bytes fed in by update, so the digest covers original exactly once.
            instance.reset();
            array = instance.digest(original);
        }
        catch (NoSuchAlgorithmException ex) {
            ex.toString();
            array = null;
        }
        return array;
    }

    /**
     * Wraps input with RSA-OAEP, using SHA-256 for both the digest and MGF1 and the stamp's last
     * 12 UTF-8 bytes as the label, which decryption must supply again. OAEP limits input to the
     * modulus size in bytes minus 66, so a 2048-bit key takes at most 190 bytes. Returns null when
     * no cipher instance could be obtained.
     */
    public final byte[] rsaOaepEncrypt(final String tStamp, final byte[] input) {
        try {
            Intrinsics.checkNotNullParameter(tStamp, "tStamp");
            byte[] bytes;
            try {
                // keeps the checked catch below legal
                if (false) {
                    throw (UnsupportedEncodingException) null;
                }
                final Charset charset = Charset.forName("UTF-8");
                Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
                bytes = tStamp.getBytes(charset);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            }
            catch (UnsupportedEncodingException ex) {
                Intrinsics.checkNotNullParameter(ex + " UnsupportedEncoding for gcm encryption", "msg");
                bytes = null;
            }
            final byte[] label = new byte[12];
            Intrinsics.checkNotNull(bytes);
            // A stamp shorter than 12 bytes makes this copy throw IndexOutOfBoundsException.
            System.arraycopy(bytes, bytes.length - 12, label, 0, 12);
            final PSource.PSpecified pSpecified = new PSource.PSpecified(label);
            final OAEPParameterSpec params = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, pSpecified);
            Cipher instance = null;
            try {
                instance = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
                instance.init(Cipher.ENCRYPT_MODE, this.publicKey, params);
            }
            catch (final NoSuchAlgorithmException ex) {
                ex.toString();
            }
            catch (final NoSuchPaddingException ex) {
                ex.toString();
            }
            catch (final InvalidKeyException ex) {
                Intrinsics.checkNotNullParameter(ex + " public key is invalid", "msg");
            }
            return instance != null ? instance.doFinal(input) : null;
        }
        catch (Throwable throwable) {
            // Checked failures from doFinal, such as IllegalBlockSizeException, leave the method
            // unchanged and undeclared.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
        // return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
