package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The unread counts that the chat tab shows, by message type (3: notices), kept on the device;
 * a plain stand-in for the chat service's local store.
 */
public class ChatManager {
    private final SharedPreferences prefs;

    public ChatManager(Activity activity) {
        prefs = activity.getSharedPreferences("unread_count", Context.MODE_PRIVATE);
    }

    public int getUnreadCount(int type) {
        return prefs.getInt(String.valueOf(type), 0);
    }

    /** Takes count read or removed messages of that type off its unread count. */
    public void updateUnreadCount(int type, int count) {
        prefs.edit().putInt(String.valueOf(type), Math.max(0, getUnreadCount(type) - count)).apply();
    }
}
