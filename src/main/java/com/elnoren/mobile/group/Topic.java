package com.elnoren.mobile.group;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.common.JsonParcelable;

/** A group topic; folderId 0 means it lies at the group's root. */
public class Topic extends JsonParcelable {
    private int id;
    private int folderId;

    public static final Creator<Topic> CREATOR = GsonHelper.creator(Topic.class);

    public int getId() {
        return id;
    }

    public int getFolderId() {
        return folderId;
    }
}
