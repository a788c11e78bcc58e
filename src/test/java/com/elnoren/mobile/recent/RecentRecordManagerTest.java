/*
 * Tests the recent-visit store behind the RecentRecordManager singleton. Records are kept per
 * signed-in user and read back newest first through loadRecentResources. Writes finish on
 * background work that ends by notifying ResourceRefresher, so `await` registers a listener, runs
 * the call and idles until that notification arrives. `insertResource` and `insertLog` write
 * database rows directly to set up states that the public calls can't reach quickly.
 */
package com.elnoren.mobile.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceRefresher;
import com.elnoren.mobile.resource.dao.ResourceDbHelper;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.fanzhou.common.GsonHelper;
import com.fanzhou.task.TaskListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class RecentRecordManagerTest extends AppTestBase {
    /**
     * Catalog id given to every course record made by `course`; the other ids in the
     * default-course test mark rows that must not become course records.
     */
    private static final String COURSE = "100000002";
    private final RecentRecordManager manager = RecentRecordManager.getInstance();

    @Test
    public void visitsAreStoredOnceAndARepeatMovesToTheFront() {
        // Course, group and download visits share one list, newest first, and load(2) keeps only
        // the two newest.
        await(() -> manager.addResourceRecord(app, course("c1", null, 0)));
        Group group = new Group();
        group.setId("7");
        await(() -> manager.addGroupRecord(app, group));
        DownloadTask task = new DownloadTask();
        // The download's content JSON carries the catalog, key and course body, which come back
        // parsed as a Clazz with its name.
        task.setContent("{\"cataid\":\"100000002\",\"key\":\"c2\",\"content\":{\"id\":\"c2\",\"name\":\"化学\"}}");
        await(() -> manager.addDownloadRecord(app, task));
        assertEquals("c2 7 c1", keys(load(10)));
        assertEquals("c2 7", keys(load(2)));
        assertEquals("化学", ((Clazz) load(10).get(0).getContents()).name);

        // A repeat visit moves c1 to the front and raises its record count to 2 instead of adding
        // a second row.
        await(() -> manager.addResourceRecord(app, course("c1", null, 0)));
        assertEquals("c1 c2 7", keys(load(10)));
        assertEquals(2, ResourceLogDao.getInstance(app).findLog(ApiUrls.getUid(app), COURSE, "c1").getRecordCount());
    }

    @Test
    public void folderGroupsAndSourceTwoCoursesAreNotStored() {
        Group folder = new Group();
        folder.setId("8");
        // A group flagged as a folder is skipped, and so is a course with comeFrom 2 in a batch,
        // leaving only c2.
        folder.setIsFolder(1);
        await(() -> manager.addGroupRecord(app, folder));
        List<Resource> batch = new ArrayList<>();
        batch.add(course("c1", null, 2));
        batch.add(course("c2", null, 0));
        await(() -> manager.addResourceRecords(app, batch));
        assertEquals("c2", keys(load(10)));
    }

    @Test
    public void eachUserKeepsAtMostFifty() {
        List<Resource> batch = new ArrayList<>();
        // 52 courses in one batch; only the 50 newest remain, c52 first and c3 last, so c1 and c2
        // are dropped.
        for (int i = 1; i <= 52; i++) {
            batch.add(course("c" + i, null, 0));
        }
        await(() -> manager.addResourceRecords(app, batch));
        List<Resource> loaded = load(100);
        assertEquals(50, loaded.size());
        assertEquals("c52", loaded.get(0).getKey());
        assertEquals("c3", loaded.get(49).getKey());
    }

    @Test
    public void pinningTakesTheNextPinnedNumberAndUnpinningTheNextRecentOne() {
        // Pinning a key that has no record returns false. It is not awaited, since no refresh
        // comes for it.
        assertFalse(manager.setLogTopSign(app, COURSE, "c1", 1));
        for (String key : new String[]{"c1", "c2", "c3"}) {
            await(() -> manager.addResourceRecord(app, course(key, null, 0)));
        }
        // c2, pinned last, goes first and c1 second, both with topsign 1. Each pin writes one
        // MobclickAgent log, giving 2.
        await(() -> assertTrue(manager.setLogTopSign(app, COURSE, "c1", 1)));
        await(() -> manager.setLogTopSign(app, COURSE, "c2", 1));
        assertEquals(2, ShadowLog.getLogsForTag("MobclickAgent").size());
        assertEquals("c2 c1 c3", keys(load(10)));
        assertEquals(1, load(10).get(1).getTopsign());

        // a repeat visit keeps a pinned record's place
        await(() -> manager.addResourceRecord(app, course("c1", null, 0)));
        assertEquals("c2 c1 c3", keys(load(10)));

        // Unpinning c2 places it after the remaining pin and ahead of c3, and writes no further
        // log (still 2).
        await(() -> manager.setLogTopSign(app, COURSE, "c2", 0));
        assertEquals("c1 c2 c3", keys(load(10)));
        assertEquals(0, load(10).get(1).getTopsign());
        assertEquals(2, ShadowLog.getLogsForTag("MobclickAgent").size());
    }

    @Test
    public void aPinOlderThanNinetyDaysIsUnpinnedAndShownAfterThePins() {
        long now = System.currentTimeMillis();
        // Arguments are the key, the topsign inside the stored JSON, the topSign column, the order
        // number and the update time.
        insertLog("p1", 0, 1, 5, now);
        // A pin updated 91 days ago, beyond the 90-day limit.
        insertLog("old", 1, 1, 6, now - 91L * 24 * 3600 * 1000);
        insertLog("r1", 0, 0, 4, now);
        // Loading is awaited here because expiring the old pin writes back and posts a refresh.
        // "old" then loads unpinned between p1 and r1, its stored topSign becomes 0, and a second
        // load keeps the same order.
        List<Resource> loaded = await(() -> load(10));
        assertEquals("p1 old r1", keys(loaded));
        assertEquals(0, loaded.get(1).getTopsign());
        ResourceLog stored = ResourceLogDao.getInstance(app).findLog(ApiUrls.getUid(app), COURSE, "old");
        assertEquals(0, stored.getTopSign());
        assertEquals("p1 old r1", keys(load(10)));
    }

    @Test
    public void defaultCourseRecordsPinTheFirstThreeCoursesOnce() {
        // Only rows under COURSE are courses; the others act as parents named by parent_key.
        insertResource("f1", "100000017", null);
        insertResource("g1", "100000013", "f1");
        insertResource("c1", COURSE, "f2");
        insertResource("f2", "100000017", "f1");
        insertResource("c2", COURSE, "f1");
        insertResource("c3", COURSE, "f2");
        insertResource("c4", COURSE, "f2");
        // Three of the four courses become records, all pinned, loaded as c3, c1, c2.
        await(() -> manager.addDefaultCourseRecords(app, 3));
        List<Resource> loaded = load(10);
        assertEquals("c3 c1 c2", keys(loaded));
        assertEquals(1, loaded.get(2).getTopsign());

        ResourceLogDao.getInstance(app).deleteLog(ApiUrls.getUid(app), COURSE, "c3");
        // Called again without await after c3's record is deleted; c3 must not come back, so
        // defaults are added only once.
        manager.addDefaultCourseRecords(app, 3);
        assertEquals("c1 c2", keys(load(10)));
    }

    private Resource course(String key, String parentKey, int comeFrom) {
        Clazz clazz = new Clazz();
        clazz.id = key;
        clazz.comeFrom = comeFrom;
        Resource resource = new Resource();
        resource.setCataid(COURSE);
        resource.setKey(key);
        resource.setParentKey(parentKey);
        resource.setContent(GsonHelper.getGson().toJson(clazz));
        return resource;
    }

    private void insertResource(String key, String cataid, String parentKey) {
        // Positional arguments fill the columns in order, and the content is the same Clazz JSON
        // that `course` builds.
        ResourceDbHelper.getInstance(app).getWritableDatabase().execSQL("INSERT INTO resource (user_id, cataid, res_key,"
                + " parent_key, content) VALUES (?, ?, ?, ?, ?)", new Object[]{ApiUrls.getUid(app), cataid, key, parentKey,
                course(key, parentKey, 0).getContent()});
    }

    private void insertLog(String key, int jsonTopsign, int topSign, int orderNumber, long updateTime) {
        Resource resource = course(key, null, 0);
        resource.setTopsign(jsonTopsign);
        ResourceLog log = new ResourceLog();
        log.setUserId(ApiUrls.getUid(app));
        log.setCataid(COURSE);
        log.setKey(key);
        log.setResourceJson(GsonHelper.getGson().toJson(resource));
        log.setTopSign(topSign);
        log.setOrderNumber(orderNumber);
        log.setUpdateTime(updateTime);
        ResourceLogDao.getInstance(app).insertLog(log);
    }

    /** Runs the call and waits for the refresh that its background work posts. */
    private <T> T await(java.util.function.Supplier<T> call) {
        AtomicBoolean refreshed = new AtomicBoolean();
        ResourceRefresher.RefreshListener listener = () -> refreshed.set(true);
        ResourceRefresher.getInstance().addListener(listener);
        try {
            T result = call.get();
            idleUntil(refreshed::get);
            return result;
        } finally {
            ResourceRefresher.getInstance().removeListener(listener);
        }
    }

    /**
     * Adapts a void call to the Supplier form by returning null.
     */
    private void await(Runnable call) {
        await(() -> {
            call.run();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private List<Resource> load(int max) {
        AtomicReference<List<Resource>> loaded = new AtomicReference<>();
        // Results come through the TaskListener callback; an empty list is still non-null, so the
        // wait ends for it too.
        manager.loadRecentResources(app, max, new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                loaded.set((List<Resource>) result);
            }
        });
        idleUntil(() -> loaded.get() != null);
        return loaded.get();
    }

    /**
     * Joins keys with single spaces for compact assertions; an empty list gives an empty string.
     */
    private static String keys(List<Resource> resources) {
        StringBuilder keys = new StringBuilder();
        for (Resource resource : resources) {
            keys.append(keys.length() == 0 ? "" : " ").append(resource.getKey());
        }
        return keys.toString();
    }
}
