// Stand-in for the device's keystore, which only a device has: a provider named "AndroidKeyStore"
// whose RSA generator makes a real pair with the JDK and keeps it in memory under the alias of the
// android.security.KeyPairGeneratorSpec it was given. Whoever plays the platform installs it with
// Security.addProvider(new AndroidKeyStoreProvider()).
package org.cocos2dx.stubs;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidKeyStoreProvider extends Provider {
    private static final Map<String, KeyPair> PAIRS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Stand-in for the device's keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Holds the public key of an alias, as the keystore's certificate for it does. */
    static class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override public PublicKey getPublicKey() { return key; }
        /**
         * getEncoded and verify throw here, where the device hands out a self-signed X.509
         * certificate that encodes and verifies.
         */
        @Override public byte[] getEncoded() { throw new UnsupportedOperationException(); }
        @Override public void verify(PublicKey key) { throw new UnsupportedOperationException(); }
        @Override public void verify(PublicKey key, String sigProvider) { throw new UnsupportedOperationException(); }
        @Override public String toString() { return "Certificate of " + key; }
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private String alias;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Any other spec fails here with ClassCastException, whereas the device also takes
            // KeyGenParameterSpec and rejects the rest with InvalidAlgorithmParameterException.
            alias = ((KeyPairGeneratorSpec) params).getKeystoreAlias();
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("Takes a KeyPairGeneratorSpec");
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                // Keys are always 2048 bits, ignoring the spec's key size, subject and validity,
                // which the device honours.
                jdk.initialize(2048);
                KeyPair pair = jdk.generateKeyPair();
                PAIRS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override public void engineLoad(InputStream stream, char[] password) {}
        @Override public boolean engineContainsAlias(String alias) { return PAIRS.containsKey(alias); }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = PAIRS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = PAIRS.get(alias);
            return pair == null ? null : new PublicKeyCertificate(pair.getPublic());
        }

        /**
         * These throw, where the device keystore returns chains and dates and lists, counts and
         * deletes entries.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { throw new UnsupportedOperationException(); }
        @Override public Date engineGetCreationDate(String alias) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public Enumeration<String> engineAliases() { throw new UnsupportedOperationException(); }
        @Override public int engineSize() { throw new UnsupportedOperationException(); }
        @Override public boolean engineIsKeyEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public boolean engineIsCertificateEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public String engineGetCertificateAlias(Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }
}
