/*
 * Every method ends in showText, which skips a null context and null or empty text and otherwise
 * shows a short toast through the application context.
 */
package com.fanzhou.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showText(Context context, String text) {
        if (context != null && text != null && !text.isEmpty()) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showTextRes(Context context, int resId) {
        // The string lookup runs before showText's checks, so context must be non-null here.
        showText(context, context.getString(resId));
    }

    public static void showNoNetwork(Context context) {
        // A fixed Chinese no-network text, shown like any other message.
        showText(context, "网络连接不可用");
    }

    public static void showMessage(Context context, String text) {
        showText(context, text);
    }

    public static void showToast(Context context, String text) {
        showText(context, text);
    }

    public static void show(Context context, String text) {
        showText(context, text);
    }

    public static void showError(Context context, String text) {
        showText(context, text);
    }
}
