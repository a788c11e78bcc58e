/*
 * Intent extra key and the values it carries for where a screen was opened.
 */
package com.elnoren.mobile.common;

public class FromConstants {
    public static final String KEY_FROM = "from";
    public static final int FROM_COMMON = 1;
    public static final int FROM_NOTICE = 2;
}
