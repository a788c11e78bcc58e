/*
 * Picks the body screen by sourceType: 4000 opens ApprovalBodyActivity and any other value opens
 * NoticeBodyActivity. It starts that screen from the given activity, so the result arrives in that
 * activity's onActivityResult with requestCode.
 */
package com.elnoren.mobile.notify.widget;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.ApprovalBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;

public class NoticeNavigator {

    /** Opens the notice's body, an approval's with its actions, for result (extra "noticeInfo"). */
    public static void openNotice(NoticeInfo info, Activity activity, int requestCode) {
        Intent intent = new Intent(activity, info.getSourceType() == 4000 ? ApprovalBodyActivity.class : NoticeBodyActivity.class);
        intent.putExtra("noticeInfo", info);
        activity.startActivityForResult(intent, requestCode);
    }
}
