/*
 * A LoadDataTask under another name whose constructor passes every argument straight through.
 */
package com.fanzhou.task;

import android.content.Context;

public class DataTask<T> extends LoadDataTask<T> {
    public DataTask(Context context, String url, Class<T> dataClass, TaskListener listener) {
        super(context, url, dataClass, listener);
    }
}
