/*
 * Holds one notice row as parsed from the backend's JSON. It is parcelable through the CREATOR, so
 * it can travel as an Intent extra or fragment argument and be rebuilt on the other side. Its
 * flags steer the screens. send_sign 1 shows the read count, and isProcess 0 shows approve and
 * reject on an approval. isread going from 0 to 1 after a detail load is broadcast as a read
 * change. Equality and hashing rest on id alone, whatever the other fields hold.
 */
package com.elnoren.mobile.notify;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.common.JsonParcelable;

public class NoticeInfo extends JsonParcelable {
    private int id;
    private String idCode;
    private String title;
    private String content;
    /** sender */
    private String createrName;
    private String createrPuid;
    /** 3 not openable, 1000 letter, 4000 approval, else notice */
    private int sourceType;
    /** 0 received, 1 sent by the user */
    private int send_sign;
    /** 0: at root */
    private int folderId;
    /** 0 unread, 1 read */
    private int isread;
    /**
     * Readers so far. NoticeBodyFragment shows it with count_all as the read count, only on
     * notices the user sent.
     */
    private int count_read;
    /**
     * Total receivers, the second number of the read count.
     */
    private int count_all;
    /**
     * 0 while an approval awaits a decision; ApprovalFragment shows its approve and reject row
     * only then.
     */
    private int isProcess;
    private int top;
    /** 1: recalled */
    private int status;
    private String logo;
    /**
     * Epoch milliseconds, as formatTime hands it to Date.
     */
    private long insertTime;

    public static final Creator<NoticeInfo> CREATOR = GsonHelper.creator(NoticeInfo.class);

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSend_sign() {
        return send_sign;
    }

    public void setSend_sign(int send_sign) {
        this.send_sign = send_sign;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public int getCount_all() {
        return count_all;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public int getIsProcess() {
        return isProcess;
    }

    public void setIsProcess(int isProcess) {
        this.isProcess = isProcess;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    /** Rows are matched by id, so a parcelled copy finds its row. */
    @Override
    public boolean equals(Object o) {
        // Two rows with the same id are equal even when titles or read flags differ, so a reloaded
        // copy replaces or finds the older one.
        return o instanceof NoticeInfo && ((NoticeInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals by using id alone; for example, two notices with id 42 hash to 42
        // whatever else differs.
        return id;
    }
}
