/*
 * Stateless helpers. AesCrypto turns UTF-8 text into Base64 cipher text and back with a key the
 * caller passes; Base64Util is the single Base64 form both directions use; MD5Util gives a
 * lower-case hex digest. Failures in the JCA calls are rethrown as IllegalStateException, so
 * callers need no checked-exception handling.
 */
package com.seltalia.gnews.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request crypto shared by the app and its server: the AES of the request/response
 * {@code data} envelope, Base64 and hex MD5.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * AES/ECB/PKCS5Padding over UTF-8 text; the cipher text travels as Base64 (no line breaks).
     */
    public static final class AesCrypto {

        /**
         * No IV is needed or sent, and the output length is always a whole number of 16-byte
         * blocks.
         */
        private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

        /** The one request key (AES-128, 16 ASCII bytes). */
        private static final String KEY = "gN3wsS3lta1iaK3y";

        private AesCrypto() {
        }

        public static String getKey() {
            return KEY;
        }

        public static String encrypt(String data, String key) {
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
                // Padding adds 1 to 16 bytes: 20 bytes of text become 32, and exactly 16 bytes
                // also become 32.
                byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
                return Base64Util.encode(encrypted);
            } catch (Exception e) {
                throw new IllegalStateException("AES encrypt failed", e);
            }
        }

        public static String decrypt(String data, String key) {
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
                // A wrong key, bad padding or invalid Base64 all end in the IllegalStateException
                // below.
                byte[] decrypted = cipher.doFinal(Base64Util.decode(data));
                return new String(decrypted, StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException("AES decrypt failed", e);
            }
        }

        private static SecretKeySpec secretKey(String key) {
            // The key length picks the AES variant: 16, 24 or 32 UTF-8 bytes; any other length
            // fails in init.
            return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        }
    }

    public static final class Base64Util {

        private Base64Util() {
        }

        public static String encode(byte[] data) {
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }

        public static byte[] decode(String data) {
            return Base64.decode(data, Base64.NO_WRAP);
        }
    }

    public static final class MD5Util {

        private MD5Util() {
        }

        /** Lower-case hex MD5 of the UTF-8 bytes of {@code text}. */
        public static String md5(String text) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // String.valueOf turns a null text into "null", so null hashes those four
                // characters instead of throwing.
                byte[] hash = digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder(hash.length * 2);
                for (byte b : hash) {
                    // High nibble first, then low; the masks undo the sign of byte, so 0xA3 gives
                    // 'a' then '3'.
                    hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                    hex.append(Character.forDigit(b & 0xf, 16));
                }
                return hex.toString();
            } catch (Exception e) {
                throw new IllegalStateException("MD5 failed", e);
            }
        }
    }
}
