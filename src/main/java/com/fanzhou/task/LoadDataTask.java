/*
 * The listener hears onPreExecute on the UI thread, the fetch and parse then run in the
 * background, and the TData comes back to the listener on the UI thread.
 */
package com.fanzhou.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;

/**
 * GETs a URL (the one given to execute, else the constructor's) and hands the parsed envelope, a
 * TData of dataClass (or null), to the listener.
 */
public class LoadDataTask<T> extends AsyncTask<String, Object, TData<T>> {
    private final String url;
    private final Class<T> dataClass;
    /**
     * The listener is not final, so setListener can swap or clear it while the task runs; a null
     * listener silences both callbacks.
     */
    private TaskListener listener;

    public LoadDataTask(Context context, String url, Class<T> dataClass, TaskListener listener) {
        this.url = url;
        this.dataClass = dataClass;
        this.listener = listener;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected TData<T> doInBackground(String... urls) {
        // A URL passed to execute takes precedence over the one given to the constructor.
        Result raw = DataLoader.load(urls.length > 0 ? urls[0] : url, null);
        // Null stands for both a failed fetch and a body that did not parse, so the listener
        // cannot tell the two apart.
        return raw.getRawData() == null ? null : DataParser.parseTData(raw.getRawData(), dataClass);
    }

    @Override
    protected void onPostExecute(TData<T> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
