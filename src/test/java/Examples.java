import android.graphics.Bitmap;

import com.elnoren.CoverBitmapCache;
import com.elnoren.document.Book;
import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.resource.home.InviteCodeStore;
import com.elnoren.util.CoverFileUtil;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** Calls the parts that no screen calls on data it makes, and prints what they return. */
public class Examples extends AppTestBase {

    @Test
    public void run() throws Exception {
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
        System.out.println("cover of book-2 (none stored): " + cache.loadCover(book));

        System.out.println("invite flags before: hasUnithp=" + InviteCodeStore.getHasUnitHp(app) + " hasUnithp2=" + InviteCodeStore.getHasUnitHp2(app));
        InviteCodeStore.setHasUnitHp(app, 1);
        InviteCodeStore.setHasUnitHp2(app, 0);
        System.out.println("invite flags after: hasUnithp=" + InviteCodeStore.getHasUnitHp(app) + " hasUnithp2=" + InviteCodeStore.getHasUnitHp2(app));
    }
}
