/*
 * Tests NoticeFolderBatchEditingActivity, which receives a mixed list of Folders and NoticeInfo
 * parcelables under "mListData". Rows are toggled by item clicks, and the move and delete buttons
 * act on the checked rows. open() stores the screen's list in the list field that tap() uses, so
 * each test must call open() first. The "isRefreshed" preference is checked to stay 1 after an
 * empty delete and to reach 2 after a change.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ListView;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.prefs.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class NoticeFolderBatchEditingActivityTest extends AppTestBase {
    /**
     * Set by open(); rows are 0 and 1 for folders 1 and 2, then 2, 3 and 4 for notices 501, 502
     * and 505.
     */
    private ListView list;

    /** Opens batch edit on folders 1 and 2 and notices 501, 502 and 505, as the notice list hands them. */
    private NoticeFolderBatchEditingActivity open() {
        ArrayList<Parcelable> rows = new ArrayList<>();
        rows.add(bean("folders", 1, Folders.class));
        rows.add(bean("folders", 2, Folders.class));
        for (int id : new int[] {501, 502, 505}) {
            rows.add(bean("notices", id, NoticeInfo.class));
        }
        NoticeFolderBatchEditingActivity a = Robolectric.buildActivity(NoticeFolderBatchEditingActivity.class,
                new Intent().putParcelableArrayListExtra("mListData", rows)).setup().get();
        list = a.findViewById(R.id.lvRows);
        return a;
    }

    private void tap(int row) {
        list.performItemClick(null, row, row);
    }

    @Test
    public void movesCheckedNoticesIntoFolder() throws Exception {
        NoticeFolderBatchEditingActivity a = open();
        // Row 4, notice 505, is tapped twice and ends unchecked, so only 501 and 502 are moved.
        tap(2);
        tap(3);
        tap(4);
        tap(4);
        a.findViewById(R.id.btnBatchMove).performClick();
        // The move screen lists the root plus folders 1 and 2, so row 2 is folder 2.
        Intent move = finishNext(a, m -> {
            ListView folders = m.findViewById(R.id.listView);
            idleUntil(() -> folders.getAdapter().getCount() == 3);
            folders.getAdapter().getView(2, null, folders).performClick();
        });
        // The move intent carries "501,502" with count 2 and eum 1, and 502 lands in folder 2 on
        // the server.
        assertEquals("501,502", move.getStringExtra("noticeId"));
        assertEquals(2, move.getIntExtra("moveNoticeNumber", 0));
        assertEquals(1, move.getIntExtra("eum", 0));
        assertEquals(2, server.find("notices", "id", "502").get("folderId").getAsInt());
        // The moved notices leave the batch list, leaving 3 rows, and folder 2's row count grows
        // to 3. Finishing after the change returns RESULT_OK.
        assertEquals(3, list.getCount());
        assertEquals(3, ((Folders) list.getItemAtPosition(1)).getNoticeCount());
        assertEquals(2, PrefsUtils.getInt(a, "isRefreshed", 0));
        a.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void deletesCheckedNoticesAndFolders() {
        NoticeFolderBatchEditingActivity a = open();
        a.findViewById(R.id.btnBatchDelete).performClick();
        // With nothing checked, delete only toasts and isRefreshed stays 1.
        assertEquals("请选择要删除的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PrefsUtils.getInt(a, "isRefreshed", 0));
        // Checks folder 1 and notice 505. Notice 503 was never a row, yet deleting folder 1 also
        // removes it from the server.
        tap(0);
        tap(4);
        a.findViewById(R.id.btnBatchDelete).performClick();
        idleUntil(() -> list.getCount() == 3);
        assertNull(server.find("folders", "id", "1"));
        assertNull(server.find("notices", "id", "503"));
        assertEquals(14, server.list("notices").size());
        assertEquals(2, PrefsUtils.getInt(a, "isRefreshed", 0));
    }
}
