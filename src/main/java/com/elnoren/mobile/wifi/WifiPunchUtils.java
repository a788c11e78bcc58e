/*
 * Static helpers for the WiFi punch flow. Times are formatted with fixed patterns for display and
 * for the signed request, and the current connection is read into a WifiInfo with a normalized
 * MAC. Location values become plain strings, and the sign helpers build one bracketed parameter
 * string in name order for a punch or a repunch. canPunch and savePunchTime share one private
 * preferences file keyed by user id, so a punch is allowed only once PUNCH_INTERVAL has passed
 * since the last saved time.
 */
package com.elnoren.mobile.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.R;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates, the connected WiFi, the location and the request signing of the WiFi punch. */
public class WifiPunchUtils {
    /** Time that must pass after a punch before the next one. */
    static final long PUNCH_INTERVAL = 60 * 1000L;
    /**
     * Name of the private preferences file that holds one last-punch time per user, under the key
     * "punchTime_" plus the user id.
     */
    private static final String PREFS = "wifi_punch";

    /**
     * A new SimpleDateFormat is made per call because that class keeps mutable state and cannot be
     * shared across threads. Locale.CHINA fixes the symbols whatever the device locale is, while
     * the time zone stays the device default.
     */
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String formatClockTime(long time) {
        return format("HH:mm:ss", time);
    }

    public static String formatPunchTime(long time) {
        return format("HH:mm", time);
    }

    public static boolean isToday(long time) {
        // Compares calendar days as text in the device time zone, so any two times on the same
        // local day match.
        return formatDate(time).equals(formatDate(System.currentTimeMillis()));
    }

    /** A day after today. */
    public static boolean isFutureDate(Date date) {
        // Plain string comparison works because every field of yyyy-MM-dd is zero-padded to a
        // fixed width, so a later day always sorts after an earlier one. Any time later today
        // compares as 0 and gives false.
        return formatDate(date.getTime()).compareTo(formatDate(System.currentTimeMillis())) > 0;
    }

    public static boolean isWifiConnected(WifiInfo wifi) {
        // Only null counts as not connected, and getCurrentWifi returns null for every case where
        // the device is not online through WiFi.
        return wifi != null;
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** The WiFi the device is online through, or null. */
    public static WifiInfo getCurrentWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // No active network, a network that is not yet connected, or a non-WiFi network such as
        // mobile data all mean no WiFi.
        if (active == null || !active.isConnected() || active.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        android.net.wifi.WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // Without a BSSID no access point can be identified, so this case is also treated as not
        // connected.
        if (info == null || info.getBSSID() == null) {
            return null;
        }
        // getSSID wraps ordinary names in double quotes, and removing every quote leaves the bare
        // name. The BSSID goes through formatMac so it always has the colon-separated lower-case
        // form.
        return new WifiInfo(info.getSSID().replace("\"", ""), formatMac(info.getBSSID()));
    }

    public static String getWifiName(WifiInfo wifi) {
        return wifi == null ? "" : wifi.getName();
    }

    public static String getWifiMac(WifiInfo wifi) {
        return wifi == null ? "" : wifi.getMac();
    }

    /** "50-BD-5F-12-34-56", "50bd5f123456"... as "50:bd:5f:12:34:56". */
    public static String formatMac(String mac) {
        // Every non-hex character (colons, dashes, spaces) is dropped first, so the separator
        // style of the input does not matter. Lower-casing with Locale.US keeps the result
        // independent of the device locale. A null mac throws NullPointerException here.
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toLowerCase(Locale.US);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            // Joins two-character groups with colons. An odd count leaves a one-digit last group,
            // so "ABC" gives "ab:c", and empty input gives "".
            sb.append(i == 0 ? "" : ":").append(hex, i, Math.min(i + 2, hex.length()));
        }
        return sb.toString();
    }

    public static String getAddress(BDLocation location) {
        return location == null || location.getAddrStr() == null ? "" : location.getAddrStr();
    }

    public static String getLngLat(BDLocation location) {
        // Longitude comes first, then latitude, joined by a comma with no space. A null location
        // gives "".
        return location == null ? "" : location.getLongitude() + "," + location.getLatitude();
    }

    /** The app's signing key in brackets; a setting that the backend shares. */
    public static String getSignKey() {
        // The key is read from the system property elnoren.wifi.key, with a built-in fallback when
        // that property is unset. The brackets match the [name=value] form of the parameter
        // string.
        return "[" + System.getProperty("elnoren.wifi.key", "elnorenWifiPunch") + "]";
    }

    /** Every punch parameter as [name=value], in name order, [sign=officeApp] among them. */
    public static String buildPunchSignParams(String address, String time, String unitId, int punchType, String lngLat, String puid, int wifiId, String wifiMac, String wifiName) {
        // A punch has no record id, so the empty string leaves out the [id=...] pair entirely;
        // punchType travels under the name duty.
        return signParams(address, time, unitId, punchType, "", lngLat, puid, wifiId, wifiMac, wifiName);
    }

    public static String buildRepunchSignParams(String address, String time, String unitId, int duty, int id, String lngLat, String puid, int wifiId, String wifiMac, String wifiName) {
        // A repunch inserts [id=N] right after duty, where alphabetical order places it. For
        // example, id 7 gives "...[duty=1][id=7][lngLat=...".
        return signParams(address, time, unitId, duty, "[id=" + id + "]", lngLat, puid, wifiId, wifiMac, wifiName);
    }

    private static String signParams(String address, String time, String unitId, int duty, String id, String lngLat, String puid, int wifiId, String wifiMac, String wifiName) {
        // Names appear in alphabetical order: address, datetime, deptId, duty, the optional id,
        // lngLat, sign, uid, wifiId, wifiMac and wifiName. unitId is sent as deptId and puid as
        // uid.
        return "[address=" + address + "][datetime=" + time + "][deptId=" + unitId + "][duty=" + duty + "]" + id + "[lngLat=" + lngLat
                + "][sign=officeApp][uid=" + puid + "][wifiId=" + wifiId + "][wifiMac=" + wifiMac + "][wifiName=" + wifiName + "]";
    }

    public static boolean canPunch(Context context, String puid) {
        // A user with no saved time reads 0, so that user's first punch is always allowed.
        long last = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("punchTime_" + puid, 0);
        // A last punch at 1,000,000 ms allows the next one from 1,060,000 ms on; at 1,059,999 ms
        // the gap is 59,999 and the punch is refused. A clock set back before the saved time gives
        // a negative gap, which is also refused.
        return System.currentTimeMillis() - last >= PUNCH_INTERVAL;
    }

    public static void savePunchTime(Context context, String puid, long time) {
        // apply writes to disk asynchronously, but a canPunch call right after it in this process
        // already sees the new time.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("punchTime_" + puid, time).apply();
    }

    /** Sends the user's record of that day as text through the share chooser. */
    public static void shareRecord(Activity activity, UserInfo user, String dateText) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.wifi_punch_share_text, user.getRealName(), dateText));
        // The chooser title is the share string, and the shared text is formatted from the user's
        // real name and the given date text.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.wifi_punch_share)));
    }
}
