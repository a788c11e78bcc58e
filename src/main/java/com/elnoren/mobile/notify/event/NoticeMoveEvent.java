/*
 * Carries one notice change on the EventBus, with every field final and set once. The short
 * constructor is for changes that need no folder. It leaves folder null and count, unreadCount and
 * oldFolderId at 0, as NoticeBodyFragment does when it posts type 2. The long constructor fills
 * them all for a move.
 */
package com.elnoren.mobile.notify.event;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;

/** A notice changed: type 1 deleted, 2 read, 3 recalled, 4 moved (to folder, with its counts). */
public class NoticeMoveEvent {
    private final NoticeInfo noticeInfo;
    private final Folders folder;
    private final int count;
    private final int unreadCount;
    /**
     * 0 from the short constructor, the same value NoticeInfo.folderId uses for the root.
     */
    private final int oldFolderId;
    private final int type;

    public NoticeMoveEvent(NoticeInfo noticeInfo, int type) {
        this(noticeInfo, null, 0, 0, 0, type);
    }

    public NoticeMoveEvent(NoticeInfo noticeInfo, Folders folder, int count, int unreadCount, int oldFolderId, int type) {
        this.noticeInfo = noticeInfo;
        this.folder = folder;
        this.count = count;
        this.unreadCount = unreadCount;
        this.oldFolderId = oldFolderId;
        this.type = type;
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
