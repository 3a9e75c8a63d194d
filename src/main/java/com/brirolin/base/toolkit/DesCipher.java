package com.brirolin.base.toolkit;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES in ECB mode over zero-padded UTF-8 text; the cipher text travels as Base64. The key is the
 * first 8 bytes of the key string (zero-padded when shorter). Decrypted text keeps the zero
 * padding, which callers trim.
 */
public class DesCipher {

    private byte[] key = new byte[8];

    public DesCipher() {
    }

    public DesCipher(String key) {
        setKey(key);
    }

    /**
     * A null key (a device that sends its frames unencrypted) leaves the all-zero key.
     */
    public void setKey(String key) {
        if (key != null) {
            this.key = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
        }
    }

    public String encryptString(String input) throws Exception {
        byte[] data = input.getBytes(StandardCharsets.UTF_8);
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(padded);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decryptString(String input) throws Exception {
        byte[] data = Base64.decode(input, Base64.NO_WRAP);
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(data);
        return new String(out, StandardCharsets.UTF_8);
    }

    /**
     * Decrypts raw cipher bytes (whole 8-byte blocks), as the encrypted frames of cloud files come.
     */
    public byte[] decryptBytes(byte[] data) throws Exception {
        return cipher(Cipher.DECRYPT_MODE).doFinal(data);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "DES"));
        return cipher;
    }
}
