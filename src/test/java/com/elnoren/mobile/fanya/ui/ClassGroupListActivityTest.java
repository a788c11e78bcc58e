/*
 * Robolectric tests drive the class-group list screen against the stub backend in server, then
 * check both the texts the list shows and the records the backend holds afterwards. The static
 * helpers classIntent, texts, tap, settle and name are also imported by the teacher class screen
 * tests, so a change to them affects both files. Each test gets a fresh screen from open(), and
 * several tests change backend records before calling it so that the screen loads the changed
 * data. rows() reads the list only after settling the looper and drawing one frame.
 */
package com.elnoren.mobile.fanya.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassGroupListActivityTest extends AppTestBase {

    /**
     * All three extras name class 801 of course 901, and tests in both files look records up by
     * that id, for example server.find("classes", "id", "801"), so the id here and in those
     * lookups must stay the same.
     */
    static Intent classIntent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("classId", "801").putExtra("courseId", "901").putExtra("className", "软件工程1班");
    }

    /** The shown texts under root, top to bottom, in tree order. */
    static List<String> texts(View root) {
        // The walk is depth first with a view's own text before its children's, so each group row
        // yields its name and then its count, e.g. "第一组", "10人".
        List<String> out = new ArrayList<>();
        if (visible(root) && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        // Children are walked whatever visible() says of this view, so each child is tested for
        // visibility on its own.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the shown view under root with that text (or its row), a second after the last tap. */
    static void tap(View root, String text) {
        // The wait runs before the lookup, so the view is searched for in the tree as it stands
        // once that second has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View v = find(root, text);
        assertNotNull(text, v);
        // A tapped label usually has no listener itself, so the climb reaches its clickable row;
        // if no ancestor has a listener, the loop ends in an exception rather than a clean
        // failure.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** Lets posted work and layout passes run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View find(View root, String text) {
        // Only an exact, whole-text match of a visible TextView counts, and the first one in the
        // same order as texts() wins; null makes tap fail with the text as the message.
        if (visible(root) && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Swipes the list's row at that position to the left with touch events. */
    static void swipeLeft(RecyclerView list, int position) {
        // findViewByPosition gives null for a row that is not laid out, so the row must be on
        // screen first.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch starts 20 px inside the right edge, at the row's vertical middle.
        float x = list.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 30 px at 10 ms steps carry the finger 150 px left by t + 50; the up event
        // lands at x - 150 at t + 60.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 30 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 150, y, 0));
    }

    /** Types the name into the form's field and taps 完成. */
    static void name(Activity editor, String name) {
        ((EditText) editor.findViewById(R.id.etName)).setText(name);
        // tap searches only under btnRight, so that button must show "完成" itself or hold a view
        // that does.
        tap(editor.findViewById(R.id.btnRight), "完成");
    }

    private ClassGroupListActivity open() {
        ClassGroupListActivity a = Robolectric.buildActivity(ClassGroupListActivity.class, classIntent(ClassGroupListActivity.class)).setup().get();
        // failedLoadShowsReloadWhichRetries also opens through here, so the loading view must go
        // away after a failed load as well, or this wait would not end.
        idleUntil(() -> a.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return a;
    }

    /** The list's texts once a frame is drawn, which ends a swipe menu's closing scroll. */
    private static List<String> rows(Activity a) {
        settle();
        View list = a.findViewById(R.id.rv_group);
        // createBitmap throws on a zero width or height, so the list must already be laid out when
        // this runs.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        return texts(list);
    }

    @Test
    public void listsGroupsThenStudentsInNoGroup() {
        ClassGroupListActivity a = open();
        // The seeded class has two groups of 10 and five students in no group, so there are three
        // rows of two texts each.
        assertEquals(Arrays.asList("第一组", "10人", "第二组", "10人", "未分组", "5人"), rows(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnRight).getVisibility());
    }

    @Test
    public void emptyTextOffersAddOnlyWithGroupPower() {
        // Removing index 1 first keeps index 0 valid for the second removal, which leaves the two
        // seeded groups gone.
        server.list("classGroups").remove(1);
        server.list("classGroups").remove(0);
        TextView empty = open().findViewById(R.id.tvEmptyMessage);
        assertEquals("还没有分组，点击新建分组", empty.getText().toString());
        // Exactly one coloured span marks the tappable part of the message.
        assertEquals(1, ((Spanned) empty.getText()).getSpans(0, empty.length(), ForegroundColorSpan.class).length);
        assertTrue(empty.hasOnClickListeners());

        // With groupPower 0 the same empty class shows plain text and no add button.
        server.find("classes", "id", "801").addProperty("groupPower", 0);
        ClassGroupListActivity a = open();
        assertFalse(a.<TextView>findViewById(R.id.tvEmptyMessage).getText() instanceof Spanned);
        assertEquals(View.GONE, a.findViewById(R.id.btnRight).getVisibility());

        // A manageInfo answer that carries only the result code still leaves the empty message
        // shown and the add button hidden.
        server.route("/class/manageInfo", p -> "{\"result\":1}");
        ClassGroupListActivity bare = open();
        assertTrue(bare.findViewById(R.id.tvEmptyMessage).isShown());
        assertEquals(View.GONE, bare.findViewById(R.id.btnRight).getVisibility());
    }

    @Test
    public void failedLoadShowsReloadWhichRetries() {
        JsonObject clazz = server.find("classes", "id", "801");
        server.list("classes").remove(clazz);
        ClassGroupListActivity a = open();
        assertEquals("班级不存在", ShadowToast.getTextOfLatestToast());
        server.list("classes").add(clazz);
        a.findViewById(R.id.reloadView).performClick();
        // The wait ends only when all six texts of the seeded list are back, so the retry must
        // load again after the class is restored.
        idleUntil(() -> rows(a).size() == 6);
    }

    @Test
    public void addedGroupIsCreatedAndShownFirst() {
        ClassGroupListActivity a = open();
        a.findViewById(R.id.btnRight).performClick();
        // The editor is opened in mode 2 for a new group; the backend gives it id 3, and it is
        // listed above the others with "0人".
        Intent editor = finishNext(a, e -> name(e, "第三组"));
        assertEquals(2, editor.getIntExtra("mode", 0));
        assertEquals(Arrays.asList("第三组", "0人", "第一组", "10人", "第二组", "10人", "未分组", "5人"), rows(a));
        assertEquals("第三组", server.find("classGroups", "id", "3").get("name").getAsString());
    }

    @Test
    public void emptyNameIsRefused() {
        ClassGroupListActivity a = open();
        a.findViewById(R.id.btnRight).performClick();
        // The editor is built by hand, not through finishNext, because this test needs it to stay
        // open after the refused name.
        Activity editor = Robolectric.buildActivity(ClassManageGroupEditActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        name(editor, "  ");
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // The backend still holds only the two seeded groups, so nothing was created.
        assertEquals(2, server.list("classGroups").size());
    }

    @Test
    public void swipeMenuRenamesGroup() {
        ClassGroupListActivity a = open();
        RecyclerView list = a.findViewById(R.id.rv_group);
        // Position 1 is the second group; once renamed its name is the third text, rows(a).get(2),
        // since each group row gives two texts, and the editor's mode for a rename is 1.
        swipeLeft(list, 1);
        tap(list, "重命名");
        Intent editor = finishNext(a, e -> name(e, "二组"));
        assertEquals(1, editor.getIntExtra("mode", 0));
        assertEquals("二组", rows(a).get(2));
        assertEquals("二组", server.find("classGroups", "id", "2").get("name").getAsString());
    }

    @Test
    public void swipeMenuDismissesGroupAfterConfirm() {
        ClassGroupListActivity a = open();
        RecyclerView list = a.findViewById(R.id.rv_group);
        // Dismissing the first group moves its 10 students into no group, so that row goes from 5
        // to 5 + 10 = 15 people and four texts remain.
        swipeLeft(list, 0);
        tap(list, "解散");
        confirm();
        idleUntil(() -> rows(a).size() == 4);
        assertEquals(Arrays.asList("第二组", "10人", "未分组", "15人"), rows(a));
    }

    @Test
    public void groupDetailTakesStudentOutAndListReloads() {
        ClassGroupListActivity a = open();
        tap(a.findViewById(R.id.rv_group), "第一组");
        finishNext(a, detail -> {
            idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("赵一鸣"));
            // One "移出分组" action is shown for each of the group's 10 members, and the tap below
            // hits the first one, which belongs to 赵一鸣.
            assertEquals(10, texts(detail.getWindow().getDecorView()).stream().filter("移出分组"::equals).count());
            tap(detail.getWindow().getDecorView(), "移出分组");
            idleUntil(() -> !texts(detail.getWindow().getDecorView()).contains("赵一鸣"));
            detail.finish();
        });
        // The list is reloaded after the detail screen closes: the first group drops to 9 people,
        // the no-group row rises from 5 to 6, and student 2001 is stored with groupId 0.
        idleUntil(() -> rows(a).contains("6人"));
        assertEquals("9人", rows(a).get(1));
        assertEquals(0, server.find("classStudents", "uid", "2001").get("groupId").getAsInt());
    }
}
