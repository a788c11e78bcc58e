package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.widget.NoticeFolderItemView;
import com.elnoren.mobile.notify.widget.NoticeItemView;
import com.fanzhou.widget.SwipeListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests NoticeListAdapter2 inside a SwipeListView in swipe mode, showing folder 1 followed by
 * notices 505 and 501. Listener implements both row listener interfaces and records each callback
 * as "method id" in calls. One string comparison then checks which buttons reached which callbacks
 * and in what order. swipe() sends a raw down, move and up gesture across the middle of a row and
 * returns that row's swipe menu so its visibility can be checked.
 */
public class NoticeListAdapter2Test extends AppTestBase {
    private final List<String> calls = new ArrayList<>();
    private SwipeListView list;

    /** Records each row action as "method id". */
    private class Listener implements NoticeItemView.DeleteItemListener, NoticeFolderItemView.FolderItemListener {
        public void confirmRecall(NoticeInfo n) { calls.add("confirmRecall " + n.getId()); }
        public void topNotice(NoticeInfo n) { calls.add("topNotice " + n.getId()); }
        public void cancelTopNotice(NoticeInfo n) { calls.add("cancelTopNotice " + n.getId()); }
        public void moveNoticeToFolder(NoticeInfo n) { calls.add("moveNoticeToFolder " + n.getId()); }
        public void confirmDeleteNotice(NoticeInfo n) { calls.add("confirmDeleteNotice " + n.getId()); }
        public void hideFolder(Folders f) { calls.add("hideFolder " + f.getId()); }
        public void topFolder(Folders f) { calls.add("topFolder " + f.getId()); }
        public void editFolder(Folders f) { calls.add("editFolder " + f.getId()); }
        public void confirmDeleteFolder(Folders f) { calls.add("confirmDeleteFolder " + f.getId()); }
        public void onFolderClick(Folders f) { calls.add("onFolderClick " + f.getId()); }
    }

    private NoticeListAdapter2 show(boolean choiceModel) {
        // The folder's counts are set here, so its row shows "2条" regardless of the folder data.
        Folders folder = bean("folders", 1, Folders.class);
        folder.setNoticeCount(2);
        folder.setNoReadCount(1);
        List<Parcelable> rows = new ArrayList<>();
        rows.add(folder);
        rows.add(bean("notices", 505, NoticeInfo.class));
        rows.add(bean("notices", 501, NoticeInfo.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeListView(activity);
        list.setSwipeMode(SwipeListView.MODE_SWIPE);
        NoticeListAdapter2 adapter = new NoticeListAdapter2(activity, rows);
        adapter.setChoiceModel(choiceModel);
        Listener listener = new Listener();
        adapter.setDeleteItemListener(listener);
        adapter.setFolderItemListener(listener);
        list.setAdapter(adapter);
        // Setting the list as content and idling lays the rows out, so getChildAt(0..2) returns
        // the three row views.
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    private View swipe(int row, float dx) {
        View v = list.getChildAt(row);
        // The gesture runs at the row's vertical middle from x 200; a negative dx swipes left,
        // which opens menus.
        float y = v.getTop() + v.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200 + dx, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200 + dx, y, 0));
        return v.findViewById(R.id.swipeMenu);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheirStateAndSwipeMenusCallTheListener() {
        show(false);
        assertEquals("考试", text(list.getChildAt(0), R.id.tvName));
        assertEquals("2条", text(list.getChildAt(0), R.id.tvCount));
        assertEquals("已读 1/2", text(list.getChildAt(1), R.id.tvState));
        assertEquals("未读", text(list.getChildAt(2), R.id.tvState));
        // A left swipe on notice 505 opens its menu. Its top, recall, move and delete buttons are
        // then clicked in that order.
        View menu = swipe(1, -150);
        assertEquals(View.VISIBLE, menu.getVisibility());
        for (int id : new int[] {R.id.btnTop, R.id.btnRecall, R.id.btnMove, R.id.btnDelete}) {
            menu.findViewById(id).performClick();
        }
        // Notice 501's row hides its recall button.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.btnRecall).getVisibility());
        // Opening the folder's menu closes the notice's menu. Its top button reaches hideFolder,
        // not topFolder, as the recorded calls show.
        View folderMenu = swipe(0, -150);
        assertEquals(View.GONE, menu.getVisibility());
        for (int id : new int[] {R.id.btnTop, R.id.btnEdit, R.id.btnDelete}) {
            folderMenu.findViewById(id).performClick();
        }
        assertEquals("[topNotice 505, confirmRecall 505, moveNoticeToFolder 505, confirmDeleteNotice 505, "
                + "hideFolder 1, editFolder 1, confirmDeleteFolder 1]", calls.toString());
        // closeSwipeItem hides the open menu. A right swipe opens nothing, and once swipe is
        // disabled neither does a left swipe.
        list.closeSwipeItem();
        assertEquals(View.GONE, folderMenu.getVisibility());
        assertEquals(View.GONE, swipe(2, 150).getVisibility());
        list.setSwipeEnabled(false);
        assertEquals(View.GONE, swipe(2, -150).getVisibility());
    }

    @Test
    public void choiceModeChecksTheSelectionById() {
        NoticeListAdapter2 adapter = show(true);
        // A separate bean for notice 501 is added to the selection, and row 2 shows checked, so
        // selection is matched by id.
        adapter.getNotices().add(bean("notices", 501, NoticeInfo.class));
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // In choice mode folder rows show checkboxes too, and a left swipe opens no menu.
        assertEquals(View.VISIBLE, ((NoticeFolderItemView) list.getChildAt(0)).checkBox.getVisibility());
        assertTrue(((NoticeItemView) list.getChildAt(2)).checkBox.isChecked());
        assertEquals(false, ((NoticeItemView) list.getChildAt(1)).checkBox.isChecked());
        assertEquals(View.GONE, swipe(2, -150).getVisibility());
    }
}
