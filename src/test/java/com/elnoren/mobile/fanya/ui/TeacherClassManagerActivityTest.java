/*
 * Robolectric tests drive the teacher's class management screen, whose one RecyclerView holds the
 * search and chat header rows, the group rows and the students loaded page by page, against the
 * stub backend in server. open() waits for one of three end states (students loaded, reload shown,
 * or empty message shown), and then settles so the rows are laid out. Tests then bring a row to
 * the top with at(), tap a text through the shared tap() helper, and check both the list's texts
 * and the changed backend records. Backend records are often changed before open() or before an
 * event is posted, so that the next load picks them up.
 */
package com.elnoren.mobile.fanya.ui;

import static com.elnoren.mobile.fanya.ui.ClassGroupListActivityTest.classIntent;
import static com.elnoren.mobile.fanya.ui.ClassGroupListActivityTest.name;
import static com.elnoren.mobile.fanya.ui.ClassGroupListActivityTest.settle;
import static com.elnoren.mobile.fanya.ui.ClassGroupListActivityTest.tap;
import static com.elnoren.mobile.fanya.ui.ClassGroupListActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ClickableSpan;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.WebPageActivity;
import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassReloadEvent;
import com.elnoren.mobile.fanya.model.IntegralUpdateEvent;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.fanzhou.widget.LoadMoreFooter;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TeacherClassManagerActivityTest extends AppTestBase {

    /**
     * A count above 4 means at least one student has arrived, because with the seeded data the
     * screen holds 4 items besides students; the reload and empty-message cases let the wait end
     * after a failed or empty load too.
     */
    private TeacherClassManagerActivity open() {
        TeacherClassManagerActivity a = Robolectric.buildActivity(TeacherClassManagerActivity.class, classIntent(TeacherClassManagerActivity.class)).setup().get();
        idleUntil(() -> done(a) && adapter(a).getDataCount() > 4
                || a.findViewById(R.id.reload).isShown() || a.findViewById(R.id.tvEmptyMessage).isShown());
        // The final settle lets layout run, so texts() sees the rows that were just bound.
        settle();
        return a;
    }

    /** No load under way. */
    private static boolean done(Activity a) {
        // The pbWait spinner is gone only when no load is running, so tests pair this with a text
        // check to tell a finished reload from one that has not started yet.
        return a.findViewById(R.id.pbWait).getVisibility() == View.GONE;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.rvView);
    }

    private static ClassManageAdapter adapter(Activity a) {
        return (ClassManageAdapter) list(a).getAdapter();
    }

    /** Scrolls the list so that row (after the 3 headers) is on top, and returns the list. */
    private static RecyclerView at(Activity a, int row) {
        ((LinearLayoutManager) list(a).getLayoutManager()).scrollToPositionWithOffset(3 + row, 0);
        settle();
        return list(a);
    }

    /**
     * Reads the stored integral of the student with that uid, throwing if the stub holds no such
     * student.
     */
    private static int integral(String uid) {
        return server.find("classStudents", "uid", uid).get("integral").getAsInt();
    }

    @Test
    public void opensWithClassGroupsAndFirstPageOfStudents() {
        // An unread count of 3 stored under "chat801" is expected to appear as "3" beside the
        // class chat row.
        app.getSharedPreferences("conversations", 0).edit().putInt("chat801", 3).apply();
        TeacherClassManagerActivity a = open();
        TextView title = a.findViewById(R.id.tvTitle);
        assertEquals("软件工程1班", title.getText().toString());
        // The title is 18 sp for this short name; qrCodeDialogRenamesClassAndTitleFollows shows
        // that a longer name gives 14 sp.
        assertEquals(18f, title.getTextSize(), 0.1f);
        assertNotNull(title.getCompoundDrawables()[0]);
        // 4 items besides students plus 21 students on the first page.
        assertEquals(4 + 21, adapter(a).getDataCount());
        assertTrue(texts(list(a)).containsAll(java.util.Arrays.asList("搜索", "班级群聊", "3", "第一组", "10人", "未分组", "5人")));
        tap(list(a), "班级群聊");
        // The chat id is "chat" followed by the class id 801.
        assertEquals("chat801", shadowOf(a).getNextStartedActivity().getStringExtra("chatid"));
        assertTrue(texts(at(a, 5)).contains("赵一鸣"));
    }

    @Test
    public void emptyClassOffersAddStudentAndFailedLoadOffersReload() {
        // With no students and no groups, the empty message carries a clickable span, and its
        // first span opens the add-student screen.
        server.list("classStudents").asList().clear();
        server.list("classGroups").asList().clear();
        TeacherClassManagerActivity a = open();
        TextView empty = a.findViewById(R.id.tvEmptyMessage);
        ClickableSpan[] spans = ((Spanned) empty.getText()).getSpans(0, empty.length(), ClickableSpan.class);
        spans[0].onClick(empty);
        assertEquals(AddStudentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        JsonObject clazz = server.find("classes", "id", "801");
        // Without the class record the load fails with a toast; after the record is restored,
        // reload ends with 0 items and the empty message, because both lists are still cleared.
        server.list("classes").remove(clazz);
        TeacherClassManagerActivity failed = open();
        assertEquals("班级不存在", ShadowToast.getTextOfLatestToast());
        server.list("classes").add(clazz);
        failed.findViewById(R.id.reload).performClick();
        idleUntil(() -> adapter(failed).getDataCount() == 0 && failed.findViewById(R.id.tvEmptyMessage).isShown());
    }

    @Test
    public void noClassExtrasOrNoStudentListLeaveTheScreenStanding() {
        // Even with no extras at all, the screen does not finish itself.
        assertFalse(Robolectric.buildActivity(TeacherClassManagerActivity.class).setup().get().isFinishing());
        // A page whose list is null still leaves exactly the 4 items besides students, including
        // the no-group row.
        server.route("/class/students", p -> "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":1,\"list\":null}}");
        TeacherClassManagerActivity a = Robolectric.buildActivity(TeacherClassManagerActivity.class, classIntent(TeacherClassManagerActivity.class)).setup().get();
        idleUntil(() -> done(a) && adapter(a).getDataCount() == 4);
        assertTrue(texts(list(a)).contains("未分组"));
    }

    @Test
    public void searchBarSearchesStudentsByName() {
        TeacherClassManagerActivity a = open();
        tap(list(a), "搜索");
        Intent search = shadowOf(a).getNextStartedActivity();
        Activity s = Robolectric.buildActivity(ClassManageSearchActivity.class, search).setup().get();
        ((TextView) s.findViewById(R.id.etName)).setText("雨");
        tap(s.findViewById(R.id.btnRight), "完成");
        // The search for "雨" matches two students, and they are listed in this order.
        idleUntil(() -> texts(s.findViewById(R.id.llResults)).size() == 2);
        assertEquals(java.util.Arrays.asList("吴雨桐", "施雨萱"), texts(s.findViewById(R.id.llResults)));
    }

    @Test
    public void studentsArePagedAsListScrollsAndNoFurther() {
        TeacherClassManagerActivity a = open();
        // The footer is the adapter's last item, so it can only be fetched once that item is laid
        // out.
        LoadMoreFooter footer = (LoadMoreFooter) adapterFooter(a);
        assertEquals(2, footer.getStatus());
        // A 2000 px scroll reaches the footer and loads the second page, which brings the total to
        // 26 students and sets STATUS_NO_MORE; the second scroll then adds nothing.
        list(a).smoothScrollBy(0, 2000);
        idleUntil(() -> adapter(a).getDataCount() == 4 + 26);
        assertEquals(LoadMoreFooter.STATUS_NO_MORE, footer.getStatus());
        list(a).smoothScrollBy(0, 2000);
        settle();
        assertEquals(4 + 26, adapter(a).getDataCount());
    }

    private static View adapterFooter(Activity a) {
        RecyclerView rv = list(a);
        // findViewByPosition returns null for an item that is not laid out, so the list is first
        // scrolled to the last position and settled.
        rv.scrollToPosition(adapter(a).getItemCount() - 1);
        settle();
        return rv.getLayoutManager().findViewByPosition(adapter(a).getItemCount() - 1);
    }

    @Test
    public void groupedModeReloadsFromFirstPage() {
        // Student 2001 is put in group 0 before the screen opens.
        server.find("classStudents", "uid", "2001").addProperty("groupId", 0);
        TeacherClassManagerActivity a = open();
        assertTrue(texts(at(a, 5)).contains("赵一鸣"));
        tap(at(a, 4), "成员 ▾");
        tap(popup(), "按分组查看");
        // After the popup switches to group view, the list is reloaded from the first page: 钱二丫
        // now sits at row 5, and 赵一鸣 appears nowhere in the laid-out list.
        idleUntil(() -> done(a) && texts(at(a, 5)).contains("钱二丫") && !texts(list(a)).contains("赵一鸣"));
    }

    @Test
    public void scoreIsAddedToStudentIntegral() {
        TeacherClassManagerActivity a = open();
        tap(at(a, 5), "评分");
        // The score dialog offers values as tappable texts; picking "3" raises the student's
        // integral from 0 to 3, both in the row and on the backend.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "3");
        idleUntil(() -> done(a) && texts(at(a, 5)).contains("积分 3"));
        assertEquals(3, integral("2001"));
    }

    @Test
    public void studentIsRemovedAfterConfirm() {
        TeacherClassManagerActivity a = open();
        tap(at(a, 5), "删除");
        confirm();
        // The wait needs both the backend record removed and the reload done, so the row check
        // below sees the reloaded list.
        idleUntil(() -> server.find("classStudents", "uid", "2001") == null && done(a));
        assertFalse(texts(at(a, 5)).contains("赵一鸣"));
        assertTrue(texts(list(a)).contains("钱二丫"));
    }

    @Test
    public void chosenGroupIsSetAndListReloads() {
        TeacherClassManagerActivity a = open();
        tap(at(a, 5), "选择分组");
        finishNext(a, c -> {
            // The group picker fills llResults only after its own load, hence the wait before the
            // tap.
            idleUntil(() -> texts(c.findViewById(R.id.llResults)).contains("第二组"));
            tap(c.findViewById(R.id.llResults), "第二组");
        });
        // Moving student 2001 into the second group raises that group from 10 to 11 people, and
        // the backend stores groupId 2.
        idleUntil(() -> done(a) && texts(at(a, 0)).contains("11人"));
        assertEquals(2, server.find("classStudents", "uid", "2001").get("groupId").getAsInt());
    }

    @Test
    public void studentPageAndUserInfoOpen() {
        TeacherClassManagerActivity a = open();
        // The integral text opens a web page whose url carries the student's uid, and the name
        // text opens the user info screen with the same id as puid.
        tap(at(a, 5), "积分 0");
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("uid=2001"));
        tap(at(a, 5), "赵一鸣");
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("2001", info.getStringExtra("puid"));
    }

    @Test
    public void groupRowOpensMembersRenamesAndDismisses() {
        TeacherClassManagerActivity a = open();
        tap(list(a), "第一组");
        // A group row opens a fragment container screen whose "fragment" extra names
        // ClassGroupFragment.
        assertEquals(ClassGroupFragment.class.getName(), shadowOf(a).getNextStartedActivity().getStringExtra("fragment"));
        tap(at(a, 0), "重命名");
        finishNext(a, e -> name(e, "一组"));
        assertTrue(texts(at(a, 0)).contains("一组"));
        tap(at(a, 0), "解散");
        confirm();
        // Dismissing the renamed first group moves its 10 students into the no-group row, 5 + 10 =
        // 15, and leaves one group on the backend.
        idleUntil(() -> done(a) && texts(at(a, 0)).contains("15人"));
        assertEquals(1, server.list("classGroups").size());
    }

    private View popup() {
        // Each menu opened by these tests is a popup window, so the latest popup on the
        // application holds the items to tap.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private void menu(Activity a, String item) {
        a.findViewById(R.id.btnRight).performClick();
        tap(popup(), item);
    }

    @Test
    public void moreMenuAddsStudentOnlyWithTheRight() {
        TeacherClassManagerActivity a = open();
        menu(a, "添加成员");
        finishNext(a, s -> name(s, "新同学"));
        // Adding one student raises the no-group row from 5 to 6 people.
        idleUntil(() -> done(a) && texts(at(a, 0)).contains("6人"));
        assertNotNull(server.find("classStudents", "name", "新同学"));

        // With addStudentBycouseSet at 0, a ClassReloadEvent reloads the class, and the menu then
        // lists only two items, without the add entry.
        server.find("classes", "id", "801").addProperty("addStudentBycouseSet", 0);
        EventBus.getDefault().post(new ClassReloadEvent());
        idleUntil(() -> done(a));
        a.findViewById(R.id.btnRight).performClick();
        assertEquals(java.util.Arrays.asList("班级设置", "活动报告"), texts(popup()));
    }

    @Test
    public void classSettingsRenameClassOnlyWithTheRight() {
        TeacherClassManagerActivity a = open();
        menu(a, "班级设置");
        finishNext(a, s -> name(s, "软件工程2班"));
        // The new class name reaches both the title and the stored class record.
        assertEquals("软件工程2班", a.<TextView>findViewById(R.id.tvTitle).getText().toString());
        assertEquals("软件工程2班", server.find("classes", "id", "801").get("name").getAsString());
        menu(a, "活动报告");
        assertEquals(WebPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // With alertClazzDetail at 0, "班级设置" in the list only shows a no-permission toast and
        // starts nothing.
        server.find("classes", "id", "801").addProperty("alertClazzDetail", 0);
        TeacherClassManagerActivity refused = open();
        tap(list(refused), "班级设置");
        assertEquals("暂无操作权限", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void qrCodeDialogRenamesClassAndTitleFollows() {
        TeacherClassManagerActivity a = open();
        a.findViewById(R.id.tvTitle).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog shows the invite code as stored in the stub backend.
        assertTrue(texts(dialog).contains("邀请码：80158372"));
        tap(dialog, "重命名");
        Intent rename = finishNext(a, s -> name(s, "软件工程卓越工程师班"));
        assertEquals("重命名", rename.getStringExtra("title"));
        TextView title = a.findViewById(R.id.tvTitle);
        assertEquals("软件工程卓越工程师班", title.getText().toString());
        // The longer name is drawn at 14 sp instead of 18 sp, and a dialog reopened afterwards
        // shows the new name.
        assertEquals(14f, title.getTextSize(), 0.1f);
        title.performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("软件工程卓越工程师班"));
    }

    @Test
    public void integralUpdateEventSetsStudentIntegral() {
        TeacherClassManagerActivity a = open();
        // The event carries the integral as a JSON string "42", and the row shows it as a number.
        EventBus.getDefault().post(new IntegralUpdateEvent("{\"uid\":\"2001\",\"loginName\":\"z\",\"integral\":\"42\"}"));
        assertTrue(texts(at(a, 5)).contains("积分 42"));
    }
}
