package com.elnoren.mobile.main.branch;

import android.content.Context;

import com.elnoren.util.SharedPrefs;

/** The message switches of the signed-in user: 1 on, 0 off. */
public class MessageTipConfig {
    public static final String NEW_MSG_TIP_KEY = "newMsgTip_";
    private static final String PREFS = "message_tip";
    public static int newMsgTip = 1;
    public static int noticeDetail = 1;

    public static void saveInt(Context context, String key, int value) {
        SharedPrefs.putInt(context, PREFS, key, value);
    }

    /** Reads the user's stored new-message switch, on by default. */
    public static void load(Context context, String userId) {
        newMsgTip = SharedPrefs.getInt(context, PREFS, NEW_MSG_TIP_KEY + userId, 1);
    }
}
