package com.elnoren.mobile;

import android.content.Context;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Every backend URL, on the host named by the system property elnoren.api. */
public class ApiUrls {

    public static String host() {
        return System.getProperty("elnoren.api", "http://localhost:8089");
    }

    /** host + path + "?k1=v1&k2=v2...", values URL-encoded, null values left out. */
    public static String url(String path, Object... params) {
        StringBuilder sb = new StringBuilder(host()).append(path);
        char sep = '?';
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) {
                continue;
            }
            try {
                sb.append(sep).append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            sep = '&';
        }
        return sb.toString();
    }

    public static String getUid(Context context) {
        UserInfo user = LoginManager.getInstance(context).getCurrentUser();
        return user == null ? null : user.getId();
    }

    // message settings

    public static String getNoticeDetailSettingUrl(String uid) {
        return url("/setting/noticeDetail", "uid", uid);
    }

    public static String getSaveNoticeDetailSettingUrl(String uid, int value) {
        return url("/setting/noticeDetail/save", "uid", uid, "value", value);
    }

    // app settings

    // groups and topics

    // notice folders

    // notice rows and batch edit

    // notice bodies and sent notices

    // notice list

    // class management

    /** A class's invite code and QR link: {"data":[{invitecode, cls2dbcurl}]}. */
    public static String qrCodeUrl(String classId) {
        return url("/class/qrcode", "classId", classId);
    }

    // recent records
}
