/*
 * Shows a toast from text or from a string resource by forwarding each call to
 * com.fanzhou.util.ToastUtils.
 */
package com.elnoren.reader.util;

import android.content.Context;

public class ToastUtils {
    public static void showToast(Context context, String text) {
        com.fanzhou.util.ToastUtils.showText(context, text);
    }

    public static void showToastRes(Context context, int resId) {
        com.fanzhou.util.ToastUtils.showTextRes(context, resId);
    }
}
