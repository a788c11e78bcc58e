package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.fanya.common.api.ApiUrlBuilder;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Names a group on the backend: mode 1 renames the "group" handed in, mode 2 creates one. The
 * saved group comes back as extra "group".
 */
public class ClassManageGroupEditActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks<Result> {
    public static final int MODE_EDIT = 1;
    private static final int LOADER_SAVE = 1;

    private Clazz clazz;
    private Course course;
    private ClassManageGroup group;
    private EditText nameView;
    private MultipartEntity entity;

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
        setContentView(R.layout.activity_class_manage_group_edit);
        clazz = getIntent().getParcelableExtra("class");
        course = getIntent().getParcelableExtra("course");
        if (getIntent().getIntExtra("mode", 0) == MODE_EDIT) {
            group = getIntent().getParcelableExtra("group");
        }
        nameView = findViewById(R.id.etGroupName);
        ((TextView) findViewById(R.id.tvTitle)).setText(group == null ? R.string.class_manager_new_group : R.string.common_rename);
        if (group != null) {
            nameView.setText(group.getGroupName());
        }
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        Button save = findViewById(R.id.btnRight);
        save.setText(R.string.common_done);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(v -> save());
    }

    private void save() {
        String name = nameView.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showText(this, getString(R.string.class_group_name_empty));
            return;
        }
        Charset utf8 = Charset.forName("utf-8");
        entity = new MultipartEntity();
        try {
            entity.addPart("courseId", new StringBody(course.id, utf8));
            entity.addPart("classId", new StringBody(clazz.id, utf8));
            entity.addPart("groupName", new StringBody(name, utf8));
            if (group != null) {
                entity.addPart("clsInnerGroupId", new StringBody(group.getGroupId() + "", utf8));
            }
        } catch (UnsupportedEncodingException e) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrlBuilder.saveGroupUrl());
        getSupportLoaderManager().destroyLoader(LOADER_SAVE);
        getSupportLoaderManager().initLoader(LOADER_SAVE, args, this);
    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        DataLoader loader = new DataLoader(this, args, entity);
        loader.setOnCompleteListener((Context context, int loaderId, Result result) ->
                DataParser.parseObject(context, result, ClassManageGroup.class));
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Result> loader, Result result) {
        getSupportLoaderManager().destroyLoader(LOADER_SAVE);
        if (result.getStatus() == 1) {
            setResult(RESULT_OK, new Intent().putExtra("group", (ClassManageGroup) result.getData()));
            finish();
        } else {
            ToastUtils.showText(this, result.getMessage());
        }
    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {
    }
}
