/*
 * Null-tolerant string checks: isBlank also treats whitespace-only text as empty, two nulls count
 * as equal, and isEquals just calls isEqual.
 */
package com.fanzhou.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEquals(String a, String b) {
        return isEqual(a, b);
    }
}
