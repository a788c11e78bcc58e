package com.elnoren.mobile.notify.event;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;

/**
 * Posted on the EventBus when notices change: type 1 deleted, 2 marked read, 3 recalled, 4 moved
 * (into folder, or to the root when folder is null; count notices, unreadCount of them unread,
 * from oldFolderId).
 */
public class NoticeMoveEvent {
    private NoticeInfo noticeInfo;
    private Folders folder;
    private int count;
    private int unreadCount;
    private int oldFolderId;
    private int type;

    public NoticeMoveEvent(NoticeInfo noticeInfo, int type) {
        this.noticeInfo = noticeInfo;
        this.type = type;
    }

    public NoticeMoveEvent(NoticeInfo noticeInfo, Folders folder, int count, int unreadCount, int oldFolderId, int type) {
        this(noticeInfo, type);
        this.folder = folder;
        this.count = count;
        this.unreadCount = unreadCount;
        this.oldFolderId = oldFolderId;
    }

    public NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public Folders getFolder() {
        return folder;
    }

    public int getCount() {
        return count;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getOldFolderId() {
        return oldFolderId;
    }

    public int getType() {
        return type;
    }
}
