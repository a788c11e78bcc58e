/*
 * Keeps one shared instance bound to the application context. The user is stored as Gson JSON
 * under key "user" in the "login" preferences file. login writes that JSON and then loads the
 * user's message-tip switch. Each getter re-reads and re-parses the stored JSON, so callers get a
 * fresh object each time, or null when nobody is stored.
 */
package com.elnoren.mobile.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.main.branch.MessageTipConfig;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.GsonHelper;

/**
 * Sign-in stand-in: keeps the signed-in user in preferences. Signing in itself is not rebuilt;
 * login(UserInfo) stores a user that the caller already has.
 */
public class LoginManager {
    private static LoginManager instance;
    private final Context context;
    private final SharedPreferences prefs;

    private LoginManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    public static synchronized LoginManager getInstance(Context context) {
        // Rebuilt whenever the held application context is not the caller's, so the stored context
        // is always the application's and never an activity.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LoginManager(context.getApplicationContext());
        }
        return instance;
    }

    public void login(UserInfo user) {
        // commit writes synchronously, so a getCurrentUser made right after login already sees
        // this user.
        prefs.edit().putString("user", GsonHelper.getGson().toJson(user)).commit();
        MessageTipConfig.load(context, user.getId());
    }

    public UserInfo getCurrentUser() {
        String json = prefs.getString("user", null);
        return json == null ? null : GsonHelper.getGson().fromJson(json, UserInfo.class);
    }

    public UserInfo getLoginUser() {
        return getCurrentUser();
    }

    public UserInfo getUserInfo() {
        return getCurrentUser();
    }

    public UserInfo getAccount() {
        return getCurrentUser();
    }

    public boolean isLoggedIn() {
        return getCurrentUser() != null;
    }
}
