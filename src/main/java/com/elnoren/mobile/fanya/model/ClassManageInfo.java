/*
 * Read-only holder of one class, with getters only, so its fields are filled by parsing;
 * ClassManageCache parses it from the group-list answer, and the adapter shows group edit and
 * dismiss actions only while getGroupPower() is 1.
 */
package com.elnoren.mobile.fanya.model;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.common.JsonParcelable;

import java.util.List;

/** A class as its manager sees it: groups, student count and the user's rights (1 = allowed). */
public class ClassManageInfo extends JsonParcelable {
    private String clazzName;
    private int studentCount;
    private List<ClassManageGroup> group;
    private int groupPower;
    private int alertClazzDetail;
    private int addStudentBycouseSet;

    public String getClazzName() {
        return clazzName;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public List<ClassManageGroup> getGroup() {
        return group;
    }

    public int getGroupPower() {
        return groupPower;
    }

    public int getAlertClazzDetail() {
        return alertClazzDetail;
    }

    public int getAddStudentBycouseSet() {
        return addStudentBycouseSet;
    }

    /**
     * Parcel creator built by GsonHelper so the info can travel in a Parcel.
     */
    public static final Creator<ClassManageInfo> CREATOR = GsonHelper.creator(ClassManageInfo.class);
}
