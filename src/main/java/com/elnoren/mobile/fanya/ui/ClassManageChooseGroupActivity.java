/*
 * Lets a teacher move one student into a group of a class using two backend requests. onCreate
 * starts the group list request, and onLoadFinished turns the returned groups into tappable rows.
 * A tap builds the form in the shared entity field and starts the assignment request; when that
 * succeeds, the screen closes with RESULT_OK. The two requests are told apart only by their loader
 * ids, and onCreateLoader attaches the form body only to the assignment one.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.api.ApiUrlBuilder;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.ClassManageCache;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtils;

import org.apache.http.entity.mime.MultipartEntity;

/** Lists the groups of the class in extra "class"; the one tapped becomes student "userId"'s group. */
public class ClassManageChooseGroupActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks<Result> {
    /**
     * Loader ids; each one also decides which parser runs on completion and whether a form body is
     * sent.
     */
    private static final int LOADER_GROUPS = 1;
    private static final int LOADER_CHOOSE = 2;

    private Clazz clazz;
    private Course course;
    /**
     * Form body of the pending assignment; choose sets it before starting the loader, because
     * onCreateLoader reads it from here rather than from its args.
     */
    private MultipartEntity entity;

    public static void start(Activity activity, Bundle args, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ClassManageChooseGroupActivity.class).putExtras(args), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_form);
        clazz = getIntent().getParcelableExtra("class");
        course = getIntent().getParcelableExtra("course");
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.class_choose_group);
        findViewById(R.id.etName).setVisibility(View.GONE);
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        // Both the course and the class extras must be present, since their ids form the request
        // URL.
        ClassFormActivity.load(getSupportLoaderManager(), LOADER_GROUPS, ApiUrlBuilder.getClassManageInfoUrl(course.id, clazz.id, "t"), this);
    }

    private void choose(ClassManageGroup group) {
        // The student id is read from extra "userId" of the launching intent on each tap.
        entity = ClassFormActivity.form("classId", clazz.id, "uid", getIntent().getStringExtra("userId"),
                "clsInnerGroupId", group.getGroupId() + "");
        ClassFormActivity.load(getSupportLoaderManager(), LOADER_CHOOSE, ApiUrlBuilder.setStudentGroupUrl(), this);
    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        // Only the assignment loader carries the entity; the list request goes out with no body.
        DataLoader loader = new DataLoader(this, args, id == LOADER_CHOOSE ? entity : null);
        loader.setOnCompleteListener((Context context, int loaderId, Result result) -> {
            if (loaderId == LOADER_GROUPS) {
                ClassManageCache.getInstance().parseGroupListResult(result);
            } else {
                ClassManageCache.getInstance().parseStatusResult(result);
            }
        });
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Result> loader, Result result) {
        // Drops the finished loader right away, so a later request under the same id is not
        // answered from it.
        getSupportLoaderManager().destroyLoader(loader.getId());
        // Status 1 is the only success; any other status shows the backend's message and leaves
        // the screen as it is.
        if (result.getStatus() != 1) {
            ToastUtils.showText(this, result.getMessage());
        } else if (loader.getId() == LOADER_CHOOSE) {
            setResult(RESULT_OK);
            finish();
        } else {
            ViewGroup rows = findViewById(R.id.llResults);
            for (ClassManageGroup group : ((ClassManageInfo) result.getData()).getGroup()) {
                ClassFormActivity.addRow(rows, group.getGroupName()).setOnClickListener(v -> choose(group));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {
    }
}
