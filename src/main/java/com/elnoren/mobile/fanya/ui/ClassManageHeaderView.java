package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageInfo;

/** The class header: class settings and the group list, with the class's counts once known. */
public class ClassManageHeaderView extends LinearLayout {
    private final TextView countView;

    public ClassManageHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_class_manage_header, this);
        countView = findViewById(R.id.tvClassCount);
    }

    public void setClassInfo(ClassManageInfo classInfo) {
        countView.setText(classInfo == null ? "" : getContext().getString(R.string.class_manage_counts,
                classInfo.getStudentCount(), classInfo.getGroup() == null ? 0 : classInfo.getGroup().size()));
    }

    public void setOnClassManageHeaderViewListener(HeaderListener listener) {
        findViewById(R.id.tvClassSettings).setOnClickListener(v -> listener.onClassSettings());
        findViewById(R.id.tvGroupList).setOnClickListener(v -> listener.onGroupList());
    }

    public interface HeaderListener {
        void onClassSettings();

        void onGroupList();
    }
}
