/*
 * Renames a class through ClassFormActivity's form, pre-filled with the current name. The class is
 * read from the extra that classKey() names, so subclasses can take it from another extra. onSent
 * copies the name the backend returned into that same object before posting it.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.fanya.common.api.ApiUrlBuilder;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import org.greenrobot.eventbus.EventBus;

/**
 * Renames the class in extra "classInfo" (title in extra "title") on the backend and posts a
 * ClassRenameEvent with it.
 */
public class CreateClassActivity extends ClassFormActivity {
    /**
     * Shared with subclasses; onSent writes the new name into it.
     */
    protected Clazz clazz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clazz = getIntent().getParcelableExtra(classKey());
        setup(title(), clazz.name);
    }

    /** The extra that holds the class. */
    protected String classKey() {
        return "classInfo";
    }

    protected String title() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected String url(String text) {
        return ApiUrlBuilder.renameClassUrl();
    }

    @Override
    protected String[] fields(String text) {
        return new String[]{"classId", clazz.id, "name", text};
    }

    @Override
    protected void parse(Context context, Result result) {
        DataParser.parseObject(context, result, ClassManageInfo.class);
    }

    @Override
    protected void onSent(Object data) {
        // The backend's name is used rather than the typed text, and no result is set before
        // finishing.
        clazz.name = ((ClassManageInfo) data).getClazzName();
        EventBus.getDefault().post(new ClassRenameEvent(clazz));
        finish();
    }
}
