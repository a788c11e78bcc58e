/*
 * Data holder for one row of the class manager's group list; the adapter reads type to pick the
 * title row (1) and to hide group actions on the ungrouped row (2).
 */
package com.elnoren.mobile.fanya.model;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.common.JsonParcelable;

/** A group of a class; type 1 is a header row, type 2 with id 0 the students in no group. */
public class ClassManageGroup extends JsonParcelable {
    private int groupId;
    private String groupName;
    /**
     * Formatted by the adapter into the class_group_student_count text.
     */
    private int groupStudentCount;
    private int type;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupStudentCount() {
        return groupStudentCount;
    }

    public void setGroupStudentCount(int groupStudentCount) {
        this.groupStudentCount = groupStudentCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Parcel creator built by GsonHelper for this class, as the Parcelable contract of
     * JsonParcelable needs.
     */
    public static final Creator<ClassManageGroup> CREATOR = GsonHelper.creator(ClassManageGroup.class);
}
