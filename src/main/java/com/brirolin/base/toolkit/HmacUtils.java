/*
 * Computes HMAC-MD5 digests of text as Base64 strings and generates random keys for that
 * algorithm, with the standard JCA names of several HMAC algorithms held as constants.
 */
package com.brirolin.base.toolkit;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {
    public static final String HMAC_MD5 = "HmacMD5";
    public static final String HMAC_SHA1 = "HmacSHA1";
    public static final String HMAC_SHA256 = "HmacSHA256";
    public static final String HMAC_SHA384 = "HmacSHA384";
    public static final String HMAC_SHA512 = "HmacSHA512";

    public HmacUtils() {
    }

    /**
     * Returns the raw bytes of a fresh random 512-bit HmacMD5 key, which is 64 bytes.
     */
    public static byte[] generateKey() throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance("HmacMD5");
        generator.init(512);
        return generator.generateKey().getEncoded();
    }

    public static String hmacMd5Base64(String text, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        // Both key.getBytes() and text.getBytes() use the platform default charset, so a party
        // checking the MAC must encode the same way to get a match.
        Key secretKey = new SecretKeySpec(key.getBytes(), "HmacMD5");
        Mac mac = Mac.getInstance(secretKey.getAlgorithm());
        mac.init(secretKey);
        // Flag 0 is Base64.DEFAULT, which ends the output with a newline; trim removes it, so the
        // 16-byte MAC becomes 24 characters.
        return Base64.encodeToString(mac.doFinal(text.getBytes()), 0).trim();
    }
}
