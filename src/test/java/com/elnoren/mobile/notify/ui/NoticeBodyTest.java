/*
 * Tests the notice body screens reached through NoticeNavigator.openNotice: a plain notice opens
 * NoticeBodyActivity and source type 4000 opens ApprovalBodyActivity. open() checks that the
 * navigator started the expected screen for a result, with the caller's request code. It then
 * builds that screen from the same intent and waits for the title to fill in. NoticeMoveEvent and
 * NoticeRefreshEvent posts collect in events while the test is registered on the default EventBus.
 * backWithResult presses back and returns the NoticeInfo the screen hands to its caller.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.event.NoticeMoveEvent;
import com.elnoren.mobile.notify.event.NoticeRefreshEvent;
import com.elnoren.mobile.notify.widget.NoticeNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class NoticeBodyTest extends AppTestBase {
    public final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onMove(NoticeMoveEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onRefresh(NoticeRefreshEvent event) {
        events.add(event);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /** Opens the notice through NoticeNavigator and starts the body screen it asked for. */
    private Activity open(int id, int sourceType, int isread, Class<?> expected) {
        NoticeInfo info = new NoticeInfo();
        info.setId(id);
        info.setSourceType(sourceType);
        info.setIsread(isread);
        // A plain host activity calls the navigator, so its shadow records the started intent and
        // request code.
        Activity host = Robolectric.setupActivity(Activity.class);
        NoticeNavigator.openNotice(info, host, 7);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity body = Robolectric.buildActivity((Class<Activity>) expected, started.intent).setup().get();
        // A non-empty title marks that the notice load has finished and the body is filled.
        idleUntil(() -> ((TextView) body.findViewById(R.id.tvNoticeTitle)).getText().length() > 0);
        return body;
    }

    private NoticeInfo backWithResult(Activity body) {
        body.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(body).getResultCode());
        return shadowOf(body).getResultIntent().getParcelableExtra("noticeInfo");
    }

    @Test
    public void unreadNoticeBecomesReadAndIsHandedBack() {
        signIn(1);
        Activity body = open(901, 0, 0, NoticeBodyActivity.class);
        assertEquals("期末考试于下周一上午九点在三号楼举行。", ((TextView) body.findViewById(R.id.tvContent)).getText().toString());
        // Opening the unread notice as user 1 marks it read on the server and posts a type 2
        // NoticeMoveEvent whose read count is 2. Back then returns the notice with isread 1.
        assertEquals(1, server.list("notices").get(8).getAsJsonObject().get("isread").getAsInt());
        NoticeMoveEvent event = (NoticeMoveEvent) events.get(0);
        assertEquals(2, event.getType());
        assertEquals(2, event.getNoticeInfo().getCount_read());
        assertEquals(1, backWithResult(body).getIsread());

        // a notice already read (the sender's own, as the sent list gives it): no event, no result
        signIn(0);
        // User 0 opens it already read and sees the "2/3" read count. Back gives RESULT_CANCELED,
        // and events still holds only the first part's event.
        Activity own = open(901, 0, 1, NoticeBodyActivity.class);
        assertEquals("已读 2/3", ((TextView) own.findViewById(R.id.tvReadCount)).getText().toString());
        own.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(own).getResultCode());
        assertEquals(1, events.size());
    }

    @Test
    public void approvalIsApprovedOnBackend() {
        // Source type 4000 routes to the approval screen. Agreeing toasts, sets approveResult 1 on
        // the server and hides the approval panel.
        Activity body = open(903, 4000, 0, ApprovalBodyActivity.class);
        body.findViewById(R.id.btnAgree).performClick();
        idleUntil(() -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.find("notices", "id", "903").get("approveResult").getAsInt());
        assertEquals(View.GONE, body.findViewById(R.id.llApproval).getVisibility());
        // The refresh event is read from the end of the list, since other events can precede it.
        assertTrue(events.get(events.size() - 1) instanceof NoticeRefreshEvent);
        assertEquals(903, ((NoticeRefreshEvent) events.get(events.size() - 1)).getNoticeId());
        assertEquals(1, backWithResult(body).getIsProcess());
    }

    @Test
    public void approvalTheUserDoesNotReceiveIsRefused() {
        // As user 1, who does not receive approval 903, rejecting is refused with the server's
        // toast, and isProcess stays 0.
        signIn(1);
        Activity body = open(903, 4000, 0, ApprovalBodyActivity.class);
        body.findViewById(R.id.btnReject).performClick();
        idleUntil(() -> "无权审批".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.find("notices", "id", "903").get("isProcess").getAsInt());
    }
}
