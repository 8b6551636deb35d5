package com.fentadex.nutrifi.sugar365.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored account password. The text is sealed with AES-GCM under a key derived from two
 * strings, and kept as Base64 of the random IV followed by the sealed bytes.
 */
public class AppCrypto {
    /**
     * Changing any of these makes passwords stored under the old values undecryptable.
     */
    private static final String KEY_DERIVATION = "PBKDF2WithHmacSHA1";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 128;
    /**
     * decrypt reads exactly this many leading bytes as the IV.
     */
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;

    /**
     * Gives this install's own random secret, made on first use and kept in the app's private
     * preferences, so that the key is not written in the app.
     */
    public static String getInstallSecret(Context context) {
        // The file and key names must stay fixed. Otherwise every install gets a fresh secret and
        // cannot open what it stored.
        SharedPreferences preferences = context.getSharedPreferences("AppCrypto", Context.MODE_PRIVATE);
        String secret = preferences.getString("secret", null);
        if (secret == null) {
            // 16 random bytes give 24 Base64 characters without line breaks.
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            secret = Base64.encodeToString(random, Base64.NO_WRAP);
            // apply writes in the background, but the in-memory preferences hold the value at
            // once. A second call in the same process gets the same secret.
            preferences.edit().putString("secret", secret).apply();
        }
        return secret;
    }

    /**
     * Derives an AES key from the password and the salt.
     */
    public static SecretKey getSecretKey(String password, String salt) throws FentadexException {
        try {
            // The same password and salt always give the same key, which is what lets decrypt work
            // on later launches.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8),
                    ITERATIONS, KEY_BITS);
            // KEY_BITS of 128 gives a 16-byte AES key.
            byte[] key = SecretKeyFactory.getInstance(KEY_DERIVATION).generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new FentadexException(e);
        }
    }

    public static String encrypt(SecretKey key, String plainText) throws FentadexException {
        try {
            byte[] iv = new byte[IV_BYTES];
            // A fresh IV on every call, so two encryptions of the same text differ. Reusing an IV
            // under one GCM key breaks its guarantees.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            // GCM appends the 16-byte tag. Example: a 9-byte password gives 25 sealed bytes, 37
            // with the IV and 52 Base64 characters.
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] ivAndSealed = new byte[IV_BYTES + sealed.length];
            System.arraycopy(iv, 0, ivAndSealed, 0, IV_BYTES);
            System.arraycopy(sealed, 0, ivAndSealed, IV_BYTES, sealed.length);
            return Base64.encodeToString(ivAndSealed, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new FentadexException(e);
        }
    }

    /**
     * Gives back the text that encrypt sealed under the same key; any other key fails.
     */
    public static String decrypt(SecretKey key, String encrypted) throws FentadexException {
        try {
            // Bad Base64 and input shorter than the IV both throw IllegalArgumentException, which
            // is wrapped below.
            byte[] ivAndSealed = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, ivAndSealed, 0, IV_BYTES));
            // doFinal checks the tag before giving anything back. A wrong key or altered text
            // throws AEADBadTagException.
            return new String(cipher.doFinal(ivAndSealed, IV_BYTES, ivAndSealed.length - IV_BYTES),
                    StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new FentadexException(e);
        }
    }
}
