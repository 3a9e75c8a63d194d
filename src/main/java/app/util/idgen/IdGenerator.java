/*
 * Makes string IDs from the current millisecond time in base 64, adding a counter suffix for
 * repeats within one millisecond.
 */
package app.util.idgen;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * silly  id generator for generating unique increasing ids
 */
public final class IdGenerator {

    private static char[] alphabet = ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_").toCharArray();
    private static int base = alphabet.length;
    private static int counter = 0;
    private static String lastId;
    private static Map<Character, Integer> digitValues = new HashMap<>(base);

    static {
        for (int i = 0; i < base; i++) {
            digitValues.put(alphabet[i], i);
        }

    }

    /**
     * 获取下一个唯一id(注意: 非安全, 非无限唯一id)
     */
    public static String next() {
        String id = encode(new Date().getTime());
        // On a repeat in the same millisecond, the ID gets '.' plus the encoded counter, so IDs
        // read x, x.0, x.1.
        if (!id.equals(lastId)) {
            counter = 0;
            lastId = id;
            return id;
        } else {
            return id + "." + encode(counter++);
        }
    }

    /**
     * long 值编码
     */
    public static String encode(long num) {
        StringBuilder sb = new StringBuilder();
        do {
            // Digits are prepended least significant first: 100 gives 'a' (36), then '1', so "1a".
            // The do-while makes 0 encode as "0".
            int digit = (int) (num % base);
            sb.insert(0, alphabet[digit]);
            num = num / base;
        } while (num > 0);
        return sb.toString();
    }

    /**
     * 解码
     */
    public static long decode(String code) {
        long num = 0;
        for (char c : code.toCharArray()) {
            // Characters outside the alphabet, such as '.', make get return null, and the unboxing
            // throws.
            num = num * base + digitValues.get(c);
        }
        return num;
    }

    private IdGenerator() {
    }
}
