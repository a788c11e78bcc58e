/*
 * Model of one topic folder read from JSON and passed as a Parcelable; id and name are only read,
 * while circleId is set by the caller.
 */
package com.elnoren.mobile.group;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.common.JsonParcelable;

/** A folder of topics in a group (circle). */
public class TopicFolder extends JsonParcelable {
    private int id;
    private String name;
    private int circleId;

    public static final Creator<TopicFolder> CREATOR = GsonHelper.creator(TopicFolder.class);

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }
}
