package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/** A page of notices and the key of the next page. */
public class Notices {
    private List<NoticeInfo> list;
    private String lastGetId;

    public List<NoticeInfo> getList() {
        return list;
    }

    public String getLastGetId() {
        return lastGetId;
    }
}
