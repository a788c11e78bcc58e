/*
 * Converts dp to pixels by forwarding to DisplayUtil.dp2px.
 */
package com.elnoren.reader.util;

import android.content.Context;

import com.fanzhou.util.DisplayUtil;

public class ScreenUtils {
    public static int dp2px(Context context, int dp) {
        return DisplayUtil.dp2px(context, dp);
    }
}
