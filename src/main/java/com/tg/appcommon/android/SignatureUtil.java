/*
 * Builds request credentials from a password, user id, key and token. buildSignature chains
 * HMAC-SHA1 steps. First, hmacSha1WithKeyParts keys the password with userid+key. Next, hmacSha1
 * hashes that Base64 result again under the key alone. Finally, an HMAC keyed by the current Unix
 * time in seconds covers the time, that hash and the token, giving "time,token,Base64".
 * desEncryptWithUtcTime separately pads the token to DES blocks, XORs it with the time digits and
 * encrypts it in CBC mode under the last eight characters of kt. Both outputs embed the seconds
 * timestamp they used.
 */
package com.tg.appcommon.android;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Date;

import com.brirolin.base.toolkit.TimeUtils;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *  EcKey 签名工具
 */
public class SignatureUtil {
    private static final String HMAC_ALGORITHM = "HmacSHA1";

    private static final String ECKEY_TAG = "EcKey";

    /**
     * Eight bytes, the DES block size that the IvParameterSpec must match for DES/CBC.
     */
    private static final byte[] IV = new byte[]{0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};

    /**
     * 生成签名
     *
     * @param password     密码
     * @param userid       用户 id
     * @param EE_A_APP_KEY key
     *
     * @param token        应用 token
     *
     * @return 签名字符串：utc 时间戳,token,Base64(HMAC-SHA1)
     */
    public static String buildSignature(String password, String userid, String EE_A_APP_KEY, String token) throws NoSuchAlgorithmException, InvalidKeyException {
        // h2 is the password keyed by userid+EE_A_APP_KEY; h1 then re-hashes h2's Base64 text with
        // EE_A_APP_KEY alone.
        String h2 = hmacSha1WithKeyParts(password, userid, EE_A_APP_KEY);
        String h1 = hmacSha1(h2, EE_A_APP_KEY);

        // 生成当前时间的UTC时间戳
        String utcTime = String.valueOf((new Date().getTime() / 1000));
        long curTime = System.currentTimeMillis();
        TgLogger.debugLegacy(String.valueOf(curTime/1000));
        TgLogger.debug(ECKEY_TAG, "time = " + curTime + ", utcTime = " + utcTime + TimeUtils.formatDateTime(curTime));
        // 使用utcTime作为密钥对h1进行加密生成h0
        SecretKeySpec keySpec = new SecretKeySpec(utcTime.getBytes(), HMAC_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(keySpec);
        // Order matters: time, then h1, then token, fed with no separators between them.
        mac.update(utcTime.getBytes());
        mac.update(h1.getBytes());
        mac.update(token.getBytes());
        byte[] h0 = mac.doFinal();

        // Commas separate the three fields, and Base64 output never contains a comma, so the last
        // field splits cleanly.
        return utcTime + "," + token + "," + new String(Base64.getEncoder().encode(h0));
    }

    // 输入参数：
    // u — userid
    // w — 密码
    // t — uuid
    // x0 — 应用 token
    public static void main(String[] args) {
        // Demo run that prints the DES output and the intermediate and final signature values for
        // sample inputs.
        String x = desEncryptWithUtcTime("1801057CIF4I", "123456");
        System.out.println(x);

        String u = "123";
        String w = "12345678";
        String t = "1801057CIF4I";
        String k = "1801057CIF4I";
        String x0 = "sgverBrSDVfweTVsdvSTvTVsdrVd24";

        System.out.println("==========================");
        System.out.println("password: " + w);
        System.out.println("userid: " + u);
        System.out.println("uuid: " + k);
        System.out.println("token: " + x0);
        System.out.println("==========================");

        try {
            String h1 = hmacSha1WithKeyParts(w, u, t);
            String h0 = hmacSha1(h1, t);

            String signature = buildSignature(w, u, t, x0);

            System.out.println("h1: " + h1);
            System.out.println("h2: " + h0);
            System.out.println("signature: " + signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以 kt 的后八位为 DES 密钥，加密与当前时间戳异或后的 x
     *
     * @param kt 加密密钥
     * @param x  应用 token
     * @return utc 时间戳 + 空格 + Base64 密文，出错时返回 null
     */
    public static String desEncryptWithUtcTime(String kt, String x) {
        // kt must have at least eight characters or substring throws; the key is eight bytes only
        // when those characters are single-byte.
        String ecKey = kt.substring(kt.length() - 8);
        String originalString = x;
        byte[] originalBytes = originalString.getBytes(StandardCharsets.UTF_8);
        // Rounds up to a multiple of 8: a 6-byte token gives 8, a 16-byte token stays 16, and an
        // empty token gives 0.
        int roundedLength = (originalBytes.length + 7) / 8 * 8;
        byte[] paddedBytes = new byte[roundedLength];
        for (int i = 0; i < originalBytes.length; i++) {
            paddedBytes[i] = originalBytes[i];
        }

        // 生成当前时间的UTC时间戳
        String utcTime = String.valueOf((new Date().getTime() / 1000));
        System.out.println("utc time: " + utcTime);

        for (int i = originalBytes.length; i < roundedLength; i++) {
            // Each pad byte is the ASCII digit of the pad count, which is at most 7; for example,
            // two pad bytes both become '2'.
            paddedBytes[i] = (byte) (roundedLength - originalBytes.length + '0');
        }

        for (int i = 0; i < roundedLength; i++) {
            // XORs with the time string's characters repeated cyclically: with a 10-digit time,
            // byte 10 reuses the first digit.
            paddedBytes[i] ^= utcTime.charAt(i % utcTime.length());
        }

        System.out.println(paddedBytes);

        try {
            // NoPadding works because the buffer length is already a multiple of eight.
            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(ecKey.getBytes(), "DES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);

            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

            byte[] encryptedBytes = cipher.doFinal(paddedBytes);

            return utcTime + " " + new String(Base64.getEncoder().encode(encryptedBytes));
        } catch (Exception e) {
            // Handle encryption error
            e.printStackTrace();
        }
        // Reached only when a cipher step throws, so callers must handle null.
        return null;
    }

    /**
     * 对数据进行 HMAC-SHA1 计算，结果为 Base64 字符串
     *
     * @param data 待处理的数据
     * @param key  密钥
     * @return Base64 编码的结果
     * @throws NoSuchAlgorithmException 如果找不到指定的算法
     * @throws InvalidKeyException      如果密钥无效
     */
    public static String hmacSha1(String data, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        // The key is UTF-8, but data.getBytes() uses the platform default charset.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(secretKeySpec);
        byte[] keyBytes = mac.doFinal(data.getBytes());
        return new String(Base64.getEncoder().encode(keyBytes));
    }

    /**
     * 对数据进行 HMAC-SHA1 计算，密钥为 userid 与 key 拼接
     *
     * @param data 待处理的数据
     * @param key  密钥
     * @return Base64 编码的结果
     * @throws NoSuchAlgorithmException 如果找不到指定的算法
     * @throws InvalidKeyException      如果密钥无效
     */
    public static String hmacSha1WithKeyParts(String data, String userid, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        // The key is the plain concatenation userid+key, so userid "12" with key "3" gives the
        // same key as "1" with "23".
        SecretKeySpec secretKeySpec = new SecretKeySpec((userid + key).getBytes(StandardCharsets.UTF_8), HMAC_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(secretKeySpec);
        byte[] keyBytes = mac.doFinal(data.getBytes());
        return new String(Base64.getEncoder().encode(keyBytes));
    }

}
