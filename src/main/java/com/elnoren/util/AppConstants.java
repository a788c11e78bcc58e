/*
 * Holds one shared string constant, the prefix for action names.
 */
package com.elnoren.util;

public class AppConstants {
    public static final String ACTION_PREFIX = "com.elnoren.mobile.";
}
