/*
 * Stores and reads a user's recent records in resource_log through the shared helper. query turns
 * rows into ResourceLog objects. maxOrderNumber supplies the next order number, either for all of
 * the user's rows or for pinned rows only. trimLogs caps the user's rows. Pinned and unpinned rows
 * share one order_number column, and trimLogs ranks pinned rows ahead of the rest.
 */
package com.elnoren.mobile.resource.dao;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent records. Pinned records (topSign not 0) and recent ones are two lists, each ordered by
 * orderNumber, the highest first.
 */
public class ResourceLogDao {
    /**
     * This column order sets the cursor indexes 0 to 7 in query and the placeholder order in
     * insertLog, so all three must change together.
     */
    private static final String COLUMNS = "user_id, cataid, res_key, resource_json, top_sign, order_number, record_count, update_time";
    private final ResourceDbHelper helper;

    private ResourceLogDao(ResourceDbHelper helper) {
        this.helper = helper;
    }

    public static ResourceLogDao getInstance(Context context) {
        return new ResourceLogDao(ResourceDbHelper.getInstance(context));
    }

    public ResourceLog findLog(String userId, String cataid, String key) {
        List<ResourceLog> logs = query("user_id = ? AND cataid = ? AND res_key = ?", userId, cataid, key);
        // The primary key allows at most one matching row, so the first row is the record. No
        // match returns null.
        return logs.isEmpty() ? null : logs.get(0);
    }

    /** One more than the highest order number of the user's records. */
    public int nextOrderNumber(String userId) {
        // Example: with stored order numbers 3, 7 and 5, the next order number is 8.
        return maxOrderNumber("user_id = ?", userId) + 1;
    }

    /** One more than the highest order number of the user's pinned records. */
    public int nextTopOrderNumber(String userId) {
        // Only pinned rows are counted. With pins at 2 and 4 and a recent row at 9, the next pin
        // gets 5.
        return maxOrderNumber("user_id = ? AND top_sign <> 0", userId) + 1;
    }

    public void deleteLog(String userId, String cataid, String key) {
        // The values are bound as arguments. When no row matches, nothing is deleted.
        helper.getWritableDatabase().execSQL("DELETE FROM resource_log WHERE user_id = ? AND cataid = ? AND res_key = ?",
                new Object[]{userId, cataid, key});
    }

    public void insertLog(ResourceLog log) {
        // All eight values are bound in COLUMNS order.
        helper.getWritableDatabase().execSQL("INSERT INTO resource_log (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{log.getUserId(), log.getCataid(), log.getKey(), log.getResourceJson(), log.getTopSign(),
                        log.getOrderNumber(), log.getRecordCount(), log.getUpdateTime()});
    }

    /** Keeps the user's first max records, pinned ones before recent ones. */
    public void trimLogs(String userId, int max) {
        // The inner query ranks the user's rows with pinned rows first (top_sign <> 0 gives 1 for
        // them), then by order_number descending, and keeps the first max rowids. Every other row
        // of the user is deleted. With 2 pins and max 5, the pins and the 3 highest recent rows
        // remain. With max 0, all of the user's rows are removed.
        helper.getWritableDatabase().execSQL("DELETE FROM resource_log WHERE user_id = ? AND rowid NOT IN (SELECT rowid"
                + " FROM resource_log WHERE user_id = ? ORDER BY top_sign <> 0 DESC, order_number DESC LIMIT ?)",
                new Object[]{userId, userId, max});
    }

    public List<ResourceLog> getTopLogs(String userId) {
        // Any top_sign other than 0 counts as pinned, the same test trimLogs uses.
        return query("user_id = ? AND top_sign <> 0 ORDER BY order_number DESC", userId);
    }

    public List<ResourceLog> getRecentLogs(String userId, int maxCount) {
        // rawQuery binds only strings, so maxCount goes in as text.
        return query("user_id = ? AND top_sign = 0 ORDER BY order_number DESC LIMIT ?", userId, String.valueOf(maxCount));
    }

    private List<ResourceLog> query(String where, String... args) {
        List<ResourceLog> logs = new ArrayList<>();
        // where is added as raw SQL. Callers pass only fixed text there and put every value in
        // args.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM resource_log WHERE " + where, args)) {
            while (c.moveToNext()) {
                ResourceLog log = new ResourceLog();
                log.setUserId(c.getString(0));
                log.setCataid(c.getString(1));
                log.setKey(c.getString(2));
                log.setResourceJson(c.getString(3));
                log.setTopSign(c.getInt(4));
                log.setOrderNumber(c.getInt(5));
                log.setRecordCount(c.getInt(6));
                log.setUpdateTime(c.getLong(7));
                logs.add(log);
            }
        }
        return logs;
    }

    private int maxOrderNumber(String where, String userId) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT MAX(order_number) FROM resource_log WHERE " + where, new String[]{userId})) {
            // MAX is an aggregate and returns one row, so moveToFirst normally succeeds. The 0
            // branch covers a cursor with no rows.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
