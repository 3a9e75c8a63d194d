/*
 * Static string helpers for joining lists, random text, bandwidth and IPv4 formatting, URL and
 * content tests, null-tolerant comparison, and conversion between strings and bytes in four
 * charsets. The ENCODING_ constants select a branch in encodeToBytes, decodeBytes and
 * isEncodingValid. isEncodingValid round-trips a value through encodeToBytes and a decode in the
 * same charset. No state is shared: each call builds its own Random, Pattern or detector.
 */
package com.brirolin.base.toolkit;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String joinStrings(List<String> strings, String separator) {
        String joinedString = "";
        // A null or empty list gives "". The separator goes only between items, so ["a","b","c"]
        // with "," gives "a,b,c".
        if (strings != null && strings.size() != 0) {
            int i = 0;
            int size = strings.size();
            for (String string : strings) {
                joinedString += string;
                i++;
                if (i < size) {
                    joinedString += separator;
                }
            }
        }
        return joinedString;
    }

    public static String joinIntegers(List<Integer> integers, String separator) {
        String integerString = "";
        // Same rule as joinStrings. A null element is written as "null" by String.valueOf.
        if (integers != null && integers.size() != 0) {
            int count = 0;
            int size = integers.size();
            for (int i = 0; i < size; i++) {
                Integer integer = integers.get(i);
                integerString += String.valueOf(integer);
                count++;
                if (count < size) {
                    integerString += separator;
                }
            }
        }
        return integerString;
    }

    public static String randomString(int length) {
        Random random = new Random();
        char[] charArray = new char[length];
        for (int i = 0; i < length; i++) {
            // the first character is always a letter
            int bound = i == 0 ? 52 : 62;
            // Indexes 0 to 51 are the letters and 52 to 61 the digits, so bound 52 keeps the first
            // pick among letters. A length of 0 gives "", and a negative length throws when the
            // array is created.
            charArray[i] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890".charAt(random.nextInt(bound));
        }
        return new String(charArray);
    }

    public static String formatBandwidth(float bandwidth) {
        // Below 100 keeps one decimal (45.67 gives "45.7Kbps"). From 100 up to 1000 truncates
        // (512.9 gives "512Kbps"). Above 1000 divides by 1024 (2048 gives "2.0Mbps").
        // String.format uses the default locale, so the decimal mark can differ.
        if (bandwidth < 100) {
            return String.format("%.1fKbps", bandwidth);
        } else if (bandwidth < 1000) {
            return String.format("%dKbps", (int) bandwidth);
        } else if (bandwidth > 1000) {
            float f = bandwidth / 1024f;
            return String.format("%.1fMbps", f);
        }
        return "";
    }

    public static String formatIpAddress(int ipAddress) {
        return (ipAddress & 255) + "." + ((ipAddress >> 8) & 255) + "." + ((ipAddress >> 16) & 255) + "." + (ipAddress >> 24 & 255);
    }

    public static String intToIp(int ip) {
        // Produces the same text as formatIpAddress by the same shifts and masks.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append((ip & 0xff) + ".");
        stringBuffer.append(((ip >> 8) & 0xff) + ".");
        stringBuffer.append(((ip >> 16) & 0xff) + ".");
        stringBuffer.append((ip >> 24) & 0xff);
        return stringBuffer.toString();
    }

    public static boolean containsAlphanumeric(String text) {
        // matches needs the whole string to fit, so the surrounding .* turns it into a contains
        // test. A null text throws.
        return text.matches(".*[a-zA-Z0-9].*");
    }

    public static boolean isApkUrl(String url) {
        if (isEmpty(url)) {
            return false;
        }
        url = url.toLowerCase();
        return url.endsWith(".apk") && (url.startsWith("https:") || url.startsWith("http:"));
    }

    public static String normalizeNumber(String numberString) {
        if (TextUtils.isEmpty(numberString)) return "0";
        // Cuts at the first "F" and then drops every L, E and S: "12L" gives "12" and "3.5F" gives
        // "3.5". Null or empty gives "0".
        String beforeF = numberString.contains("F") ? numberString.substring(0, numberString.indexOf("F")) : numberString;
        return beforeF.replace("L", "").replace("E", "").replace("S", "");
    }

    public static String detectCharset(byte[] data) {
        // All bytes are fed at once and dataEnd finalizes the guess. If nothing is detected, the
        // result falls back to UTF-8. A null array throws.
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(data, 0, data.length);
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        detector.reset();
        return charset != null ? charset : UTF8_CHARSET;
    }

    public static boolean isTcp(String url) {
        // Case-sensitive substring test after trimming. Null throws.
        url = url.trim();

        if (url.equals("")) {
            return false;
        } else if (url.contains("tcp")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDigits(String text) {
        // An empty string returns true. Character.isDigit also accepts non-ASCII digits.
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String hexToIp(String hexIp) {
        if (TextUtils.isEmpty(hexIp)) {
            return "";
        }
        try {
            // Input above 7FFFFFFF overflows parseInt and is caught, giving "". Each octet is
            // printed in hex, high byte first: "0A000001" gives "a.0.0.1".
            int b = Integer.parseInt(hexIp, 16);
            return String.format("%x.%x.%x.%x", (b & 0xff000000) >> 24, (b & 0x00ff0000) >> 16, (b & 0x0000ff00) >> 8, b & 0x000000ff);
        } catch (Exception e) {
            return "";
        }
    }

    public static String urlEncode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String encodedText = "";
        try {
            // The text passes through the default-charset bytes, then URLEncoder percent-encodes
            // in UTF-8 and turns spaces into "+": "a b&c" gives "a+b%26c".
            encodedText = new String(text.getBytes(), "UTF-8");
            encodedText = URLEncoder.encode(encodedText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodedText;
    }

    public static boolean isHttpUrl(String imgUrl) {
        if (isEmpty(imgUrl)) return false;
        imgUrl = imgUrl.toLowerCase();
        return imgUrl.startsWith("https:") || imgUrl.startsWith("http:");
    }

    public static boolean containsChinesePunctuation(String text) {
        if (isEmpty(text)) return false;
        // find reports true at the first character in the U+4E00 to U+9FA5 range or any listed
        // full-width punctuation, anywhere in the text.
        Pattern ps = Pattern.compile("[\u4E00-\u9FA5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]");
        Matcher ms = ps.matcher(text);
        return ms.find();
    }

    public static boolean isIpv6(String str) {

        str = str.trim();

        if (str.equals("")) {
            return false;
        }

        // Requires exactly eight groups of one to four hex digits, so compressed "::" forms do not
        // match. Because find is used, the address may sit inside longer text.
        String pattern = "([0-9a-fA-F]{1,4}:){7,7}[0-9a-fA-F]{1,4}";

        Pattern p = Pattern.compile(pattern);

        Matcher m = p.matcher(str);

        return m.find();

    }

    public static boolean containsEmoji(String input) {
        // Matches supplementary-plane characters by their surrogate pairs, symbols from U+2100 to
        // U+32FF, an ASCII character followed by a combining mark, or any Latin-1 character from
        // U+0080 to U+00FF. A null input throws.
        Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\uD83E\uDC00-\uD83E\uDFFF]|[\u2100-\u32FF]|[\\x00-\u007F][\u20D0-\u20FF]|[\u0080-\u00FF]");
        Matcher matcher = emojiPattern.matcher(input);
        return matcher.find();
    }

    public static boolean isEqualIgnoreCase(String str1, String str2) {
        // Null and "" count as equal to each other. Exactly one empty side gives false.
        if (isEmpty(str1) && isEmpty(str2)) {
            return true;
        }

        if (isEmpty(str1)) {
            return false;
        }

        if (isEmpty(str2)) {
            return false;
        }

        return str1.equalsIgnoreCase(str2);
    }

    public static boolean equalsSafe(String str1, String str2) {
        // Same empty handling as isEqualIgnoreCase, but compared case-sensitively.
        if (isEmpty(str1) && isEmpty(str2)) {
            return true;
        }

        if (isEmpty(str1)) {
            return false;
        }

        if (isEmpty(str2)) {
            return false;
        }

        return str1.equals(str2);
    }

    /**
     * Whether text holds part; false when either is null.
     */
    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    public static List<String> splitUrlPath(String url) {
        List<String> paths = new ArrayList<>();
        if (isHttpUrl(url)) {
            int hostIndex = url.indexOf("//");
            if (hostIndex != -1) {
                int pathSlashIndex = url.indexOf("/", hostIndex + 2);
                if (pathSlashIndex != -1) {
                    String host = url.substring(0, pathSlashIndex);
                    if (!isEmpty(host)) {
                        paths.add(host);
                    }

                    int queryIndex = url.indexOf("?");
                    if (queryIndex == -1) {
                        queryIndex = url.length();
                    }
                    String path = url.substring(pathSlashIndex + 1, queryIndex);

                    paths.add(path);
                }
            }
        }
        return paths;
    }

    public static boolean isRelay(String url) {
        // Same trimmed, case-sensitive substring test as isTcp.
        url = url.trim();

        if (url.equals("")) {
            return false;
        } else if (url.contains("relay")) {
            return true;
        } else {
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static byte[] encodeToBytes(String value, int encode) {
        // Returns null for an empty value, an unknown encoding code, or a charset the runtime
        // rejects.
        if (StringUtils.isEmpty(value)) {
            return null;
        }

        try {
            if (encode == ENCODING_UTF8) {
                return value.getBytes(StandardCharsets.UTF_8);
            } else if (encode == ENCODING_ASCII) {
                return value.getBytes(StandardCharsets.US_ASCII);
            } else if (encode == ENCODING_GB2312) {
                return value.getBytes(GB2312_CHARSET);
            } else if (encode == ENCODING_GBK) {
                return value.getBytes(GBK_CHARSET);
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    public static boolean isEncodingValid(String value, int encode) {
        // Characters a charset cannot hold become '?' when encoded, so the decoded text differs:
        // "中" with ENCODING_ASCII gives false. An empty value gives false because encodeToBytes
        // returns null.
        byte[] bytes = encodeToBytes(value, encode);
        if (bytes == null) {
            return false;
        }

        String decodeValue = null;

        try {
            if (encode == ENCODING_UTF8) {
                decodeValue = new String(bytes, UTF8_CHARSET);
            } else if (encode == ENCODING_ASCII) {
                decodeValue = new String(bytes, "US-ASCII");
            } else if (encode == ENCODING_GB2312) {
                decodeValue = new String(bytes, GB2312_CHARSET);
            } else if (encode == ENCODING_GBK) {
                decodeValue = new String(bytes, GBK_CHARSET);
            } else {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        if (decodeValue != null && decodeValue.equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String decodeBytes(byte[] data, int encode) {

        try {
            // An unknown code gives null. A null array throws inside the try and is also caught as
            // null.
            if (encode == ENCODING_UTF8) {
                return new String(data, 0, data.length, StandardCharsets.UTF_8);
            } else if (encode == ENCODING_ASCII) {
                return new String(data, 0, data.length, StandardCharsets.US_ASCII);
            } else if (encode == ENCODING_GB2312) {
                return new String(data, 0, data.length, GB2312_CHARSET);
            } else if (encode == ENCODING_GBK) {
                return new String(data, 0, data.length, GBK_CHARSET);
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    public static String bytesToString(byte[] bytes) {
        try {
            // stop at the first zero byte
            int length = bytes.length;
            // Useful for zero-padded buffers: {0x41, 0x42, 0, 0x43} gives "AB". A null array is
            // caught and gives "".
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == 0) {
                    length = i;
                    break;
                }
            }
            return new String(bytes, 0, length, UTF8_CHARSET);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * These four values are the only codes the encode parameters recognize.
     */
    public static final int ENCODING_ASCII = 0;

    public static final int ENCODING_UTF8 = 1;

    public static final int ENCODING_GB2312 = 2;

    public static final int ENCODING_GBK = 3;

    public static final String GB2312_CHARSET = "GB2312";

    public static final String GBK_CHARSET = "GBK";

    public static final String UTF8_CHARSET = "UTF-8";
}
