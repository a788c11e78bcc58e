package com.elnoren.fanya.common.model;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.common.JsonParcelable;

import java.io.Serializable;

public class Course extends JsonParcelable implements Serializable {
    public String id;
    public String name;
    public String imageurl;
    public String teacherfactor;

    public static final Creator<Course> CREATOR = GsonHelper.creator(Course.class);
}
