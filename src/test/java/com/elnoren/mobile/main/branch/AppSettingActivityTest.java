/*
 * Robolectric tests drive the app settings screen: each row starts its screen, extras carry the
 * invite code, the real-name status is loaded and updated, and the version red tag follows the
 * backend's news answer. open() waits until the status label has text, which shows that the status
 * answer has arrived. tap() clicks a view, checks the class of the screen that was asked for, and
 * starts that screen from the same intent so its texts can be read. The last two tests hold the
 * server's lock so that the stub answers after a chosen step.
 */
package com.elnoren.mobile.main.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.group.ui.GroupActivity;
import com.elnoren.mobile.login.RefreshDataEvent;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.main.ui.ClearCacheActivity;
import com.elnoren.mobile.settings.InviteFriend2AppActivity;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AppSettingActivityTest extends AppTestBase {

    /** Starts the settings screen as the app does and waits for the real-name status. */
    private AppSettingActivity open(Intent intent) {
        AppSettingActivity a = Robolectric.buildActivity(AppSettingActivity.class, intent).setup().get();
        // The label starts out empty, so any text here means the status load has finished.
        idleUntil(() -> !text(a, R.id.tvNameAuthStatus).isEmpty());
        return a;
    }

    /** Taps the view, checks which screen was asked for, starts it and returns it. */
    @SuppressWarnings("unchecked")
    private Activity tap(Activity a, int id, Class<? extends Activity> screen) {
        a.findViewById(id).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The unchecked cast lets any expected screen class be built from the intent the settings
        // screen actually sent.
        return Robolectric.buildActivity((Class<Activity>) screen, next).setup().get();
    }

    @Test
    public void eachRowOpensItsScreenAndBackCloses() {
        AppSettingActivity a = open(null);
        // Each row gives the view id, the screen it must start, that screen's title, and a piece
        // of its content text; null skips the content check, and "" always passes because every
        // string contains it.
        Object[][] rows = {
            {R.id.rlSetPwd, SwipeBackFragmentContainerActivity.class, "修改设置", "modify: 1"},
            {R.id.rlCleanCache, ClearCacheActivity.class, "清除缓存", ""},
            {R.id.rlPersonalPrivacy, PersonalSettingActivity.class, "个人隐私", ""},
            {R.id.rlAccountManage, PersonProfileActivity.class, "账号管理", ""},
            {R.id.rlNewMsgTip, MessageSettingActivity.class, "新消息提醒", null},
            {R.id.rlFeedBack, GroupActivity.class, "小组", "groupId: 199315"},
            {R.id.rlService, GroupActivity.class, "小组", "textCode: YOUR_SERVICE_TEXT_CODE"},
        };
        for (Object[] row : rows) {
            @SuppressWarnings("unchecked")
            Activity screen = tap(a, (Integer) row[0], (Class<? extends Activity>) row[1]);
            assertEquals(row[2], text(screen, R.id.tvTitle));
            if (row[3] != null) {
                assertTrue(text(screen, R.id.tvContent).contains((String) row[3]));
            }
        }
        // The left button finishes the settings screen after all rows have been tapped.
        a.findViewById(R.id.btnLeft).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void versionAndShareCarryTheInviteCode() {
        Bundle args = new Bundle();
        args.putString("myInviteCode", "K7Q2");
        AppSettingActivity a = open(new Intent().putExtra("args", args));
        Activity version = tap(a, R.id.rlVersion, VersionUpgradActivity.class);
        // The version row starts its screen with the enter and exit animations set here.
        assertEquals(R.anim.slide_in_right, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.scale_out_left, shadowOf(a).getPendingTransitionExitAnimationResourceId());
        assertEquals("版本信息", text(version, R.id.tvTitle));
        // The content text shows the invite code from the "args" bundle passed in, and the share
        // row receives the same bundle.
        assertEquals("args: myInviteCode: K7Q2", text(version, R.id.tvContent));
        Activity share = tap(a, R.id.rlShareApp, InviteFriend2AppActivity.class);
        assertEquals("args: myInviteCode: K7Q2", text(share, R.id.tvContent));
    }

    @Test
    public void realNameStatusIsLoadedForTheSignedInUser() {
        AppSettingActivity a = open(null);
        assertEquals("已认证", text(a, R.id.tvNameAuthStatus));
        // A verified user gets no left drawable; after signIn(1) the other user shows "未认证" with
        // both a left and a right drawable.
        assertNull(((TextView) a.findViewById(R.id.tvNameAuthStatus)).getCompoundDrawables()[0]);
        signIn(1);
        TextView status = open(null).findViewById(R.id.tvNameAuthStatus);
        assertEquals("未认证", status.getText().toString());
        assertNotNull(status.getCompoundDrawables()[0]);
        assertNotNull(status.getCompoundDrawables()[2]);
    }

    @Test
    public void realNameRowOpensTheWebPageUnlessUnderReview() {
        AppSettingActivity a = open(null);
        a.findViewById(R.id.rlNameAuth).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The web viewer is started for a result with this request code, and it loads the
        // real-name url.
        assertEquals(60930, started.requestCode);
        Activity web = Robolectric.buildActivity(WebAppViewerActivity.class, started.intent).setup().get();
        assertEquals("实名认证", text(web, R.id.tvTitle));
        assertEquals(ApiUrls.getRealNameAuthUrl(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // isCertify 2 on user 1001 shows "审核中", and the row then starts nothing and only shows a
        // toast.
        server.user("1001").addProperty("isCertify", 2);
        AppSettingActivity reviewing = open(null);
        assertEquals("审核中", text(reviewing, R.id.tvNameAuthStatus));
        reviewing.findViewById(R.id.rlNameAuth).performClick();
        assertNull(shadowOf(reviewing).getNextStartedActivityForResult());
        assertEquals("实名认证正在审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshEventUpdatesTheLabel() {
        AppSettingActivity a = open(null);
        // The event's status 3 changes the label at once to "认证失败".
        EventBus.getDefault().post(new RefreshDataEvent(3));
        assertEquals("认证失败", text(a, R.id.tvNameAuthStatus));
    }

    @Test
    public void versionRedTagFollowsTheBackendNews() {
        View tag = open(null).findViewById(R.id.ivRedTag);
        idleUntil(() -> tag.getVisibility() == View.VISIBLE);
        signIn(1);
        View none;
        synchronized (server) { // no answer before the tag is shown
            none = Robolectric.setupActivity(AppSettingActivity.class).findViewById(R.id.ivRedTag);
            // The tag is forced visible here, so the wait below proves that the answer for user 1
            // hides it, rather than the tag simply starting hidden.
            none.setVisibility(View.VISIBLE);
        }
        idleUntil(() -> none.getVisibility() == View.GONE);
    }

    @Test
    public void lateNewsAnswerDoesNotTouchADestroyedScreen() {
        ActivityController<AppSettingActivity> late;
        // the backend answers nothing while its lock is held, so the answer comes after the destroy
        synchronized (server) {
            late = Robolectric.buildActivity(AppSettingActivity.class).setup();
            late.destroy();
        }
        // news checks run one after another, so the live screen hears after the destroyed one
        View live = Robolectric.setupActivity(AppSettingActivity.class).findViewById(R.id.ivRedTag);
        idleUntil(() -> live.getVisibility() == View.VISIBLE);
        // The destroyed screen's tag stays GONE, so the late answer did not show it there.
        assertEquals(View.GONE, late.get().findViewById(R.id.ivRedTag).getVisibility());
    }
}
