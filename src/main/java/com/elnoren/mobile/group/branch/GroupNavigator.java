/*
 * Starts GroupActivity for a group identified by id, with an optional text code and name.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupActivity;

/** Opens a group's screen. */
public class GroupNavigator {

    public static void open(Context context, String groupId, String textCode, Group group) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("textCode", textCode);
        // The name extra is added only when a Group object is given.
        if (group != null) {
            intent.putExtra("groupName", group.getName());
        }
        context.startActivity(intent);
    }

    public static void openGroup(Activity activity, Group group) {
        // openGroup passes no text code, so that extra is null.
        open(activity, group.getId(), null, group);
    }
}
