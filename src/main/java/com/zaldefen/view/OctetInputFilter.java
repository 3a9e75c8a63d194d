/*
 * Cleans typed text for a single 0 to 255 value. normalizeOctet strips leading zeros and clamps
 * the number. filterInput stores the result in lastValue and returns whether the input counts as
 * complete.
 */
package com.zaldefen.view;

import com.brirolin.base.toolkit.StringUtils;

public class OctetInputFilter {
    private static final int MAX_DIGITS = 3;
    private static final int MAX_OCTET_VALUE = 255;
    private String lastValue;

    public static String normalizeOctet(String value) {
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        if (!StringUtils.isDigits(value)) {
            return "";
        }
        // Remove leading zeros, but keep at least one digit
        while (value.length() > 1 && value.startsWith("0")) {
            value = value.substring(1);
        }
        // Any digit string longer than three digits is over 255, and this check keeps
        // Integer.parseInt away from strings too long for an int. For example, "00300" becomes
        // "300" and then "255".
        if (value.length() > MAX_DIGITS) {
            return String.valueOf(MAX_OCTET_VALUE);
        }
        int intValue = Integer.parseInt(value);
        if (intValue > MAX_OCTET_VALUE) {
            return String.valueOf(MAX_OCTET_VALUE);
        }
        return value;
    }

    public boolean filterInput(CharSequence source) {
        if (source.toString().trim().equals(".")) {
            lastValue = "";
            return false;
        }
        boolean containsDot = source.toString().trim().contains(".");
        // Short input without a dot is stored but counts as incomplete: "05" becomes "5" and false
        // is returned. Three or more characters, or a dot, return true; for example, "1." gives
        // "1".
        if (source.length() < 3 && !containsDot){
            lastValue = source.toString().trim();
            if (lastValue.length() == 2 && lastValue.startsWith("0")) {
                lastValue = lastValue.substring(1, source.length());
            }
            return false;
        } else {
            if (containsDot) {
                lastValue = source.toString().trim().substring(0, source.length() - 1);
            } else {
                lastValue = source.toString().trim();
            }
        }
        lastValue = normalizeOctet(lastValue);
        return true;
    }

    public String getLastValue() {
        return lastValue;
    }
}
