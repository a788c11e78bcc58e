/*
 * Robolectric tests drive the screen that moves a group topic into a folder, and check toasts, the
 * screen's result intent and the topic's folderId on the stub backend. open() builds the screen's
 * intent from the first two backend folders (61 and 62), a topic 502 placed in a chosen folder,
 * and group 2001. The list has one extra row at position 0 ahead of the folders, which tap()
 * clicks through that row's own view; the folders follow from position 1. A topic whose folderId
 * is 0 matches that first row.
 */
package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.ApiServer;

public class MoveTopicToFolderActivityTest extends AppTestBase {

    private static <T> T bean(String json, Class<T> cls) {
        // Gson parses a String leniently, so the unquoted keys and single-quoted values in open()
        // are accepted.
        return ApiServer.GSON.fromJson(json, cls);
    }

    /** Topic 502 lies in folder 61 of group 2001; the list offers 61 and 62. */
    private MoveTopicToFolderActivity open(int folderId) {
        ArrayList<TopicFolder> folders = new ArrayList<>();
        // The first two folder records are turned into TopicFolder objects through their JSON, so
        // that they can go into the intent as parcelables.
        for (int i = 0; i < 2; i++) {
            folders.add(bean(server.list("topicFolders").get(i).toString(), TopicFolder.class));
        }
        Intent intent = new Intent(app, MoveTopicToFolderActivity.class)
                .putParcelableArrayListExtra("folder", folders)
                .putExtra("topic", bean("{id:502,folderId:" + folderId + "}", Topic.class))
                .putExtra("group", bean("{id:'2001',name:'数学学习小组01'}", Group.class));
        return Robolectric.buildActivity(MoveTopicToFolderActivity.class, intent).setup().get();
    }

    private static void tap(Activity a, int position) {
        ListView list = a.findViewById(R.id.listview);
        // Row 0 is clicked through a view the adapter builds for it, while the other rows go
        // through the list's item click with the position as both the position and the id.
        if (position == 0) {
            list.getAdapter().getView(0, null, list).performClick();
        } else {
            list.performItemClick(null, position, position);
        }
    }

    @Test
    public void choosingTheTopicsOwnFolderSaysItIsAlreadyThere() {
        // Folder 61 sits at position 1; picking it for a topic already in 61, or picking row 0 for
        // a topic with folderId 0, gives the same toast, and the stored folder stays 61.
        tap(open(61), 1);
        assertEquals("已在该目录下", ShadowToast.getTextOfLatestToast());
        tap(open(0), 0);
        assertEquals("已在该目录下", ShadowToast.getTextOfLatestToast());
        assertEquals(61, server.find("topics", "id", "502").get("folderId").getAsInt());
    }

    @Test
    public void movingToAnotherFolderMovesTheTopicOnTheBackend() {
        MoveTopicToFolderActivity a = open(61);
        // Position 2 is folder 62; after the move succeeds, the screen finishes with RESULT_OK,
        // and the result carries isNeedFush 0 and the moved topic under "needFulsh".
        tap(a, 2);
        idleUntil(a::isFinishing);
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        assertEquals(62, server.find("topics", "id", "502").get("folderId").getAsInt());
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(0, shadow.getResultIntent().getIntExtra("isNeedFush", -1));
        assertEquals(502, shadow.getResultIntent().<Topic>getParcelableExtra("needFulsh").getId());

        a = open(0);
        // Folder 62 is removed from the backend after the screen has opened, so the list still
        // offers it; the move then fails with a toast and the screen stays open.
        server.list("topicFolders").remove(1);
        tap(a, 2);
        idleUntil(() -> "文件夹不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!a.isFinishing());
    }

    @Test
    public void createdFolderIsMadeOnTheBackendAndListedFirst() {
        MoveTopicToFolderActivity a = open(61);
        a.findViewById(R.id.btnRight).performClick();
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicCreateFolderActivity.class.getName(), create.getComponent().getClassName());
        TopicCreateFolderActivity c = Robolectric.buildActivity(TopicCreateFolderActivity.class, create).setup().get();
        ((EditText) c.findViewById(R.id.et_name)).setText("课件");
        c.findViewById(R.id.btnRight).performClick();
        idleUntil(c::isFinishing);
        JsonObject made = server.find("topicFolders", "name", "课件");
        // The created folder is stored with circleId 2001, the id of the group passed in.
        assertEquals(2001, made.get("circleId").getAsInt());
        Intent result = shadowOf(c).getResultIntent();
        assertEquals(1, result.getIntExtra("folderType", 0));
        // The create screen's result is handed back by hand; the new folder then heads the folders
        // at position 1, and the list holds 3 folders besides row 0.
        shadowOf(a).receiveResult(create, Activity.RESULT_OK, result);
        ListView list = a.findViewById(R.id.listview);
        assertEquals("课件", ((TopicFolder) list.getItemAtPosition(1)).getName());
        assertEquals(3, list.getAdapter().getCount() - 1);
    }

    @Test
    public void backReturnsTheFolderList() {
        MoveTopicToFolderActivity a = open(61);
        // Going back returns isNeedFush 1 and the list of the 2 folders it was given.
        a.onBackPressed();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(1, result.getIntExtra("isNeedFush", 0));
        assertEquals(2, result.getParcelableArrayListExtra("folderList").size());
    }
}
