package com.fanzhou.util;

/** StringUtils.isEmpty under another name. */
public class TextUtil {
    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }
}
