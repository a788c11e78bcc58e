package com.elnoren.mobile.notify.event;

/** A notice was processed (its id), or 0: reload every notice list. */
public class NoticeRefreshEvent {
    private final int noticeId;

    public NoticeRefreshEvent(int noticeId) {
        this.noticeId = noticeId;
    }

    public int getNoticeId() {
        return noticeId;
    }
}
