package com.elnoren.mobile;

import android.content.Context;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Every backend URL, on the host named by the system property elnoren.api. */
public class ApiUrls {

    public static String host() {
        return System.getProperty("elnoren.api", "http://localhost:8089");
    }

    /** host + path + "?k1=v1&k2=v2...", values URL-encoded, null values left out. */
    public static String url(String path, Object... params) {
        StringBuilder sb = new StringBuilder(host()).append(path);
        char sep = '?';
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) {
                continue;
            }
            try {
                sb.append(sep).append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            sep = '&';
        }
        return sb.toString();
    }

    public static String getUid(Context context) {
        UserInfo user = LoginManager.getInstance(context).getCurrentUser();
        return user == null ? null : user.getId();
    }

    // message settings

    public static String getNoticeDetailSettingUrl(String uid) {
        return url("/setting/noticeDetail", "uid", uid);
    }

    public static String getSaveNoticeDetailSettingUrl(String uid, int value) {
        return url("/setting/noticeDetail/save", "uid", uid, "value", value);
    }

    // app settings

    public static String getUnitAccountUrl(String puid) {
        return url("/setting/unitAccount", "puid", puid);
    }

    public static String getMsgTipUrl(String puid) {
        return url("/setting/msgTip", "puid", puid);
    }

    public static String getQuestionUrl() {
        return url("/web/question");
    }

    public static String getHelpUrl() {
        return url("/web/help");
    }

    public static String getRealNameAuthUrl() {
        return url("/web/realNameAuth");
    }

    // groups and topics

    public static String getSearchGroupUrl(String uid, String unitId, String keyword, int type, int page, int pageSize) {
        return url("/group/search", "uid", uid, "unitId", unitId, "keyword", keyword, "type", type, "page", page, "pageSize", pageSize);
    }

    public static String getJoinGroupUrl(String uid, String groupId) {
        return url("/group/join", "uid", uid, "groupId", groupId);
    }

    public static String getApplyJoinGroupUrl(String uid, String groupId, String reason) {
        return url("/group/apply", "uid", uid, "groupId", groupId, "reason", reason);
    }

    public static String getMyGroupsUrl(String uid) {
        return url("/group/my", "uid", uid);
    }

    public static String getCreateTopicFolderUrl(String uid, String groupId, String name) {
        return url("/topic/folder/create", "uid", uid, "groupId", groupId, "name", name);
    }

    public static String getMoveTopicToFolderUrl(String uid, String topicId, String folderId) {
        return url("/topic/move", "uid", uid, "topicId", topicId, "folderId", folderId);
    }

    // notice folders

    /** The user's notice folders, with counts of notices and unread notices. */
    public static String getFolderListUrl(Context context) {
        return url("/notice/folders", "uid", getUid(context));
    }

    /** Moves the notices (ids comma-separated) into the folder, or to the root when it is null. */
    public static String getMoveNoticeUrl(Context context, String folderUuid, String noticeId) {
        return url("/notice/move", "uid", getUid(context), "folderUuid", folderUuid, "noticeId", noticeId);
    }

    /** Renames the folder, or creates one when uuid is null. */
    public static String getSaveFolderUrl(Context context, String uuid, String folderName) {
        return url("/notice/folder/save", "uid", getUid(context), "uuid", uuid, "folderName", folderName);
    }

    // notice rows and batch edit

    /** Deletes the notices (ids) and the folders (uuids) with their notices; both comma-separated. */
    public static String getBatchDeleteUrl(Context context, String noticeIds, String folderUuids) {
        return url("/notice/delete", "uid", getUid(context), "noticeIds", noticeIds, "folderUuids", folderUuids);
    }

    // notice bodies and sent notices

    /** The notice for the signed-in user; marks it read when they receive it. */
    public static String getNoticeDetailUrl(Context context, int noticeId) {
        return url("/notice/detail", "uid", getUid(context), "id", noticeId);
    }

    public static String getProcessApprovalUrl(Context context, int noticeId, int agree) {
        return url("/notice/approve", "uid", getUid(context), "id", noticeId, "agree", agree);
    }

    /** The user's sent notices, or with a folderId the folder's notices; keyword may be null. */
    public static String getNoticeEmitListUrl(Context context, Integer folderId, String keyword, int page) {
        return url("/notice/sent", "uid", getUid(context), "folderId", folderId, "keyword", keyword, "page", page);
    }

    public static String getNoticeReadersUrl(Context context, int noticeId, String keyword, int page) {
        return url("/notice/readers", "uid", getUid(context), "id", noticeId, "keyword", keyword, "page", page);
    }

    // notice list

    /** A page of the user's list: folders and pinned notices on the first page, then notices older than lastGetId. */
    public static String getNoticeListUrl(Context context, String lastGetId, String keyword, String sourceType, int pageFlag, int unused, int page) {
        return url("/notice/list", "uid", getUid(context), "lastGetId", lastGetId, "kw", keyword, "sourceType", sourceType, "page", page);
    }

    public static String getCourseNoticeListUrl(Context context, String type, String tag, String lastGetId) {
        return url("/notice/list", "uid", getUid(context), "tag", tag, "lastGetId", lastGetId);
    }

    /** The notices in a course (tag "courseId..") whose title or content holds searchText. */
    public static String getSearchUrl(Context context, String searchWord, int type, String searchText, String tag, int pageSize, String filter, int unused, int page, String lastGetId) {
        return getNoticeSearchUrl(context, searchWord, type, searchText, tag, pageSize, filter, unused, page, lastGetId, null, null, 0);
    }

    /** The user's notices whose title or content holds searchText, of the source type when given. */
    public static String getNoticeSearchUrl(Context context, String searchWord, int type, String searchText, String tag, int pageSize, String filter, int unused, int page, String lastGetId, String filterKeyword, String sourceType, int pageFlag) {
        return url("/notice/list", "uid", getUid(context), "search", searchText, "tag", tag, "sourceType", sourceType, "lastGetId", lastGetId);
    }

    public static String getTopNoticeUrl(Context context, int noticeId, String idCode) {
        return url("/notice/top", "uid", getUid(context), "id", noticeId, "top", 1);
    }

    public static String getCancelTopNoticeUrl(Context context, int noticeId, String idCode) {
        return url("/notice/top", "uid", getUid(context), "id", noticeId, "top", 0);
    }

    public static String getRecallNoticeUrl(Context context, int noticeId, String idCode) {
        return url("/notice/recall", "uid", getUid(context), "id", noticeId);
    }

    public static String getFolderTopUrl(Context context, String uuid, String unused, int top) {
        return url("/notice/folder/top", "uid", getUid(context), "uuid", uuid, "top", top);
    }

    public static String getDeleteFolderUrl(Context context, String uuid, String unused) {
        return getBatchDeleteUrl(context, null, uuid);
    }

    public static String getDeleteNoticeUrl(Context context, int noticeId) {
        return getBatchDeleteUrl(context, String.valueOf(noticeId), null);
    }

    // class management

    /** A class's invite code and QR link: {"data":[{invitecode, cls2dbcurl}]}. */
    public static String qrCodeUrl(String classId) {
        return url("/class/qrcode", "classId", classId);
    }
}
