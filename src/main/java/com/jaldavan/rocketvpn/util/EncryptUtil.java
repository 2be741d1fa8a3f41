/*
 * Turns request and answer text into the encrypted Base64 strings the API exchanges and back; the
 * two methods are inverses, and each builds its own Cipher while sharing only the static key and
 * random source. Any cipher, padding or Base64 failure reaches callers as an IOException, so they
 * handle one exception type.
 */
package com.jaldavan.rocketvpn.util;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of every API request body and answer: AES-128/CBC with a random IV that leads the
 * cipher text, the whole in Base64. The API server shares the key.
 */
public class EncryptUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The key string is 16 ASCII characters, which gives 16 UTF-8 bytes and so a 128-bit AES key;
     * any length other than 16, 24 or 32 bytes would make init fail.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec("rocketvpn-api-k1".getBytes(UTF8), "AES");
    private static final int IV_SIZE = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encryptAndBase64(String text) throws IOException {
        try {
            byte[] iv = new byte[IV_SIZE];
            // A fresh IV on each call makes the same text encrypt differently each time.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
            // Example: a 5-byte text pads to one 16-byte block, so out is 32 bytes and its Base64
            // is 44 characters.
            byte[] out = new byte[IV_SIZE + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_SIZE);
            System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static String decryptFromBase64(String text) throws IOException {
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which the catch below
            // turns into IOException.
            byte[] in = Base64.decode(text.trim(), Base64.DEFAULT);
            // Exactly 16 bytes would be an IV with no cipher text; this IOException is not caught
            // below and propagates as it is.
            if (in.length <= IV_SIZE) {
                throw new IOException("too short to decrypt");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, IV_SIZE));
            // A wrong key or altered bytes usually fail the padding check here and are wrapped
            // below.
            return new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
