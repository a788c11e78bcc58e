/*
 * Reads and writes one int in a named private preferences file. A missing key yields defValue, and
 * putInt saves through apply, which writes asynchronously.
 */
package com.elnoren.util;

import android.content.Context;

public class SharedPrefs {
    public static int getInt(Context context, String prefsName, String key, int defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
