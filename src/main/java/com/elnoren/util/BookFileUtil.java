package com.elnoren.util;

import java.io.File;

public class BookFileUtil {
    /** The cover stored beside a book file: same name, extension .jpg. */
    public static File getCoverFile(String bookPath) {
        File book = new File(bookPath);
        String name = book.getName();
        int dot = name.lastIndexOf('.');
        return new File(book.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
    }
}
