/*
 * Shows the members of one group and lets each one be moved out of it. onCreateView reads the
 * three arguments and starts the member request, and onLoadFinished renders the rows. A row's
 * button calls takeOut, which builds a form in the shared entity field and starts the second
 * loader. After a successful take-out, the host activity's result is marked changed and the member
 * list is fetched again, so the rows match the backend.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.api.ApiUrlBuilder;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtils;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A group's members (args "class", "course", "group"); a member can be taken out of the group.
 * The host's result carries "isChanged", true once a member was taken out.
 */
public class ClassManageSettingsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Result> {
    /**
     * Loader ids; onCreateLoader and onLoadFinished branch on them to pick the body, the parser
     * and the follow-up.
     */
    private static final int LOADER_STUDENTS = 1;
    private static final int LOADER_TAKE_OUT = 2;

    private Clazz clazz;
    private Course course;
    private ClassManageGroup group;
    private LinearLayout studentsView;
    /**
     * Form of the pending take-out, set by takeOut just before its loader starts and read in
     * onCreateLoader.
     */
    private MultipartEntity entity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_group, container, false);
        clazz = getArguments().getParcelable("class");
        course = getArguments().getParcelable("course");
        group = getArguments().getParcelable("group");
        ((TextView) view.findViewById(R.id.tvTitle)).setText(group.getGroupName());
        view.findViewById(R.id.btnLeft).setOnClickListener(v -> getActivity().finish());
        studentsView = view.findViewById(R.id.llStudents);
        // All three arguments are needed here, before any row exists.
        load(LOADER_STUDENTS, ApiUrlBuilder.groupStudentsUrl(course.id, clazz.id, group.getGroupId()));
        return view;
    }

    private void load(int id, String url) {
        ClassFormActivity.load(getLoaderManager(), id, url, this);
    }

    private void takeOut(ClassManageStudent student) {
        // Taking a student out means assigning them to group 0, the same request the choose-group
        // screen sends with a real group id.
        entity = ClassFormActivity.form("classId", clazz.id, "uid", student.getUid(), "clsInnerGroupId", "0");
        load(LOADER_TAKE_OUT, ApiUrlBuilder.setStudentGroupUrl());
    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        // Uses the hosting activity as the loader's context; only the take-out request carries a
        // body.
        DataLoader loader = new DataLoader(getActivity(), args, id == LOADER_TAKE_OUT ? entity : null);
        loader.setOnCompleteListener((Context context, int loaderId, Result result) -> {
            if (loaderId == LOADER_STUDENTS) {
                DataParser.parseList(context, result, ClassManageStudent.class);
            } else {
                DataParser.parseResultStatus(context, result);
            }
        });
        return loader;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<Result> loader, Result result) {
        int id = loader.getId();
        // The finished loader is dropped first, so a request with the same id, such as the reload
        // after a take-out, is not answered from it.
        getLoaderManager().destroyLoader(id);
        if (result.getStatus() != 1) {
            ToastUtils.showText(getActivity(), result.getMessage());
        } else if (id == LOADER_STUDENTS) {
            showStudents(((ListData<ClassManageStudent>) result.getData()).getList());
        } else {
            // The result is set before the reload, so "isChanged" stays true even if the reload
            // then fails.
            getActivity().setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("isChanged", true));
            load(LOADER_STUDENTS, ApiUrlBuilder.groupStudentsUrl(course.id, clazz.id, group.getGroupId()));
        }
    }

    private void showStudents(Iterable<ClassManageStudent> students) {
        // Rows are rebuilt from scratch on each load, so a student who was taken out disappears
        // once the new list arrives.
        studentsView.removeAllViews();
        for (ClassManageStudent student : students) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_group_student, studentsView, false);
            ((TextView) row.findViewById(R.id.tvStudentName)).setText(student.getName());
            View takeOut = row.findViewById(R.id.btnTakeOut);
            // the students in no group (group 0) have no group to leave
            takeOut.setVisibility(group.getGroupId() == 0 ? View.GONE : View.VISIBLE);
            takeOut.setOnClickListener(v -> takeOut(student));
            studentsView.addView(row);
        }
    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {
    }
}
