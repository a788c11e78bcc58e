/*
 * Holds one notice folder as the backend sends it, with its notice and unread counts. It is
 * parcelable, so it can ride in extras and events. NoticeMoveEvent carries one as a move target.
 * MoveFolderAdapter lists them and greys the row whose id matches the current folder or the
 * notice's folderId. Equality and hashing rest on id alone.
 */
package com.elnoren.mobile.notify.bean;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.common.JsonParcelable;

public class Folders extends JsonParcelable {
    private int id;
    private String uuid;
    private String folderName;
    /**
     * Notices in the folder, including those already read.
     */
    private int noticeCount;
    /**
     * The unread part of noticeCount, so it is never meant to exceed it.
     */
    private int noReadCount;
    /** 0 not pinned, 1 pinned */
    private int top;
    private int createrPuid;
    private long insertTime;
    /**
     * A position value kept as sent; nothing here sorts by it.
     */
    private int order;
    private int pid;
    private long updateTime;
    private String xpath;

    public static final Creator<Folders> CREATOR = GsonHelper.creator(Folders.class);

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getXpath() {
        return xpath;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }

    /** Rows are matched by id, so a parcelled copy finds its row. */
    @Override
    public boolean equals(Object o) {
        // A folder parcelled into an event or extra still equals the list's row with the same id,
        // so it can be found with indexOf or contains.
        return o instanceof Folders && ((Folders) o).id == id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals by using id alone; for example, folders with id 5 hash to 5 whatever
        // their names.
        return id;
    }
}
