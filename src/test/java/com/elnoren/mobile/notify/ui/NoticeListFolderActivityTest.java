/*
 * Tests NoticeListFolderActivity, the form that creates a folder or renames the Folders given as
 * "noticeFolder". save() builds the screen, types a name and presses the right title button. The
 * result intent returns the saved Folders under "folders".
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.Folders;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NoticeListFolderActivityTest extends AppTestBase {

    private NoticeListFolderActivity save(Intent intent, String name) {
        NoticeListFolderActivity a = Robolectric.buildActivity(NoticeListFolderActivity.class, intent).setup().get();
        a.<EditText>findViewById(R.id.etFolderName).setText(name);
        a.findViewById(R.id.btnRight).performClick();
        return a;
    }

    @Test
    public void createsFolderAndRefusesEmptyName() {
        // A whitespace-only name is refused with a toast, and the screen stays open.
        NoticeListFolderActivity a = save(new Intent(), "  ");
        assertEquals("请输入文件夹名称", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.<EditText>findViewById(R.id.etFolderName).setText("周报");
        a.findViewById(R.id.btnRight).performClick();
        idleUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Folders folder = shadowOf(a).getResultIntent().getParcelableExtra("folders");
        assertEquals("周报", folder.getFolderName());
        // The server record, found by the returned uuid, stores 51001 as its creator.
        assertEquals(51001, server.find("folders", "uuid", folder.getUuid()).get("createrPuid").getAsInt());
    }

    @Test
    public void recreatedScreenHoldsOneForm() {
        ActivityController<NoticeListFolderActivity> screen = Robolectric.buildActivity(NoticeListFolderActivity.class).setup();
        // After recreation the restored form must stay the only fragment, with no second one added
        // on top.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void renamesGivenFolder() {
        Folders folder = bean("folders", 2, Folders.class);
        NoticeListFolderActivity a = save(new Intent().putExtra("noticeFolder", folder), "班务");
        idleUntil(a::isFinishing);
        Folders saved = shadowOf(a).getResultIntent().getParcelableExtra("folders");
        assertEquals(2, saved.getId());
        // The rename keeps id 2 and changes the server's name, and the folder count stays 3, so no
        // folder was created.
        assertEquals("班务", server.find("folders", "id", "2").get("folderName").getAsString());
        assertEquals(3, server.list("folders").size());
    }
}
