/*
 * Keeps an RSA key pair in the Android keystore under one alias and uses it to encrypt and decrypt
 * byte arrays. The constructor opens and loads the keystore. Each key getter reuses the entry for
 * the alias when it exists and otherwise generates a pair, which the AndroidKeyStore generator
 * stores under that alias. Encrypt uses the public key and decrypt the private key, so data
 * encrypted with one alias is decrypted with the same alias.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class KeyStoreManager {
    private static final String KEY_STORE_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    private static final String KEY_PROVIDER = "AndroidKeyStore";

    private Context _context;
    private String _alias;
    private KeyStore _keystore;

    public KeyStoreManager(Context context, String alias) {
        _context = context;
        _alias = alias;
        try {
            _keystore = KeyStore.getInstance(KEY_PROVIDER);
            // load(null) initialises the provider-backed store with no stream or password; a
            // failure is only logged, so the key getters throw when first called.
            _keystore.load(null);
        } catch(Exception exception) {
            Log.e("KeyStoreManager", exception.getMessage());
        }
    }

    public PublicKey getPublicKey() throws Exception {
        // Generating the pair also stores it under the alias, so later calls take the first branch
        // and return the same key.
        return _keystore.containsAlias(_alias) ? _keystore.getCertificate(_alias).getPublicKey() : createKeyPair().getPublic();
    }
    public PrivateKey getPrivateKey() throws Exception {
        return _keystore.containsAlias(_alias) ? (PrivateKey)_keystore.getKey(_alias, null) : createKeyPair().getPrivate();
    }

    private KeyPair createKeyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEY_STORE_ALGORITHM, KEY_PROVIDER);
        kpg.initialize(createKeyPairGeneratorSpec());
        return kpg.generateKeyPair();
    }

    private KeyPairGeneratorSpec createKeyPairGeneratorSpec() {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The self-signed certificate is valid from now until 100 years later.
        end.add(Calendar.YEAR, 100);

        KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(_context);

        builder.setAlias(_alias);
        builder.setSubject(new X500Principal(String.format("CN=%s", _alias)));
        builder.setSerialNumber(BigInteger.valueOf(53792620L));
        builder.setStartDate(start.getTime());
        builder.setEndDate(end.getTime());

        return builder.build();
    }

    public byte[] encrypt(byte[] bytes) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
        // RSA with PKCS#1 padding in a single doFinal accepts at most the modulus length minus 11
        // bytes of input.
        return cipher.doFinal(bytes);
    }

    public byte[] decrypt(byte[] bytes) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());
        return cipher.doFinal(bytes);
    }
}
