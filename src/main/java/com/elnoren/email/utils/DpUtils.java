package com.elnoren.email.utils;

import android.content.Context;

import com.fanzhou.util.DisplayUtil;

public class DpUtils {
    public static int dp2px(Context context, float dp) {
        return DisplayUtil.dp2px(context, dp);
    }
}
