package com.elnoren.util;

import android.os.Environment;

import java.io.File;

public class CoverFileUtil {
    /** Where covers live: the one place that says so. */
    public static File getCoverDir() {
        return new File(Environment.getExternalStorageDirectory(), "elnoren/cover");
    }

    public static File getCoverFile(String ssid) {
        if (ssid == null || ssid.isEmpty()) {
            return null;
        }
        return new File(getCoverDir(), ssid + ".jpg");
    }
}
