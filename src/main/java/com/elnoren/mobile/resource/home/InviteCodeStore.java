/*
 * Keeps two integer flags per logged-in user in shared preferences, under a name made of a fixed
 * prefix plus the current user's puid, so each account reads and writes its own values. The user
 * is looked up on every get and set call, which means a user must be logged in first. It also
 * holds a static list of account listeners that callers add to and remove from.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class InviteCodeStore {
    private static final String PREF_KEY_PREFIX = "invite_code_d_";
    private static final String KEY_HAS_UNIT_HP = "hasUnithp";
    private static final String KEY_HAS_UNIT_HP2 = "hasUnithp2";
    /**
     * Shared by every caller for the life of the process. Being an ArrayList, it accepts the same
     * listener twice, and remove drops only the first equal entry.
     */
    public static  List<AccountService.AccountListener> listeners=new ArrayList<>();
    public static int getHasUnitHp(Context context){
        return SharedPrefs.getInt(context, PREF_KEY_PREFIX + LoginManager.getInstance(context).getUserInfo().getPuid(), KEY_HAS_UNIT_HP, 0);
    }

    public static void setHasUnitHp(Context context,int hasUnithp){
         SharedPrefs.putInt(context, PREF_KEY_PREFIX + LoginManager.getInstance(context).getUserInfo().getPuid(), KEY_HAS_UNIT_HP, hasUnithp);
    }
    public static void setHasUnitHp2(Context context,int hasUnitHp2){
        SharedPrefs.putInt(context, PREF_KEY_PREFIX + LoginManager.getInstance(context).getUserInfo().getPuid(), KEY_HAS_UNIT_HP2, hasUnitHp2);
    }
    public static int getHasUnitHp2(Context context){
        // The default here is 1, while the first flag defaults to 0, so an unset second flag reads
        // as set.
        return SharedPrefs.getInt(context, PREF_KEY_PREFIX + LoginManager.getInstance(context).getUserInfo().getPuid(), KEY_HAS_UNIT_HP2, 1);
    }

    public static void addListener(AccountService.AccountListener listener) {
        listeners.add(listener);
    }
    public static void removeListener(AccountService.AccountListener listener){
        listeners.remove(listener);
    }
}
