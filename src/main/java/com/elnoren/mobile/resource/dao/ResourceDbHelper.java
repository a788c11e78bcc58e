/*
 * Opens resource.db at schema version 1 and creates both tables the first time the database is
 * opened. One helper is kept for the application context, so ResourceDao and ResourceLogDao share
 * the same database.
 */
package com.elnoren.mobile.resource.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of ResourceDao's table "resource" (the user's resources, filled by the resource
 * sync) and ResourceLogDao's table "resource_log" (recent records, one row per user, cataid, key).
 */
public class ResourceDbHelper extends SQLiteOpenHelper {
    private static ResourceDbHelper instance;
    private final Context context;

    private ResourceDbHelper(Context context) {
        super(context, "resource.db", null, 1);
        this.context = context;
    }

    public static synchronized ResourceDbHelper getInstance(Context context) {
        // Only the application context is stored, never the caller's own context. A helper built
        // for a different application context is replaced.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ResourceDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id rising, and ResourceDao relies on that when it orders rows by
        // _id.
        db.execSQL("CREATE TABLE resource (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL,"
                + " cataid TEXT NOT NULL, res_key TEXT, parent_key TEXT, content TEXT)");
        // The composite primary key allows one row per user, cataid and key. An insert that
        // repeats all three fails in execSQL, so the old row has to be deleted before it is
        // written again.
        db.execSQL("CREATE TABLE resource_log (user_id TEXT NOT NULL, cataid TEXT NOT NULL, res_key TEXT NOT NULL,"
                + " resource_json TEXT, top_sign INTEGER NOT NULL, order_number INTEGER NOT NULL,"
                + " record_count INTEGER NOT NULL, update_time INTEGER NOT NULL, PRIMARY KEY (user_id, cataid, res_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
