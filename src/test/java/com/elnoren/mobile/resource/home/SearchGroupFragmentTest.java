/*
 * Hosts SearchGroupFragment in SwipeBackFragmentContainerActivity, naming it by class in the
 * "fragment" extra and passing the query as "keyword". `open` reads the fragment's private groups
 * list by reflection. That is the live list the fragment fills, so assertions made later see
 * paging, clearing and join updates. Tests cover search results, the empty text, paging to the
 * end, the two join flows and opening a group.
 */
package com.elnoren.mobile.resource.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupActivity;
import com.fanzhou.widget.LoadMoreFooter;
import com.fanzhou.widget.SwipeListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class SearchGroupFragmentTest extends AppTestBase {
    private SwipeBackFragmentContainerActivity activity;
    private SearchGroupFragment fragment;

    private List<Group> open(String keyword) {
        Intent intent = new Intent(app, SwipeBackFragmentContainerActivity.class)
                .putExtra("fragment", SearchGroupFragment.class.getName()).putExtra("keyword", keyword);
        activity = Robolectric.buildActivity(SwipeBackFragmentContainerActivity.class, intent).setup().get();
        // The container places the fragment in fl_container.
        fragment = (SearchGroupFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        List<Group> groups = ReflectionHelpers.getField(fragment, "groups");
        // Waits until either results arrive or the no-data tip shows, so an empty search also
        // returns.
        idleUntil(() -> !groups.isEmpty() || tip().isShown());
        return groups;
    }

    private TextView tip() {
        return activity.findViewById(R.id.tv_no_data_tip);
    }

    private SwipeListView list() {
        return activity.findViewById(R.id.lv_group);
    }

    private void tapJoin(int row) {
        // Builds a fresh row view from the adapter instead of a laid-out child, clicks its join
        // button and drains the main looper.
        list().getAdapter().getView(row, null, list()).findViewById(R.id.btn_join).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void searchShowsMatchingGroupsOrNoResultText() {
        List<Group> groups = open("数学");
        assertEquals(20, groups.size());
        assertEquals("数学学习小组01", groups.get(0).getName());
        // A query padded with spaces that matches nothing empties the groups list and shows the
        // tip.
        fragment.search(" 化学 ");
        idleUntil(() -> tip().isShown());
        assertEquals("没有找到检索内容，换个关键词试试吧", tip().getText().toString());
        assertTrue(groups.isEmpty());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilNoMore() {
        List<Group> groups = open("数学");
        // The scroll listener is read from AbsListView's private field so that scroll states can
        // be fired directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list(), "mOnScrollListener");
        LoadMoreFooter footer = ReflectionHelpers.getField(fragment, "loadMoreView");
        // The first page holds 20 groups; selecting row 19 brings the footer into view.
        list().setSelection(19);
        idleUntil(() -> list().getLastVisiblePosition() == list().getCount() - 1);
        // An idle scroll state with the footer visible fetches the next page: 3 more groups make
        // 23, and the footer turns to no-more.
        scroll.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> groups.size() == 23);
        assertEquals(LoadMoreFooter.STATUS_NO_MORE, footer.getStatus());
        // a tap on the footer is no row's tap
        float y = footer.getTop() + footer.getHeight() / 2f;
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
        // nor is a key press on it
        list().requestFocus();
        // 25 presses move the focus past the 23 rows onto the footer.
        for (int i = 0; i < 25; i++) {
            list().onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        }
        list().onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        list().onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A new group added on the server after no-more must not be fetched by another idle
        // scroll; after half a second of wall-clock idling the count stays 23.
        JsonObject extra = server.list("groups").get(5).getAsJsonObject().deepCopy();
        extra.addProperty("id", "2099");
        server.list("groups").add(extra);
        scroll.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(23, groups.size());
    }

    @Test
    public void joiningAnOpenGroupMarksItJoinedAndReloadsMyGroups() {
        List<Group> groups = open("数学");
        // Row 2 is an open group. Joining adds user 1001 to group 2003 on the server, sets
        // status_join to 1 and reloads the user's groups in GroupManager to 2.
        tapJoin(2);
        idleUntil(() -> "加入小组成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, groups.get(2).getStatus_join());
        assertTrue(server.find("groups", "id", "2003").getAsJsonArray("members").toString().contains("1001"));
        // GroupManager's private list is read by reflection.
        List<Group> mine = ReflectionHelpers.getField(GroupManager.getInstance(app), "groups");
        idleUntil(() -> mine.size() == 2);
        TextView button = list().getAdapter().getView(2, null, list()).findViewById(R.id.btn_join);
        assertEquals("已加入", button.getText().toString());
    }

    @Test
    public void groupNeedingApprovalSendsTheWrittenReason() {
        List<Group> groups = open("数学");
        // Row 1 needs approval, so a reason dialog opens. Confirming posts an application for
        // group 2002 with the typed reason and leaves isCheck at 0.
        tapJoin(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_reason)).setText("想一起学习");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "申请已发送，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, groups.get(1).getIsCheck());
        JsonObject apply = server.list("groupApplies").get(0).getAsJsonObject();
        assertEquals("2002", apply.get("groupId").getAsString());
        assertEquals("想一起学习", apply.get("reason").getAsString());
        // Row 4 confirmed with an empty reason only shows a toast, and its isCheck stays 1.
        tapJoin(4);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "请填写申请理由".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, groups.get(4).getIsCheck());
    }

    @Test
    public void tappingAJoinedGroupOpensIt() {
        open("数学");
        // Row 0 is a group the user already belongs to, so tapping it opens GroupActivity with the
        // group's name.
        list().performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("数学学习小组01", started.getStringExtra("groupName"));
    }
}
