/*
 * Produces the MD5 digest of a string as 32 hex characters: uppercase from getMd5Upper and
 * lowercase from getMd5.
 */
package com.tg.appcommon.android;

import java.security.MessageDigest;

public class Md5Util {

	public static String getMd5Upper(String str) {
		char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f'};
		try {
			// Encodes with the platform default charset, so non-ASCII input can hash differently
			// than in getMd5, which encodes as US-ASCII.
			byte[] btInput = str.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char strret[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte b = md[i];
				// The byte is sign-extended to int before the shift, and the 0xf mask keeps only
				// the high nibble; e.g. 0xA5 gives 'a' then '5', later uppercased to "A5".
				strret[k++] = hexDigits[b >>> 4 & 0xf];
				strret[k++] = hexDigits[b & 0xf];
			}
			return new String(strret).toUpperCase();
		} catch (Exception e) {
			return null;
		}
	}
	//加密后
	public static String getMd5(String plainText) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(plainText.getBytes("US-ASCII"));
		byte[] digest = md.digest();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			buffer.append(Character.forDigit(
				(digest[i] & 0xf0) >> 4,16));
			buffer.append(Character.forDigit(
					digest[i] & 0xf, 16));
		}
		return buffer.toString();
	}
}
