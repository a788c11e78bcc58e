/*
 * Keeps decoded cover bitmaps in an LRU cache keyed by book ssid, decoding the cover file from
 * disk on a miss and caching the result. Both lookups are synchronized, so one instance runs a
 * miss's check, decode and put as a single step. loadCover can also fall back to a cover stored
 * beside the book file.
 */
package com.elnoren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elnoren.core.util.LruCache;
import com.elnoren.document.Book;
import com.elnoren.util.BookFileUtil;
import com.elnoren.util.CoverFileUtil;

import java.io.File;

public class CoverBitmapCache extends LruCache<String, Bitmap> {

	public CoverBitmapCache(int size) {
		super(size);
	}

	@Override
	public synchronized Bitmap get(String ssid) {
		Bitmap bitmap = super.get(ssid);
		if (bitmap == null) {
			File coverFile = CoverFileUtil.getCoverFile(ssid);
			if (coverFile != null && coverFile.exists()) {
				try {
					// If decoding throws OutOfMemoryError, the put is skipped and null is
					// returned.
					bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
					put(ssid, bitmap);
				} catch (OutOfMemoryError e) {
					Log.e("CoverBitmapCache", "OutOfMemoryError");
				}

			}
		}
		return bitmap;
	}

	public synchronized Bitmap loadCover(Book book) {
		if (book == null) {
			return null;
		}
		String bookSsid = book.ssid;
		// super.get reads only the memory cache, because the ssid cover file is checked below
		// anyway.
		Bitmap bitmap = super.get(bookSsid);
		if (bitmap == null) {
			File coverFile = CoverFileUtil.getCoverFile(bookSsid);
			// fall back to the cover stored alongside the book file
			if (coverFile == null || !coverFile.exists()) {
				coverFile = book.bookPath == null ? null : BookFileUtil.getCoverFile(book.bookPath);
			}
			if (coverFile != null && coverFile.exists()) {
				try {
					bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
					put(bookSsid, bitmap);
				} catch (OutOfMemoryError e) {
					Log.e("CoverBitmapCache", "OutOfMemoryError");
				}
			}
		}
		return bitmap;
	}
}
