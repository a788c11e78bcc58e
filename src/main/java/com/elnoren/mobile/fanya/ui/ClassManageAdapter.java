/*
 * Maps one flat RecyclerView position range onto four sources in order: header views, the groups
 * list, the students list and footer views. The two lists are held by reference and read at bind
 * time. Header and footer view types encode their index (1000 + i, 2000 + i), so
 * onCreateViewHolder hands back the stored view itself, while data rows inflate one of three
 * layouts. Every tap goes to the ClassManageAdapterListener, which must be set before any group or
 * student row binds.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.listener.ViewClickListener;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;

import java.util.ArrayList;
import java.util.List;

/**
 * The class manager's list: header views, then the groups (a type-1 title row, the groups, the
 * type-2 row of students in no group), then the students (a type-1 title row that opens the mode
 * menu, then the students), then footer views.
 */
public class ClassManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_GROUP = 2;
    private static final int TYPE_STUDENT = 3;
    /**
     * Header i gets type 1000 + i, so fewer than 1000 headers keep clear of footer types.
     */
    private static final int TYPE_HEADER = 1000;
    private static final int TYPE_FOOTER = 2000;

    private final Context context;
    /**
     * Held by reference, not copied: changes the caller makes show after the adapter is notified.
     */
    private final ArrayList<ClassManageGroup> groups;
    private final List<ClassManageStudent> students;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * When true, group edit and dismiss and the student action strip are hidden; rows already
     * bound keep their state until rebound.
     */
    private boolean editable;
    private ClassManageAdapterListener listener;
    private ViewClickListener viewClickListener;

    public ClassManageAdapter(Context context, ArrayList<ClassManageGroup> groups, List<ClassManageStudent> students) {
        this.context = context;
        this.groups = groups;
        this.students = students;
    }

    /** While editable, the rows offer no actions. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void addHeaderView(View view) {
        headers.add(view);
    }

    /** A tap on a footer goes to the view click listener. */
    public void addFooterView(View view) {
        footers.add(view);
        // The lambda reads viewClickListener at tap time, so a listener set after the footer was
        // added still receives clicks.
        view.setOnClickListener(v -> {
            if (viewClickListener != null) {
                viewClickListener.onViewClick(v);
            }
        });
    }

    public void setListener(ClassManageAdapterListener listener) {
        this.listener = listener;
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /** Group and student rows, title rows included. */
    public int getDataCount() {
        // Counts title rows too, since they sit inside the lists as entries of type 1.
        return groups.size() + students.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + getDataCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // With 2 headers and 5 data rows, position 1 gives 1001 and position 7 gives footer
            // type 2000.
            return TYPE_HEADER + position;
        }
        position -= headers.size();
        if (position >= getDataCount()) {
            return TYPE_FOOTER + position - getDataCount();
        }
        if (position < groups.size()) {
            // Group entries of type 1 become title rows; every other group type, including 2, is a
            // group row.
            return groups.get(position).getType() == 1 ? TYPE_TITLE : TYPE_GROUP;
        }
        // Skips all group entries, e.g. 4 groups and data index 6 read students.get(2).
        return students.get(position - groups.size()).getType() == 1 ? TYPE_TITLE : TYPE_STUDENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Footer types are tested first because they are also >= TYPE_HEADER.
        if (viewType >= TYPE_FOOTER) {
            // Returns the stored view itself, so each header or footer can back only one holder.
            view = footers.get(viewType - TYPE_FOOTER);
        } else if (viewType >= TYPE_HEADER) {
            view = headers.get(viewType - TYPE_HEADER);
        } else {
            int layout = viewType == TYPE_TITLE ? R.layout.item_class_manage_title
                    : viewType == TYPE_GROUP ? R.layout.item_class_manage_group : R.layout.item_class_manage_student;
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        // Views without layout params get full width and content height.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Anonymous subclass because ViewHolder is abstract; it caches no child views, so the bind
        // methods look them up on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        // Index within the data rows, groups first and students after.
        int index = position - headers.size();
        View view = holder.itemView;
        // A title inside the group range is the groups title; its click listener is cleared
        // because a recycled holder may have been the student title.
        if (type == TYPE_TITLE && index < groups.size()) {
            ((TextView) view).setText(R.string.class_manage_groups_title);
            view.setOnClickListener(null);
        } else if (type == TYPE_TITLE) {
            ((TextView) view).setText(R.string.class_manage_students_title);
            // The student title opens the mode menu through onModeMenu.
            view.setOnClickListener(v -> listener.onModeMenu());
        } else if (type == TYPE_GROUP) {
            bindGroup(view, groups.get(index));
        } else if (type == TYPE_STUDENT) {
            // Same offset as in getItemViewType, past every group entry.
            bindStudent(view, students.get(index - groups.size()));
        }
    }

    private void bindGroup(View view, ClassManageGroup group) {
        text(view, R.id.tvGroupName, group.getGroupName());
        text(view, R.id.tvGroupCount, context.getString(R.string.class_group_student_count, group.getGroupStudentCount()));
        ClassManageInfo info = listener.getClassInfo();
        // Actions show only outside edit mode, on a row that is not the ungrouped one, with class
        // info loaded and group power 1; groupPower 0 hides them on every group.
        boolean actions = !editable && group.getType() != 2 && info != null && info.getGroupPower() == 1;
        view.findViewById(R.id.tvGroupEdit).setVisibility(actions ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tvGroupDismiss).setVisibility(actions ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind so a recycled row acts on the group it now shows.
        view.setOnClickListener(v -> listener.onGroupClick(group));
        view.findViewById(R.id.tvGroupEdit).setOnClickListener(v -> listener.onGroupEdit(group));
        view.findViewById(R.id.tvGroupDismiss).setOnClickListener(v -> listener.onGroupDismiss(group));
    }

    private void bindStudent(View view, ClassManageStudent student) {
        text(view, R.id.tvStudentName, student.getName());
        text(view, R.id.tvStudentGroup, student.getGroupName());
        text(view, R.id.tvIntegral, context.getString(R.string.class_manage_integral, student.getIntegral()));
        // The remove label comes from the listener, so the host chooses its wording.
        text(view, R.id.tvRemove, listener.getDeleteText());
        // Edit mode hides only the action strip; row and name taps stay active.
        view.findViewById(R.id.llStudentActions).setVisibility(editable ? View.GONE : View.VISIBLE);
        view.setOnClickListener(v -> listener.onStudentClick(student));
        view.findViewById(R.id.tvStudentName).setOnClickListener(v -> listener.onStudentUserInfo(student));
        view.findViewById(R.id.tvScore).setOnClickListener(v -> listener.onStudentScore(student));
        view.findViewById(R.id.tvChooseGroup).setOnClickListener(v -> listener.onStudentChooseGroup(student));
        view.findViewById(R.id.tvRemove).setOnClickListener(v -> listener.onStudentRemove(student));
    }

    /**
     * Casts without a check: the id must name a TextView in the row's layout.
     */
    private static void text(View row, int id, CharSequence text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    public interface ClassManageAdapterListener {
        void onGroupClick(ClassManageGroup group);

        void onGroupEdit(ClassManageGroup group);

        void onGroupDismiss(ClassManageGroup group);

        ClassManageInfo getClassInfo();

        void onStudentClick(ClassManageStudent student);

        void onStudentChooseGroup(ClassManageStudent student);

        void onStudentRemove(ClassManageStudent student);

        void onStudentUserInfo(ClassManageStudent student);

        void onStudentScore(ClassManageStudent student);

        String getDeleteText();

        void onModeMenu();
    }
}
