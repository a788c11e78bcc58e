/*
 * Sends the typed student name, with the course and class ids from the args bundle, to
 * addStudentUrl as a multipart POST, then returns RESULT_OK and closes.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.fanya.common.api.ApiUrlBuilder;

/** Adds a student, named here, to the class in extra "args" ("classId", "courseId", "title"). */
public class AddStudentActivity extends ClassFormActivity {
    private Bundle args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because fields() reads the ids again on each send.
        args = getIntent().getBundleExtra("args");
        setup(args.getString("title"), "");
    }

    @Override
    protected String url(String text) {
        return ApiUrlBuilder.addStudentUrl();
    }

    @Override
    protected String[] fields(String text) {
        return new String[]{"courseId", args.getString("courseId"), "classId", args.getString("classId"), "name", text};
    }

    @Override
    protected void onSent(Object data) {
        setResult(RESULT_OK);
        finish();
    }
}
