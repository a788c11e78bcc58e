/*
 * Reuses CreateClassActivity's rename form, changing only which extra holds the class, the title,
 * and what happens after the save.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageInfo;

/** The class settings: renames the class in extra "class"; the new class info comes back as "classInfo". */
public class ClassManageInfoActivity extends CreateClassActivity {

    public static void start(Activity activity, Bundle args, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ClassManageInfoActivity.class).putExtras(args), requestCode);
    }

    @Override
    protected String classKey() {
        return "class";
    }

    @Override
    protected String title() {
        return getString(R.string.class_manager_class_setting);
    }

    /**
     * Overrides the parent's onSent entirely, so here no ClassRenameEvent is posted and the
     * class's name field is not updated; the caller gets the reply instead.
     */
    @Override
    protected void onSent(Object data) {
        setResult(RESULT_OK, new Intent().putExtra("classInfo", (ClassManageInfo) data));
        finish();
    }
}
