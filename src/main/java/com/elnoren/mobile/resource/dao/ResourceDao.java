/*
 * Reads the resource rows of one user into new Resource objects, in the order the rows were
 * inserted. Each object gets its cataid, key, parentKey and content set. The result is the kind of
 * flat list that ResourceTreeBuilder.buildTree takes.
 */
package com.elnoren.mobile.resource.dao;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/** The user's resources, in the order the resource sync stored them. */
public class ResourceDao {
    private final ResourceDbHelper helper;

    private ResourceDao(ResourceDbHelper helper) {
        this.helper = helper;
    }

    /**
     * Each call makes a new DAO, but every DAO built this way shares the one ResourceDbHelper kept
     * for the application context.
     */
    public static ResourceDao getInstance(Context context) {
        return new ResourceDao(ResourceDbHelper.getInstance(context));
    }

    public List<Resource> getResources(String userId) {
        List<Resource> resources = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws. The indexes 0 to 3
        // below follow the order of the SELECT columns.
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT cataid, res_key, parent_key, content FROM resource WHERE user_id = ? ORDER BY _id", new String[]{userId})) {
            while (c.moveToNext()) {
                Resource resource = new Resource();
                resource.setCataid(c.getString(0));
                resource.setKey(c.getString(1));
                resource.setParentKey(c.getString(2));
                resource.setContent(c.getString(3));
                resources.add(resource);
            }
        }
        return resources;
    }
}
