/*
 * Works through three areas in turn: a cover decoded through CoverBitmapCache, the two
 * InviteCodeStore flags, and RecentRecordManager's records built over rows written straight into
 * the resource table. After each record change, idleUntil waits for a refresh counter to rise by
 * one, so each step starts only after the previous one has notified. The final load hands its list
 * to a TaskListener, and the loop prints each entry's pin state, cataid, key and name.
 */
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.elnoren.CoverBitmapCache;
import com.elnoren.document.Book;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.recent.RecentRecordManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceRefresher;
import com.elnoren.mobile.resource.dao.ResourceDbHelper;
import com.elnoren.mobile.resource.home.InviteCodeStore;
import com.elnoren.util.CoverFileUtil;
import com.fanzhou.task.TaskListener;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Calls the parts that no screen calls on data it makes, and prints what they return. */
public class Examples extends AppTestBase {

    @Test
    public void run() throws Exception {
        // The cover file for book-1 gets a blank 12x16 PNG, so the printed size should read 12x16.
        File cover = CoverFileUtil.getCoverFile("book-1");
        cover.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(12, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CoverBitmapCache cache = new CoverBitmapCache(8);
        Bitmap bitmap = cache.get("book-1");
        System.out.println("cover of book-1: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        Book book = new Book();
        book.ssid = "book-2";
        book.bookPath = "/nowhere/book-2.epub";
        // book-2 has no stored cover and its bookPath points nowhere, so this prints what
        // loadCover returns when it finds nothing.
        System.out.println("cover of book-2 (none stored): " + cache.loadCover(book));

        // Reads both flags, writes 1 and 0, then reads them again to show each one kept its own
        // value.
        System.out.println("invite flags before: hasUnithp=" + InviteCodeStore.getHasUnitHp(app) + " hasUnithp2=" + InviteCodeStore.getHasUnitHp2(app));
        InviteCodeStore.setHasUnitHp(app, 1);
        InviteCodeStore.setHasUnitHp2(app, 0);
        System.out.println("invite flags after: hasUnithp=" + InviteCodeStore.getHasUnitHp(app) + " hasUnithp2=" + InviteCodeStore.getHasUnitHp2(app));

        // The resource sync that fills ResourceDao is not part of this project: a course folder
        // with two courses goes straight into its table.
        String uid = ApiUrls.getUid(app);
        SQLiteDatabase db = ResourceDbHelper.getInstance(app).getWritableDatabase();
        String insert = "INSERT INTO resource (user_id, cataid, res_key, parent_key, content) VALUES (?, ?, ?, ?, ?)";
        // f1 has no parent, and c1 and c2 give f1 as parent_key, all under the signed-in user's
        // uid.
        db.execSQL(insert, new Object[]{uid, "100000017", "f1", null, "{\"name\":\"我的课程\"}"});
        db.execSQL(insert, new Object[]{uid, "100000002", "c1", "f1", "{\"id\":\"c1\",\"name\":\"高等数学\"}"});
        db.execSQL(insert, new Object[]{uid, "100000002", "c2", "f1", "{\"id\":\"c2\",\"name\":\"大学物理\"}"});
        RecentRecordManager recent = RecentRecordManager.getInstance();
        AtomicInteger refreshes = new AtomicInteger();
        // Counts refresh notifications; the waits below expect the count to reach 1 through 5, one
        // per change.
        ResourceRefresher.RefreshListener listener = refreshes::incrementAndGet;
        ResourceRefresher.getInstance().addListener(listener);
        recent.addDefaultCourseRecords(app, 3);
        idleUntil(() -> refreshes.get() == 1);
        Group group = new Group();
        group.setId("2001");
        group.setName("读书会");
        recent.addGroupRecord(app, group);
        idleUntil(() -> refreshes.get() == 2);
        DownloadTask task = new DownloadTask();
        // The download's content is JSON holding a cataid, the key c3 and a nested course object.
        task.setContent("{\"cataid\":\"100000002\",\"key\":\"c3\",\"content\":{\"id\":\"c3\",\"name\":\"线性代数\"}}");
        recent.addDownloadRecord(app, task);
        idleUntil(() -> refreshes.get() == 3);
        // Pins, with topsign 1, the record for group 2001 added above.
        System.out.println("pin group 2001: " + recent.setLogTopSign(app, "100000013", "2001", 1));
        idleUntil(() -> refreshes.get() == 4);
        System.out.println("unpin course c1: " + recent.setLogTopSign(app, "100000002", "c1", 0));
        idleUntil(() -> refreshes.get() == 5);
        // c9 was never recorded, so this prints the outcome for a missing record, and no refresh
        // is awaited after it.
        System.out.println("pin course c9 (no record): " + recent.setLogTopSign(app, "100000002", "c9", 1));
        // Removed before loading, so later refreshes are not counted.
        ResourceRefresher.getInstance().removeListener(listener);
        AtomicReference<List<Resource>> loaded = new AtomicReference<>();
        // The list arrives as an Object, and storing it ends the wait below.
        recent.loadRecentResources(app, 10, new TaskListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                loaded.set((List<Resource>) result);
            }
        });
        idleUntil(() -> loaded.get() != null);
        System.out.println("recent resources:");
        for (Resource resource : loaded.get()) {
            Object contents = resource.getContents();
            // Each resource's contents is expected to be either a Clazz or a Group; the pinned
            // prefix marks topsign 1.
            String name = contents instanceof Clazz ? ((Clazz) contents).name : ((Group) contents).getName();
            System.out.println("  " + (resource.getTopsign() == 1 ? "pinned " : "") + resource.getCataid() + " " + resource.getKey() + " " + name);
        }
    }
}
