package com.elnoren.mobile.notify.bean;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.common.JsonParcelable;

/** A receiver of a notice and whether they have read it. */
public class NoticeReader extends JsonParcelable {
    private String name;
    /** 0 unread, 1 read */
    private int isread;

    public static final Creator<NoticeReader> CREATOR = GsonHelper.creator(NoticeReader.class);

    public String getName() {
        return name;
    }

    public int getIsread() {
        return isread;
    }
}
