/*
 * Robolectric tests that open NoticeListActivity against the shared test server (`server`) and
 * check row order, paging, filters, swipe-menu actions, navigation and event-bus reactions. The
 * list loads during setup, so each test edits server data before calling open. `open` then waits
 * until rows exist. `items` renders the adapter rows after the headers as "f<id>" or "n<id>"
 * strings, and `position` and `item` map those strings back to adapter positions. `action` swipes
 * a row and taps one of its buttons. `copy` returns the server's own notice object for user 1001,
 * so edits to it change what later requests see.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.main.Model;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.event.FolderEvent;
import com.elnoren.mobile.notify.event.NoticeMoveEvent;
import com.elnoren.mobile.prefs.PrefsUtils;
import com.fanzhou.widget.SwipeListView;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class NoticeListFragmentTest extends AppTestBase {
    /**
     * The activity the helpers read views from; `open` replaces it, and the search test points it
     * at NoticeSearchActivity, which has the same list id.
     */
    private Activity a;

    /**
     * Records the type of each NoticeMoveEvent posted on the default bus; it is registered only
     * around the delete step, so only that step's event is counted.
     */
    public static class Events {
        final List<Integer> types = new ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(NoticeMoveEvent e) {
            types.add(e.getType());
        }
    }

    private Activity open(Intent intent) {
        // setClass rewrites the caller's intent, so callers pass an intent that carries only
        // extras; setup() runs create, start and resume.
        a = Robolectric.buildActivity(NoticeListActivity.class, intent.setClass(app, NoticeListActivity.class)).setup().get();
        // Rows arrive asynchronously from the server, so the activity is returned only once at
        // least one non-header row exists.
        idleUntil(() -> !items().isEmpty());
        return a;
    }

    private SwipeListView list() {
        return a.findViewById(R.id.listView);
    }

    /** The rows, as "f<id>" for folders and "n<id>" for notices. */
    private List<String> items() {
        List<String> items = new ArrayList<>();
        // Adapter positions include the header views, so counting starts at the header count and
        // every later item is treated as either a Folders or a NoticeInfo.
        for (int i = list().getHeaderViewsCount(); i < list().getAdapter().getCount(); i++) {
            Object o = list().getAdapter().getItem(i);
            items.add(o instanceof Folders ? "f" + ((Folders) o).getId() : "n" + ((NoticeInfo) o).getId());
        }
        return items;
    }

    /** The list position of the row, headers counted. */
    private int position(String item) {
        // indexOf gives -1 for a missing row, so a missing item maps to the last header position
        // instead of failing here.
        return list().getHeaderViewsCount() + items().indexOf(item);
    }

    private Object item(String item) {
        return list().getAdapter().getItem(position(item));
    }

    /** Swipes the row open and taps its action. */
    private void action(String item, int button) {
        int position = position(item);
        // A one-element array lets the lambda hand the found row view back out.
        View[] rows = new View[1];
        // the list lays the row out on a later frame
        idleUntil(() -> {
            // The selection is re-requested on every pass and 20 ms are idled, so the list can lay
            // out a frame before the child is looked up. Child indices start at the first visible
            // position.
            list().setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            rows[0] = list().getChildAt(position - list().getFirstVisiblePosition());
            return rows[0] != null;
        });
        View row = rows[0];
        float y = row.getTop() + row.getHeight() / 2f;
        // Down at x=200, move and up at x=50: a 150 px leftward drag through the row's vertical
        // centre, which exposes the swipe buttons before one is clicked.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}}) {
            // obtain takes downTime, eventTime, action, x, y and metaState; both times are zero
            // because only the coordinates matter here.
            list().dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
        }
        row.findViewById(button).performClick();
    }

    private JsonObject copy(int id) {
        for (com.google.gson.JsonElement e : server.list("notices")) {
            JsonObject n = e.getAsJsonObject();
            // Only user 1001's notice with that id matches. Once it is gone, null is returned,
            // which the delete check relies on.
            if (n.get("id").getAsInt() == id && n.get("uid").getAsString().equals("1001")) {
                return n;
            }
        }
        return null;
    }

    private Intent next() {
        // Each call removes the intent it returns, so successive calls see successive launches;
        // null means nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void listsFoldersPinnedThenNewestNoticesAndPagesOnScroll() {
        // Pins n501 before the first load so it must appear right after the folders.
        copy(501).addProperty("top", 1);
        // Adds twelve clones of n502 with ids 600 to 611 and identical insert times, which makes
        // the notice count exceed one page.
        for (int i = 0; i < 12; i++) {
            JsonObject n = copy(502).deepCopy();
            n.addProperty("id", 600 + i);
            n.addProperty("insertTime", 1700000000000L);
            server.list("notices").add(n);
        }
        open(new Intent());
        // Folders come first, then the pinned n501, then the other notices. The first page ends at
        // n607, and the clones tie on time and appear by descending id.
        assertEquals("[f1, f2, n501, n505, n903, n902, n502, n901, n611, n610, n609, n608, n607]", items().toString());
        View header = list().getChildAt(0);
        // Child 0 is the list header, and its red dot must be showing.
        assertEquals(View.VISIBLE, header.findViewById(R.id.vRedDot).getVisibility());
        scrollToEnd();
        // The 18 notices and 2 folders give 20 rows once the second page is in.
        idleUntil(() -> items().size() == 20);
        // A further scroll must add nothing once everything is loaded, and n600, the lowest clone
        // id, stays last.
        scrollToEnd();
        assertEquals(20, items().size());
        assertEquals("n600", items().get(19));
    }

    /** Scrolls to the end and gives a page half a second to come. */
    private void scrollToEnd() {
        list().setSelection(list().getCount() - 1);
        // Waits on the wall clock rather than a condition, because when no page comes there is no
        // change to wait for.
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void pinnedNoticesShowOnceWhenNoOtherNoticeIsLeft() {
        // Marks every notice as pinned.
        for (com.google.gson.JsonElement e : server.list("notices")) {
            e.getAsJsonObject().addProperty("top", 1);
        }
        open(new Intent());
        scrollToEnd();
        // After scrolling for more, each pinned notice must appear exactly once, with no repeats
        // from the paging.
        assertEquals("[f1, f2, n505, n903, n902, n502, n901, n501]", items().toString());
    }

    @Test
    public void titleFilterShowsEachKindWithItsEmptyText() {
        open(new Intent());
        TextView title = a.findViewById(R.id.tvTitle);
        title.performClick();
        // The title opens a popup whose children are the filter kinds. Child 3 narrows the list to
        // n903 and sets the title.
        ViewGroup popup = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        popup.getChildAt(3).performClick();
        idleUntil(() -> items().equals(java.util.Arrays.asList("n903")));
        assertEquals("审批", title.getText().toString());
        // signIn(1) switches account, so the next filter (child 2) loads no rows and the empty-tip
        // text is shown instead.
        signIn(1);
        title.performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(2).performClick();
        TextView tip = a.findViewById(R.id.tvEmptyTip);
        idleUntil(() -> "暂无已收信件".equals(tip.getText().toString()));
    }

    @Test
    public void noticeActionsFromTheSwipeMenu() {
        open(new Intent());
        // Pinning n502 moves it to index 2, just after the two folders, and sets top=1 on the
        // server; a second tap unpins it back to index 5.
        action("n502", R.id.btnTop);
        idleUntil(() -> items().indexOf("n502") == 2);
        assertEquals(1, copy(502).get("top").getAsInt());
        action("n502", R.id.btnTop);
        idleUntil(() -> copy(502).get("top").getAsInt() == 0 && items().indexOf("n502") == 5);
        // Recall and delete both need confirm() before their requests go out; recall leaves the
        // row in place with status 1.
        action("n505", R.id.btnRecall);
        confirm();
        idleUntil(() -> ((NoticeInfo) item("n505")).getStatus() == 1);
        // Registering only around the delete ensures the recorded "[1]" is the delete's move
        // event.
        Events subscriber = new Events();
        EventBus.getDefault().register(subscriber);
        action("n501", R.id.btnDelete);
        confirm();
        idleUntil(() -> !items().contains("n501"));
        EventBus.getDefault().unregister(subscriber);
        assertNull(copy(501));
        assertEquals("[1]", subscriber.types.toString());
        // Deleting must also broadcast the unread-count update, and it is the first broadcast sent
        // in this test.
        assertEquals("com.elnoren.mobile.updateUnreadMsg", shadowOf(app).getBroadcastIntents().get(0).getAction());

        action("n502", R.id.btnMove);
        Intent move = shadowOf(a).getNextStartedActivityForResult().intent;
        // The move picker is started for a result and receives the notice as the "noticeInfo"
        // parcelable.
        assertEquals(502, move.<NoticeInfo>getParcelableExtra("noticeInfo").getId());
        Folders folder = new Folders();
        folder.setId(2);
        folder.setNoticeCount(1);
        // The reply names folder 2 with a count of 1, yet f2 must then show 2 and the notice row
        // must be gone, without any reload.
        shadowOf(a).receiveResult(move, Activity.RESULT_OK, new Intent().putExtra("noticeInfo", (NoticeInfo) item("n502")).putExtra("folder", folder).putExtra("folderId", 2));
        assertTrue(!items().contains("n502"));
        assertEquals(2, ((Folders) item("f2")).getNoticeCount());
    }

    @Test
    public void folderActionsFromTheSwipeMenu() {
        // Seeds an unread count of 5 under key "3"; deleting f1 must lower it to 4 through
        // ChatManager.
        app.getSharedPreferences("unread_count", 0).edit().putInt("3", 5).commit();
        open(new Intent());
        // Pinning f2 puts it at index 0. Unpinning f1 writes top=0 to the server and leaves f1 at
        // index 1, after the pinned f2.
        action("f2", R.id.btnTop);
        idleUntil(() -> items().indexOf("f2") == 0);
        action("f1", R.id.btnTop);
        idleUntil(() -> server.find("folders", "id", "1").get("top").getAsInt() == 0 && items().indexOf("f1") == 1);
        action("f1", R.id.btnEdit);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        // The editor receives the folder as "noticeFolder" and returns it renamed under "folders";
        // the row name changes without a reload.
        Folders renamed = edit.getParcelableExtra("noticeFolder");
        renamed.setFolderName("期末");
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("folders", renamed));
        assertEquals("期末", ((Folders) item("f1")).getFolderName());
        action("f1", R.id.btnDelete);
        confirm();
        idleUntil(() -> !items().contains("f1"));
        assertNull(server.find("folders", "id", "1"));
        assertEquals(4, new ChatManager(a).getUnreadCount(3));
    }

    @Test
    public void menuCreatesFolderAndOpensBatchEditWhichReloads() {
        open(new Intent());
        // Menu child 0 launches NoticeListFolderActivity; the returned folder 9 is inserted
        // between f1 and f2.
        a.findViewById(R.id.btnRight).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.getChildAt(0).performClick();
        Intent create = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(NoticeListFolderActivity.class.getName(), create.getComponent().getClassName());
        Folders created = new Folders();
        created.setId(9);
        shadowOf(a).receiveResult(create, Activity.RESULT_OK, new Intent().putExtra("folders", created));
        assertEquals("[f1, f9, f2]", items().subList(0, 3).toString());

        // A long press starts batch editing with all nine rows: three folders, including the local
        // f9, and six notices.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, position("n501"), 0);
        Intent batch = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(NoticeFolderBatchEditingActivity.class.getName(), batch.getComponent().getClassName());
        assertEquals(9, batch.getParcelableArrayListExtra("mListData").size());
        server.list("notices").remove(copy(501));
        // With n501 removed on the server and "isRefreshed" set to 2, an OK result reloads the
        // list. The reload yields 7 rows (two server folders and five notices), because f9 exists
        // only locally.
        PrefsUtils.putInt(a, "isRefreshed", 2);
        shadowOf(a).receiveResult(batch, Activity.RESULT_OK, null);
        idleUntil(() -> items().size() == 7 && !items().contains("n501"));
    }

    @Test
    public void rowsHeaderSearchAndAddOpenTheirScreens() {
        // With sourceType 3, tapping n502 must start no activity.
        copy(502).addProperty("sourceType", 3);
        open(new Intent());
        list().performItemClick(null, position("n502"), 0);
        assertNull(next());
        list().performItemClick(null, position("n903"), 0);
        assertEquals(ApprovalBodyActivity.class.getName(), next().getComponent().getClassName());
        list().performItemClick(null, position("f2"), 0);
        assertEquals(2, next().getIntExtra("folderId", 0));
        // Child 0 is the header row, which opens NoticeEmitListActivity.
        list().getChildAt(0).performClick();
        assertEquals(NoticeEmitListActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.btnAdd).performClick();
        assertEquals(2, next().getIntExtra("from", 0));
        a.findViewById(R.id.searchBar).performClick();
        Intent search = next();
        assertEquals(NoticeSearchActivity.class.getName(), search.getComponent().getClassName());

        // The search screen is built from the captured intent and shows rows before any query;
        // searching then narrows the list to n902 and n501.
        a = Robolectric.buildActivity(NoticeSearchActivity.class, search).setup().get();
        idleUntil(() -> !items().isEmpty());
        ((TextView) a.findViewById(R.id.etSearch)).setText("班会");
        a.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> items().equals(java.util.Arrays.asList("n902", "n501")));
    }

    @Test
    public void courseModeListsTheCourseNotices() {
        // A clone of n502 tagged with course c1; course mode must list only it, hide the add and
        // menu buttons and show the fixed title.
        JsonObject n = copy(502).deepCopy();
        n.addProperty("id", 700);
        n.addProperty("courseId", "c1");
        server.list("notices").add(n);
        open(new Intent().putExtra("courseId", "c1").putExtra("courseName", "高数"));
        assertEquals("[n700]", items().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btnAdd).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnRight).getVisibility());
        assertEquals("已收通知", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void eventsChangeTheListAndSwipeBackCloses() {
        open(new Intent());
        // Builds the event's notice from the server JSON. Type 2 marks it read, type 3 moves it to
        // the end and type 1 removes it; each change is visible without idling.
        NoticeInfo n501 = com.fanzhou.common.GsonHelper.getGson().fromJson(copy(501), NoticeInfo.class);
        EventBus.getDefault().post(new NoticeMoveEvent(n501, 2));
        assertEquals(1, ((NoticeInfo) item("n501")).getIsread());
        EventBus.getDefault().post(new NoticeMoveEvent(n501, 3));
        assertEquals("n501", items().get(items().size() - 1));
        EventBus.getDefault().post(new NoticeMoveEvent(n501, 1));
        assertTrue(!items().contains("n501"));
        // A refresh event for 903 marks that notice as processed.
        EventBus.getDefault().post(new com.elnoren.mobile.notify.event.NoticeRefreshEvent(903));
        assertEquals(1, ((NoticeInfo) item("n903")).getIsProcess());
        Folders folder = new Folders();
        folder.setId(8);
        // A folder event inserts f8 at index 1, and the list's count must still equal its
        // adapter's count.
        EventBus.getDefault().post(new FolderEvent(folder));
        assertEquals("f8", items().get(1));
        assertEquals(list().getAdapter().getCount(), list().getCount());
        // A GoToTopEvent with 4 finishes the activity.
        EventBus.getDefault().post(new Model.GoToTopEvent(4));
        assertTrue(a.isFinishing());

        open(new Intent());
        // A rightward drag from the left edge (x 5 to 400) on the main container's first child
        // closes the screen.
        View root = ((ViewGroup) a.findViewById(R.id.fra_main)).getChildAt(0);
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 400}}) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 300, 0));
        }
        assertTrue(a.isFinishing());
    }
}
