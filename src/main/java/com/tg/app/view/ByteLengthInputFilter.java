package com.tg.app.view;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Limits input by weighted length: a character that encodes to at most two bytes counts 1, any
 * other counts 2. For example, "ab中" weighs 1+1+2 = 4.
 */
public class ByteLengthInputFilter implements InputFilter {

    private final int maxBytes;

    public ByteLengthInputFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    /**
     * 按字符权重计算字符串的长度
     */
    private int getByteLength(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        int length = 0;
        for (char c : s.toCharArray()) {
            length += getCharWeight(c);
        }
        return length;
    }

    /**
     * 获取字符的权重（中文为2，英文为1）
     */
    private int getCharWeight(char c) {
        // 编码后不超过2字节的字符（如英文、数字、半角符号）计为1
        // 其他字符（中文、日文等）计为2
        return String.valueOf(c).getBytes().length <= 2 ? 1 : 2;
    }

    /**
     * 截取不超过指定权重长度的字符串
     */
    private String truncateToBytes(String s, int maxBytes) {
        int length = 0;
        String result = "";
        for (char c : s.toCharArray()) {
            int weight = getCharWeight(c);
            // Stops at the first character that would overflow, so a lighter character further on
            // is not taken: with 3 remaining, "中中a" gives "中".
            if (length + weight > maxBytes) {
                break;
            }
            length += weight;
            result += c;
        }
        return result;
    }

    @NonNull
    @Override
    public CharSequence filter(@NonNull CharSequence source, int start, int end,
                               @NonNull Spanned dest, int dstart, int dend) {
        // source 是输入框中要插入的内容
        // dest 是原来的内容
        // dstart 是插入的位置

        if (TextUtils.isEmpty(source)) {
            // An empty source, as in a deletion, passes through as empty.
            return "";
        }

        // The existing text is weighed without the range dstart..dend the input replaces.
        // The source is also weighed whole, not just start..end.
        int destLength = getByteLength(dest.toString())
                - getByteLength(dest.subSequence(dstart, dend).toString());

        // 如果原来的内容已经达到或超过最大长度，则不允许输入
        if (destLength >= maxBytes) {
            // Once the limit is reached, every insertion that replaces no text is refused.
            return "";
        }

        // 计算输入的内容的长度
        int sourceLength = getByteLength(source.toString());

        // 如果原来的DestLength与输入的SourceLength之和小于或等于最大长度，则允许输入所有内容
        if (destLength + sourceLength <= maxBytes) {
            // The source is returned unchanged and keeps its spans; the truncated result is a
            // plain String.
            return source;
        } else {
            // 否则，只允许输入一部分内容
            return truncateToBytes(source.toString(), maxBytes-destLength);
        }
    }
}
