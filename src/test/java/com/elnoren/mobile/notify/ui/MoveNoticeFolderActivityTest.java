/*
 * Tests MoveNoticeFolderActivity, which lists a root row followed by the user's folders and moves
 * notices into the tapped one. A single notice arrives as a "noticeInfo" parcelable; several
 * arrive as a comma-separated "noticeId" string with a count, an "eum" flag and their shared
 * folder. The test registers itself on the default EventBus between @Before and @After, so
 * NoticeMoveEvent and FolderEvent posts collect in events in posting order. Unregistering keeps a
 * finished test from receiving later tests' posts. Each move is checked against the server's
 * notice rows, the activity result and the posted events.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.event.FolderEvent;
import com.elnoren.mobile.notify.event.NoticeMoveEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MoveNoticeFolderActivityTest extends AppTestBase {
    /**
     * Filled by the two subscriber methods in posting order, so index 0 is the first event the
     * screen posted.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void listen() throws Exception {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMove(NoticeMoveEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onFolder(FolderEvent event) {
        events.add(event);
    }

    /**
     * Takes notice id from the base class's "notices" data as a NoticeInfo, the form the screen
     * receives it in.
     */
    private NoticeInfo notice(int id) {
        return bean("notices", id, NoticeInfo.class);
    }

    /**
     * Reads the folder a notice currently sits in on the server; 0 is the root, as the
     * move-to-root test shows.
     */
    private int folderOf(int noticeId) {
        return server.find("notices", "id", "" + noticeId).get("folderId").getAsInt();
    }

    /**
     * Row counts include the root row, so 3 means root plus two folders; waiting for that count
     * makes each test start after the folder load has finished.
     */
    private MoveNoticeFolderActivity open(Intent intent, int rows) {
        MoveNoticeFolderActivity a = Robolectric.buildActivity(MoveNoticeFolderActivity.class, intent).setup().get();
        idleUntil(() -> list(a).getAdapter().getCount() == rows);
        return a;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    /** Taps the list's row (0 is the root row), through the row's own click listener. */
    private static void tap(Activity a, int row) {
        ListView list = list(a);
        list.getAdapter().getView(row, null, list).performClick();
    }

    @Test
    public void movesOneNoticeIntoFolder() {
        MoveNoticeFolderActivity a = open(new Intent().putExtra("noticeInfo", notice(501)), 3);
        // Notice 501 starts in the root, so tapping row 0 is refused with a toast and the screen
        // stays open.
        tap(a, 0);
        assertEquals("同一目录下不能移动", ShadowToast.getTextOfLatestToast());
        // Row 1 is folder 1; the move completes asynchronously and the screen finishes itself
        // afterwards, so wait for isFinishing.
        tap(a, 1);
        idleUntil(a::isFinishing);
        assertEquals(1, folderOf(501));
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Folders folder = result.getParcelableExtra("folder");
        // the count before the move, the unread count after it, as NoticeListFragment reads them
        assertEquals(2, folder.getNoticeCount());
        assertEquals(2, folder.getNoReadCount());
        // A single-notice move returns "eum" as 1. The first event names target folder 1 and old
        // folder 0, the root.
        assertEquals(1, result.getIntExtra("eum", 0));
        NoticeMoveEvent event = (NoticeMoveEvent) events.get(0);
        assertEquals(1, event.getFolder().getId());
        assertEquals(0, event.getOldFolderId());
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void movesSeveralNoticesToRootAndRefusesTheirOwnFolder() {
        // Both notices sit in folder 1 and travel together as "503,504" with a count of 2.
        Intent intent = new Intent().putExtra("noticeId", "503,504").putExtra("moveNoticeNumber", 2)
                .putExtra("eum", 1).putExtra("folderId", 1);
        MoveNoticeFolderActivity a = open(intent, 3);
        // Tapping the folder they already share is refused, and 503 stays put.
        tap(a, 1);
        assertEquals("同一目录下不能移动", ShadowToast.getTextOfLatestToast());
        assertEquals(1, folderOf(503));
        tap(a, 0);
        idleUntil(a::isFinishing);
        assertEquals(0, folderOf(503));
        assertEquals(0, folderOf(504));
        // The result carries the source folder id, 1. A move to the root posts an event with no
        // folder and type 4.
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("folderId", 0));
        NoticeMoveEvent event = (NoticeMoveEvent) events.get(0);
        assertNull(event.getFolder());
        assertEquals(4, event.getType());
    }

    @Test
    public void createdFolderAppearsAndIsPosted() {
        MoveNoticeFolderActivity a = open(new Intent().putExtra("noticeInfo", notice(501)), 3);
        // The create icon starts NoticeListFolderActivity; the lambda fills in the name and saves
        // on that started screen, and its intent comes back for checking.
        a.findViewById(R.id.ivCreateFolder).performClick();
        Intent started = finishNext(a, create -> {
            create.<EditText>findViewById(R.id.etFolderName).setText("新文件夹");
            create.findViewById(R.id.btnRight).performClick();
        });
        assertEquals(NoticeListFolderActivity.class.getName(), started.getComponent().getClassName());
        // When the created folder returns, the list grows from 3 to 4 rows and a FolderEvent
        // carrying the new name is posted.
        idleUntil(() -> list(a).getAdapter().getCount() == 4);
        assertEquals("新文件夹", ((FolderEvent) events.get(0)).getFolder().getFolderName());
    }

    @Test
    public void failuresSayWhyAndFastTapsSendNothing() {
        MoveNoticeFolderActivity a = open(new Intent().putExtra("noticeInfo", notice(501)), 3);
        // Removing folder 1's record makes the move fail with the server's message. Row 2 is
        // tapped again before that request ends. Had that tap been sent, 501 would have landed in
        // an existing folder, so folderOf staying 0 shows it was dropped.
        server.list("folders").remove(0);
        tap(a, 1);
        tap(a, 2);
        idleUntil(() -> "文件夹不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, folderOf(501));
        // Clearing the "login" preferences signs the user out, so the next tap is refused with a
        // toast instead of sending a request.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
        tap(a, 2);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        // With no active network the tap is refused with a network toast. None of the three
        // failures finishes the screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(a, 2);
        assertEquals("网络连接不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // a reload that fails empties the list, and the list is told
        connect(null, null);
        signIn(0);
        // With the user record removed, the reload that follows the create screen's RESULT_OK
        // fails, and the list drops to the root row alone.
        server.list("users").remove(0);
        a.findViewById(R.id.ivCreateFolder).performClick();
        // receiveResult hands the create screen's intent back as if that screen finished with
        // RESULT_OK, without running it.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idleUntil(() -> list(a).getCount() == 1);
    }
}
