/*
 * Performs AES-GCM encryption and decryption for JOSE through the JCA Cipher API. createCipher
 * builds and initialises the cipher from the configured transformation, the tag length and the IV;
 * both encrypt and decrypt go through it. The JCA output carries the tag at its end, so encrypt
 * splits it off and decrypt appends it back before decrypting. isAvailable tests support with a
 * trial encryption.
 */
package jose.crypto;

import api.lifecycle.MultiTypeHolder;

import bytes.ByteArrayHelper;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.GCMParameterSpec;

import jca.Callbacks;

import keys.RawKey;

import logging.LogSink;

import org.jose4j.lang.JoseException;

import security.PidRepositoryStub;

import app.util.s_2;

public final class AesGcmCipher {
    public final String transformation;
    /**
     * Tag length in bytes; the default of 16 is converted to the bit count that GCMParameterSpec
     * expects.
     */
    public final int tagLength;

    public AesGcmCipher(int tagLength, String transformation) {
        this.tagLength = tagLength;
        this.transformation = transformation;
    }

    public AesGcmCipher() {
        this.transformation = "AES/GCM/NoPadding";
        this.tagLength = 16;
    }

    /**
     * Mode 2 is Cipher.DECRYPT_MODE. AAD is applied only when non-null and non-empty, and always
     * before doFinal as GCM requires. A tag mismatch surfaces as a BadPaddingException subtype and
     * is rethrown as JoseException.
     */
    public final byte[] decrypt(Key key, byte[] iv, byte[] cipherText, byte[] authenticationTag, byte[] aad, String provider) throws JoseException {
        Cipher cipher = createCipher(key, iv, 2, provider);
        if (aad != null && aad.length > 0) {
            cipher.updateAAD(aad);
        }
        try {
            return cipher.doFinal(ByteArrayHelper.concat(cipherText, authenticationTag));
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new JoseException(e.toString(), e);
        }
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE with the default provider. aad must not be null here, since
     * its length is read directly.
     */
    public final MultiTypeHolder encrypt(RawKey key, byte[] iv, byte[] plaintext, byte[] aad) throws JoseException {
        Cipher cipher = createCipher(key, iv, 1, null);
        if (aad.length > 0) {
            cipher.updateAAD(aad);
        }
        byte[] output;
        try {
            output = cipher.doFinal(plaintext);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new JoseException(e.toString(), e);
        }
        // Splits the output into the cipher text and the trailing authentication tag.
        MultiTypeHolder multiTypeHolder = new MultiTypeHolder(19, null);
        int length = output.length;
        int i = this.tagLength;
        // Example: a 9-byte plaintext with a 16-byte tag yields 25 output bytes, giving bytes 0–8
        // as cipher text and bytes 9–24 as the tag.
        int cipherTextLength = length - i;
        multiTypeHolder.first = ByteArrayHelper.subArray(0, output, cipherTextLength);
        multiTypeHolder.second = ByteArrayHelper.subArray(cipherTextLength, output, i);
        return multiTypeHolder;
    }

    public final Cipher createCipher(Key key, byte[] iv, int encryptMode, String provider) throws JoseException {
        String transformation = this.transformation;
        Cipher cipher = Callbacks.getCipher(transformation, provider);
        try {
            // Any key the cipher rejects becomes a JoseException naming the transformation; bad IV
            // or tag parameters become a JoseException carrying the original message.
            cipher.init(encryptMode, key, new GCMParameterSpec(ByteArrayHelper.toBitLength(this.tagLength), iv));
            return cipher;
        } catch (InvalidKeyException e) {
            throw new JoseException("Invalid key for " + transformation, e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new JoseException(e.toString(), e);
        }
    }

    /**
     * Returns true only when PidRepositoryStub.isSupported accepts the key size and transformation
     * and the trial encryption does not throw. Any throwable is logged at debug level with the
     * provider name and turns into false.
     */
    public final boolean isAvailable(LogSink log, int mini, String jcaProvider) {
        boolean ok;
        if (PidRepositoryStub.isSupported(mini, transformation)) {
            // Probes the cipher by encrypting a fixed text with an all-zero key and IV.
            byte[] plaintext = {112, 108, 97, 105, 110, 116, 101, 120, 116};
            // mini is used as the key length in bytes; the 12-byte IV matches the usual GCM nonce
            // size.
            byte[] keyBytes = new byte[mini];
            byte[] iv = new byte[12];
            try {
                encrypt(new RawKey(0, keyBytes), iv, plaintext, new byte[]{97, 97, 100});
                ok = true;
            } catch (Throwable e) {
                log.debug("{} is not available ({}).", jcaProvider, s_2.d(e));
                ok = false;
            }
            if (ok) {
                return true;
            }
        }
        return false;
    }
}
