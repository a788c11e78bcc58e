package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;

import java.util.ArrayList;

/**
 * The groups of a class with their student counts. A group's view type is its type (0 for a
 * group, 2 for the students in no group), or 1 while the user has no group power, so only groups
 * the user may change get a swipe menu.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.Holder> {
    private final Context context;
    private final ArrayList<ClassManageGroup> groups;
    private ClassManageInfo classManageInfo;

    public GroupListAdapter(Context context, ArrayList<ClassManageGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setClassManageInfo(ClassManageInfo classManageInfo) {
        this.classManageInfo = classManageInfo;
    }

    public ClassManageGroup getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (classManageInfo == null || classManageInfo.getGroupPower() != 1) {
            return 1;
        }
        return groups.get(position).getType();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_class_group, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ClassManageGroup group = groups.get(position);
        holder.name.setText(group.getGroupName());
        holder.count.setText(context.getString(R.string.class_group_student_count, group.getGroupStudentCount()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvGroupName);
            count = itemView.findViewById(R.id.tvGroupCount);
        }
    }
}
