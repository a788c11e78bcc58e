/*
 * Formats a message timestamp relative to the current moment, picking one of three
 * SimpleDateFormat patterns by comparing calendar year and day of year in the device's default
 * time zone.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ChatTimeUtils {
    /** Today: the time of day; this year: month and day; else the full date. */
    public static String formatTime(long time, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern = "yyyy-MM-dd";
        // Day of year only means the same date once the years match, so the check sits inside this
        // one; a time from the same date in another year falls to the full date.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(then.getTime());
    }
}
