package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/** One page of the notice list: the newest sent notice, folders, pinned notices, notices. */
public class TNoticeData {
    private NoticeInfo mySendNotice;
    private List<Folders> folders;
    private List<NoticeInfo> topNotices;
    private Notices notices;

    public NoticeInfo getMySendNotice() {
        return mySendNotice;
    }

    public List<Folders> getFolders() {
        return folders;
    }

    public List<NoticeInfo> getTopNotices() {
        return topNotices;
    }

    public Notices getNotices() {
        return notices;
    }
}
