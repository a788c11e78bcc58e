/*
 * Tests the sent-notice screens: NoticeEmitListActivity, showing all sent notices or one folder's,
 * plus NoticeEmitSearchActivity and NoticeOtherReadersSearchActivity. open() points each intent at
 * the screen class before building it. search() types a keyword and presses the search button.
 * Results are read from the adapter behind R.id.listView.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeReader;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoticeEmitTest extends AppTestBase {

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    private static int rows(Activity a) {
        return list(a).getAdapter().getCount();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    private static void search(Activity a, String keyword) {
        ((EditText) a.findViewById(R.id.etSearch)).setText(keyword);
        a.findViewById(R.id.btnSearch).performClick();
    }

    @Test
    public void sentNoticesNewestFirstPagedOnScrollAndOpened() {
        // Adds 25 notices sent by user "1001" with insertTime rising with i. "通知24" is therefore
        // the newest and must come first.
        for (int i = 0; i < 25; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("id", 1000 + i);
            n.addProperty("title", "通知" + i);
            n.addProperty("uid", "1001");
            n.addProperty("send_sign", 1);
            n.addProperty("insertTime", 1766000000000L + i);
            server.list("notices").add(n);
        }
        Activity a = open(NoticeEmitListActivity.class, new Intent());
        // The first page holds 20 rows. Selecting row 19 reaches the list end and loads the rest:
        // the other 5 added notices plus the 3 already on the server make 28, with 901 last.
        idleUntil(() -> rows(a) == 20);
        assertEquals("通知24", ((NoticeInfo) list(a).getItemAtPosition(0)).getTitle());
        list(a).setSelection(19);
        idleUntil(() -> rows(a) == 28);
        assertEquals(901, ((NoticeInfo) list(a).getItemAtPosition(27)).getId());

        // Clicking the last row starts NoticeBodyActivity with notice 901 as its "noticeInfo"
        // extra.
        list(a).performItemClick(null, 27, 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(NoticeBodyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(901, started.<NoticeInfo>getParcelableExtra("noticeInfo").getId());
    }

    @Test
    public void folderListsItsNoticesUnderItsName() {
        // Given folderId 2, the screen lists only that folder's notice, 904, and shows folderName
        // as its title.
        Activity a = open(NoticeEmitListActivity.class, new Intent().putExtra("folderId", 2).putExtra("folderName", "班级事务"));
        idleUntil(() -> rows(a) == 1);
        assertEquals("班级事务", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(904, ((NoticeInfo) list(a).getItemAtPosition(0)).getId());
    }

    @Test
    public void failedLoadShowsReloadWhichRetries() throws Exception {
        // Removing the first user makes the load fail, which shows the reload view. After
        // server.reset(), tapping reload retries, lists the three sent notices and hides the view.
        server.list("users").remove(0);
        Activity a = open(NoticeEmitListActivity.class, new Intent());
        View reload = a.findViewById(R.id.reloadView);
        idleUntil(() -> reload.getVisibility() == View.VISIBLE);
        server.reset();
        reload.performClick();
        idleUntil(() -> rows(a) == 3);
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void sentNoticesAreSearchedByTitleOrContent() {
        Activity a = open(NoticeEmitSearchActivity.class, new Intent());
        assertEquals(View.GONE, a.findViewById(R.id.tvFilter).getVisibility());
        // A blank keyword starts nothing: after the looper is fully idled, the loading view is
        // still hidden.
        search(a, " ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
        // "安排" matches two notices, with 901 second. "下午" narrows the list to 902 alone, since a
        // search replaces the earlier results.
        search(a, "安排");
        idleUntil(() -> rows(a) == 2);
        assertEquals(901, ((NoticeInfo) list(a).getItemAtPosition(1)).getId());
        search(a, "下午");
        idleUntil(() -> rows(a) == 1 && ((NoticeInfo) list(a).getItemAtPosition(0)).getId() == 902);
    }

    @Test
    public void readersAreSearchedByNameWithReadState() {
        // The readers search shows the filter view, which the notice search keeps hidden. "张"
        // matches two readers: "张三", who has read the notice, and one who has not.
        Activity a = open(NoticeOtherReadersSearchActivity.class, new Intent().putExtra("noticeId", 901));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvFilter).getVisibility());
        search(a, "张");
        idleUntil(() -> rows(a) == 2);
        NoticeReader first = (NoticeReader) list(a).getItemAtPosition(0);
        assertEquals("张三", first.getName());
        assertEquals(1, first.getIsread());
        assertEquals(0, ((NoticeReader) list(a).getItemAtPosition(1)).getIsread());
    }
}
