/*
 * Checks CoverBitmapCache against real PNG files in app storage. A decoded cover must stay cached
 * after its file is deleted, and a book with no stored cover must fall back to an image beside its
 * book file, which is then cached under the ssid.
 */
package com.elnoren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.elnoren.document.Book;
import com.elnoren.mobile.AppTestBase;
import com.elnoren.util.CoverFileUtil;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class CoverBitmapCacheTest extends AppTestBase {

    /**
     * Writes a blank 4x4 PNG, creating missing parent folders first.
     */
    static void writeCover(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void getDecodesStoredCoverAndKeepsIt() throws Exception {
        CoverBitmapCache cache = new CoverBitmapCache(4);
        File cover = CoverFileUtil.getCoverFile("s1");
        writeCover(cover);
        Bitmap first = cache.get("s1");
        assertNotNull(first);
        // With the file gone, the second get can only return the same object from memory.
        cover.delete();
        assertSame(first, cache.get("s1"));
        assertNull(cache.get("none"));
    }

    @Test
    public void loadCoverFallsBackToBookFileAndKeepsItUnderSsid() throws Exception {
        CoverBitmapCache cache = new CoverBitmapCache(4);
        Book book = new Book();
        book.ssid = "s2";
        book.bookPath = new File(app.getFilesDir(), "books/b.epub").getPath();
        // Nothing exists yet for s2, neither a stored cover nor an image beside the book.
        assertNull(cache.loadCover(book));
        // b.jpg sits beside b.epub with the same base name; its content is PNG data despite the
        // extension.
        writeCover(new File(app.getFilesDir(), "books/b.jpg"));
        Bitmap bitmap = cache.loadCover(book);
        assertNotNull(bitmap);
        // The fallback image is also kept under ssid s2.
        assertSame(bitmap, cache.get("s2"));
    }
}
