/*
 * Exposes one shared DesCipher, built once with a default key, for turning strings into ciphertext
 * and back. Calling setKey changes the key for every caller of getInstance.
 */
package com.tg.appcommon.android;

import android.text.TextUtils;

import com.brirolin.base.toolkit.DesCipher;

/**
 * 数据加密解密辅助类
 *
 */
public class SecretCipher {

    private final DesCipher cipher;

    private SecretCipher() {
        cipher = new DesCipher();
        cipher.setKey("CHANGEME");
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE on the first getInstance call, lazily and
     * without explicit locking.
     */
    private static class SingletonHolder {
        private static final SecretCipher INSTANCE = new SecretCipher();
    }

    public static SecretCipher getInstance() {
        return SecretCipher.SingletonHolder.INSTANCE;
    }

    public void setKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            cipher.setKey(key);
        }
    }

    public String decrypt(String input) {
        // Both directions return "" when the cipher throws, so callers cannot tell a failure from
        // an empty output.
        String result = "";
        try {
            result = cipher.encryptString(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String encrypt(String input) {
        String result = "";
        try {
            result = cipher.decryptString(input).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
