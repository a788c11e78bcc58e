/*
 * Edits or creates one group of a class through the form ClassFormActivity provides. onCreate
 * picks the mode and pre-fills the name, and the overridden hooks supply the URL, the form fields,
 * the parser and the reply handling. Any mode other than MODE_EDIT takes the create path and
 * leaves group null.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.fanya.common.api.ApiUrlBuilder;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

/**
 * Names a group on the backend: mode 1 renames the "group" handed in, mode 2 creates one. The
 * saved group comes back as extra "group".
 */
public class ClassManageGroupEditActivity extends ClassFormActivity {
    public static final int MODE_EDIT = 1;

    private Clazz clazz;
    private Course course;
    private ClassManageGroup group;

    public static void startForResult(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ClassManageGroupEditActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, Bundle args, int requestCode) {
        startForResult(activity, args, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clazz = getIntent().getParcelableExtra("class");
        course = getIntent().getParcelableExtra("course");
        // A missing "mode" extra reads as 0, so it also creates.
        if (getIntent().getIntExtra("mode", 0) == MODE_EDIT) {
            group = getIntent().getParcelableExtra("group");
            setup(getString(R.string.common_rename), group.getGroupName());
        } else {
            setup(getString(R.string.class_manager_new_group), "");
        }
    }

    @Override
    protected String url(String text) {
        // The entered text is not part of the URL; it travels as the groupName field.
        return ApiUrlBuilder.saveGroupUrl();
    }

    @Override
    protected String[] fields(String text) {
        // clsInnerGroupId is null when creating and the group's id as text when renaming; the same
        // save URL serves both.
        return new String[]{"courseId", course.id, "classId", clazz.id, "groupName", text,
                "clsInnerGroupId", group == null ? null : group.getGroupId() + ""};
    }

    @Override
    protected void parse(Context context, Result result) {
        DataParser.parseObject(context, result, ClassManageGroup.class);
    }

    @Override
    protected void onSent(Object data) {
        // data is the object the parse step left in the result, expected to be the saved
        // ClassManageGroup.
        setResult(RESULT_OK, new Intent().putExtra("group", (ClassManageGroup) data));
        finish();
    }
}
