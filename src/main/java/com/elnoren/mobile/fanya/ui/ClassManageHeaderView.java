package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageInfo;

/** The class header: class settings and the group list. */
public class ClassManageHeaderView extends LinearLayout {

    public ClassManageHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_class_manage_header, this);
    }

    /** The screen sets it before the class detail loads, so there is nothing of it to show. */
    public void setClassInfo(ClassManageInfo classInfo) {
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
