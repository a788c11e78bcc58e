package com.elnoren.fanya.common.api;

import static com.elnoren.mobile.ApiUrls.url;

/** Class-management and WiFi punch URLs, built by ApiUrls.url on the one backend host. */
public class ApiUrlBuilder {

    // class group list

    /** A class's groups with their counts, its student count and the user's rights. */
    public static String getClassManageInfoUrl(String courseId, String classId, String role) {
        return url("/class/manageInfo", "courseId", courseId, "classId", classId, "role", role);
    }

    /** POST courseId, classId, clsInnerGroupId: the group's students go to no group. */
    public static String getDismissGroupUrl() {
        return url("/class/group/dismiss");
    }

    /** POST courseId, classId, groupName and, to rename, clsInnerGroupId; answers the group. */
    public static String saveGroupUrl() {
        return url("/class/group/save");
    }

    /** A page of the class's students; groupId 0 lists those in no group, null all of them. */
    public static String groupStudentsUrl(String courseId, String classId, int groupId) {
        return url("/class/students", "courseId", courseId, "classId", classId, "groupId", groupId, "page", 1, "pageSize", 1000);
    }

    /** POST classId, uid, clsInnerGroupId (0: no group). */
    public static String setStudentGroupUrl() {
        return url("/class/student/group");
    }

    // teacher class manager

    // wifi punch
}
