/*
 * Stand-in for the device's "AndroidKeyStore" (Android's hardware-backed key store), which
 * Robolectric does not have. A JCA provider under that name: a KeyStore over an in-memory map,
 * an RSA KeyPairGenerator and an AES KeyGenerator that take a KeyGenParameterSpec and store the new
 * key under its alias. The keys are ordinary JCE keys. Registered by the tests and the host with
 * install(); the app itself never registers it.
 */
package standin;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys are kept in one static map that every Store, RsaGenerator and AesGenerator shares, and they
 * last only as long as the class loader. Of a KeyGenParameterSpec, only the alias and the key size
 * are read. Android's key store also enforces the spec's purposes, digests, paddings and
 * user-authentication rules, and does not expose private or secret key material.
 */
public final class AndroidKeyStoreProvider extends Provider {
    private static final Map<String, Object[]> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Stand-in for the Android key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /**
     * Registers the provider. Robolectric loads the app's classes once per sandbox, so a provider
     * registered from another sandbox's class loader is replaced by this one's.
     */
    public static synchronized void install() {
        Provider registered = Security.getProvider("AndroidKeyStore");
        if (registered == null || registered.getClass() != AndroidKeyStoreProvider.class) {
            Security.removeProvider("AndroidKeyStore");
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    /** Forgets every key, as a reinstall of the app does. */
    public static void deleteAllKeys() {
        ENTRIES.clear();
    }

    private static String alias(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
        }
        return ((KeyGenParameterSpec) params).getKeystoreAlias();
    }

    /** A certificate that only carries the public key of a key pair entry. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        /**
         * Gives the public key's encoding rather than the DER of a certificate, unlike Android's
         * key store, which returns a self-signed X.509 certificate for a generated key pair. Both
         * verify methods throw.
         */
        @Override public byte[] getEncoded() { return publicKey.getEncoded(); }
        @Override public void verify(PublicKey key) { throw new UnsupportedOperationException(); }
        @Override public void verify(PublicKey key, String sigProvider) { throw new UnsupportedOperationException(); }
        @Override public String toString() { return "KeyCertificate(" + publicKey.getAlgorithm() + ")"; }
        @Override public PublicKey getPublicKey() { return publicKey; }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Object[] entry = ENTRIES.get(alias);
            return entry == null ? null : (Key) entry[0];
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Object[] entry = ENTRIES.get(alias);
            return entry == null || entry[1] == null ? null : new KeyCertificate((PublicKey) entry[1]);
        }
        @Override public Date engineGetCreationDate(String alias) {
            Object[] entry = ENTRIES.get(alias);
            return entry == null ? null : (Date) entry[2];
        }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Object[]{key, chain == null || chain.length == 0 ? null : chain[0].getPublicKey(), new Date()});
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineDeleteEntry(String alias) { ENTRIES.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(ENTRIES.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return ENTRIES.containsKey(alias); }
        @Override public int engineSize() { return ENTRIES.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return ENTRIES.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize = 2048;

        @Override public void initialize(int keysize, SecureRandom random) { this.keySize = keysize; }

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            alias = alias(params);
            int size = ((KeyGenParameterSpec) params).getKeySize();
            if (size > 0) {
                keySize = size;
            }
        }

        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(keySize);
                KeyPair pair = generator.generateKeyPair();
                ENTRIES.put(alias, new Object[]{pair.getPrivate(), pair.getPublic(), new Date()});
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize = 256;
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom random) { this.random = random; }

        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            alias = alias(params);
            int size = ((KeyGenParameterSpec) params).getKeySize();
            if (size > 0) {
                keySize = size;
            }
        }

        @Override protected void engineInit(int keysize, SecureRandom random) { this.keySize = keysize; }

        @Override protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            ENTRIES.put(alias, new Object[]{key, null, new Date()});
            return key;
        }
    }
}
