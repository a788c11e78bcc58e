/*
 * Tests MessageSettingActivity's two switches through Robolectric. The new-message switch is kept
 * per signed-in user and mirrored in MessageTipConfig.newMsgTip. The notice-detail switch is read
 * from and saved to the base class's fake server. Each test opens the screen through open(), which
 * also waits for the notice-detail load to settle.
 */
package com.elnoren.mobile.main.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MessageSettingActivityTest extends AppTestBase {

    private SwitchButton noticeDetail(MessageSettingActivity a) {
        return a.findViewById(R.id.cbNoticeDetail);
    }

    private MessageSettingActivity open() {
        // Resetting the static to 0 first means a checked switch reflects the value the screen
        // loads, not one left behind by an earlier test.
        MessageTipConfig.noticeDetail = 0;
        MessageSettingActivity a = Robolectric.setupActivity(MessageSettingActivity.class);
        idleUntil(() -> noticeDetail(a).isChecked());
        return a;
    }

    @Test
    public void newMessageSwitchIsSavedPerUser() {
        MessageSettingActivity a = open();
        SwitchButton newMsg = a.findViewById(R.id.cbNewMsgTip);
        assertTrue(newMsg.isChecked());
        newMsg.setChecked(false);
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        // Signing in as user 1 must put that user's own setting, still on (1), into the static.
        // Back as user 0, a fresh screen must show the off state saved for user 0.
        signIn(1);
        assertEquals(1, MessageTipConfig.newMsgTip);
        signIn(0);
        assertFalse(Robolectric.setupActivity(MessageSettingActivity.class).<SwitchButton>findViewById(R.id.cbNewMsgTip).isChecked());
    }

    @Test
    public void noticeDetailIsLoadedAndSavedOnBackend() {
        MessageSettingActivity a = open();
        noticeDetail(a).setChecked(false);
        // The save goes through the server asynchronously, so wait for its toast before reading
        // user "1001"'s record and the static.
        idleUntil(() -> "已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.user("1001").get("noticeDetail").getAsInt());
        assertEquals(0, MessageTipConfig.noticeDetail);
    }

    @Test
    public void failedSaveRevertsSwitchAndShowsBackendMessage() {
        MessageSettingActivity a = open();
        // With the first user record removed the save fails, so the expected toast is the server's
        // message and the switch flips back to checked.
        server.list("users").remove(0);
        noticeDetail(a).setChecked(false);
        idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(noticeDetail(a).isChecked());
    }
}
