package com.elnoren.fanya.common.model;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.common.JsonParcelable;

import java.io.Serializable;

public class Clazz extends JsonParcelable implements Serializable {
    public String id;
    public String name;
    public String chatid;
    public String bbsid;
    public Course course;
    /** 2: a course that came from another source, not kept in recent records. */
    public int comeFrom;

    public static final Creator<Clazz> CREATOR = GsonHelper.creator(Clazz.class);
}
