package com.elnoren.fanya.common.api;

import static com.elnoren.mobile.ApiUrls.url;

import com.elnoren.mobile.wifi.PunchRecord;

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

    // wifi punch: every parameter is signed (see WifiPunchUtils), the md5 goes as "enc"

    public static String getPunchUrl(PunchRecord record, String sign) {
        return punchUrl("/wifi/punch", null, record, sign);
    }

    public static String getUpdatePunchUrl(PunchRecord record, String sign) {
        return punchUrl("/wifi/punch/update", record.getId(), record, sign);
    }

    private static String punchUrl(String path, Integer id, PunchRecord r, String sign) {
        return url(path, "address", r.getClockinAddress(), "datetime", r.getDatetime(), "deptId", r.getDeptId(), "duty", r.getDuty(),
                "id", id, "lngLat", r.getLngLat(), "sign", "officeApp", "uid", r.getUid(), "wifiId", r.getWifiId(),
                "wifiMac", r.getWifiMac(), "wifiName", r.getWifiName(), "enc", sign);
    }

    public static String getClockinListUrl(String deptId, String uid, String clockinDate, String datetime, String sign) {
        return url("/wifi/clockin/list", "clockinDate", clockinDate, "datetime", datetime, "deptId", deptId, "sign", "officeApp", "uid", uid, "enc", sign);
    }

    public static String getWifiListUrl(String deptId, String uid, String datetime, String sign) {
        return url("/wifi/list", "datetime", datetime, "deptId", deptId, "sign", "officeApp", "uid", uid, "enc", sign);
    }

    // teacher class manager

    public static String classDetailUrl(String courseId, String classId, String role) {
        return getClassManageInfoUrl(courseId, classId, role);
    }

    public static String dismissGroupUrl() {
        return getDismissGroupUrl();
    }

    /** The class JSON {"data":[{id, chatid, bbsid, name, course:{"data":[..]}}]}. */
    public static String classInfoUrl(String classId) {
        return url("/class/json", "classId", classId);
    }

    /** A page of the class's students; fid and sort go along as given (the stand-in backend reads neither). */
    public static String studentListUrl(String courseId, String classId, long fid, int page, int pageSize, int sort) {
        return url("/class/students", "courseId", courseId, "classId", classId, "fid", fid, "page", page, "pageSize", pageSize, "sort", sort);
    }

    /** A page of the class's students ordered by group, the students in no group last. */
    public static String groupedStudentListUrl(String courseId, String classId, long fid, int page, int pageSize) {
        return url("/class/students", "courseId", courseId, "classId", classId, "fid", fid, "page", page, "pageSize", pageSize, "grouped", 1);
    }

    /** The class's students whose name holds the text. */
    public static String searchStudentUrl(String courseId, String classId, String name) {
        return url("/class/students", "courseId", courseId, "classId", classId, "name", name, "page", 1, "pageSize", 1000);
    }

    /** Adds score to the student's integral. */
    public static String scoreUrl(String classId, String courseId, String teacherPuid, String studentUid, String score) {
        return url("/class/student/score", "classId", classId, "courseId", courseId, "puid", teacherPuid, "uid", studentUid, "score", score);
    }

    /** POST uid, clazzId, score (nothing calls it). */
    public static String addScoreUrl() {
        return url("/class/student/addScore");
    }

    /** POST courseId, classId, personId. */
    public static String removeStudentUrl() {
        return url("/class/student/remove");
    }

    /** POST courseId, classId, name: a new student in no group. */
    public static String addStudentUrl() {
        return url("/class/student/add");
    }

    /** POST classId, name; answers the class info. */
    public static String renameClassUrl() {
        return url("/class/rename");
    }

    /** The student's page (a web page). */
    public static String studentInfoUrl(String classId, String courseId, String uid, String role) {
        return url("/class/student/page", "classId", classId, "courseId", courseId, "uid", uid, "role", role);
    }

    /** The student's learning record (a web page). */
    public static String studentRecordUrl(String classId, String uid) {
        return url("/class/student/record", "classId", classId, "uid", uid);
    }

    /** The class's activity report (a web page). */
    public static String activityReportUrl(String classId, String puid, String courseId) {
        return url("/class/report", "classId", classId, "puid", puid, "courseId", courseId);
    }
}
