package com.android.common.utils;

import android.os.SystemClock;

public class CommonUtils {
    private static long lastClickTime;

    /** True when a tap follows the last accepted one within 500 ms: the caller ignores it. */
    public static boolean isFastClick() {
        return isFastClick(500);
    }

    public static synchronized boolean isFastClick(int interval) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
