/*
 * Keeps one GroupManager per application context and refreshes its list from the backend on
 * request.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.fanzhou.task.LoadDataTask;
import com.fanzhou.task.TaskListener;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Holds the signed-in user's groups, as the backend last gave them. */
public class GroupManager {
    /**
     * Package-visible so BranchManager can reach the current manager without a context; null until
     * getInstance first runs.
     */
    static GroupManager instance;
    final Context context;
    private final List<Group> groups = new ArrayList<>();

    public enum LoadMode {
        /** Replace the held groups with the backend's. */
        REFRESH
    }

    private GroupManager(Context context) {
        this.context = context;
    }

    public static synchronized GroupManager getInstance(Context context) {
        // Stores the application context, so the holder never keeps an activity; a different
        // application context replaces the whole manager and its list.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GroupManager(context.getApplicationContext());
        }
        return instance;
    }

    public void loadGroups(Context context, LoadMode mode) {
        new LoadDataTask<>(context, ApiUrls.getMyGroupsUrl(ApiUrls.getUid(context)), Group[].class, new TaskListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                TData<Group[]> data = (TData<Group[]>) result;
                // The list is replaced only on result 1 with data; a failure or missing data keeps
                // the groups from the last good load.
                if (data != null && data.getResult() == 1 && data.getData() != null) {
                    groups.clear();
                    groups.addAll(Arrays.asList(data.getData()));
                }
            }
        }).execute();
    }
}
