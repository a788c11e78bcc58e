package com.elnoren.mobile.notify;

import android.os.AsyncTask;

import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.task.TaskListener;
import com.fanzhou.to.TMsg;

/** Deletes a notice: GETs the URL given to execute and hands the TMsg (or null) to the listener. */
public class NoticeDeleteTask extends AsyncTask<String, Void, TMsg> {
    private TaskListener listener;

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
    protected TMsg doInBackground(String... urls) {
        Result raw = DataLoader.load(urls[0], null);
        return raw.getRawData() == null ? null : DataParser.parseTData(raw.getRawData(), String.class);
    }

    @Override
    protected void onPostExecute(TMsg result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
