/*
 * Runs a student name search as a ClassFormActivity form: the typed text goes into the request
 * URL, the reply is parsed as a student list, and onSent rebuilds the result rows.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.elnoren.fanya.common.api.ApiUrlBuilder;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;

/** Searches the students of the class in extra "class" by name on the backend. */
public class ClassManageSearchActivity extends ClassFormActivity {
    private Clazz clazz;
    private Course course;

    public static void start(Activity activity, Bundle args, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ClassManageSearchActivity.class).putExtras(args), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clazz = getIntent().getParcelableExtra("class");
        course = getIntent().getParcelableExtra("course");
        setup(getString(R.string.stiff_search_hint), "");
    }

    @Override
    protected String url(String text) {
        // Both extras must be present, and the search text is part of the URL.
        return ApiUrlBuilder.searchStudentUrl(course.id, clazz.id, text);
    }

    @Override
    protected String[] fields(String text) {
        // No form fields: everything the backend needs is in the URL.
        return null;
    }

    @Override
    protected void parse(Context context, Result result) {
        DataParser.parseList(context, result, ClassManageStudent.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSent(Object data) {
        ViewGroup results = findViewById(R.id.llResults);
        // Clearing first makes each search replace the previous rows rather than append to them.
        results.removeAllViews();
        for (ClassManageStudent student : ((ListData<ClassManageStudent>) data).getList()) {
            addRow(results, student.getName());
        }
        // Checked after the loop: an empty list leaves the cleared container with no children, so
        // a single placeholder row is shown instead.
        if (results.getChildCount() == 0) {
            addRow(results, getString(R.string.class_search_none));
        }
    }
}
