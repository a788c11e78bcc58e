package com.fanzhou.util;

import android.app.Activity;

public class ActivityUtils {
    /** True once the activity is gone, so a late callback leaves its views alone. */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }
}
