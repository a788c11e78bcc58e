package com.elnoren.mobile.notify;

import com.fanzhou.task.LoadDataTask;

/** Deletes a notice: GETs the URL given to execute and hands the TMsg (or null) to the listener. */
public class NoticeDeleteTask extends LoadDataTask<String> {
    public NoticeDeleteTask() {
        super(null, null, String.class, null);
    }
}
