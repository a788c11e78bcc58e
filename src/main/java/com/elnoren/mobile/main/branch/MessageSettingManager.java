/*
 * load and save both go through request. It GETs a URL built from the user's uid on an AsyncTask
 * and parses the answer's data as an Integer. On status 1 the shared MessageTipConfig.noticeDetail
 * is updated: with the loaded value for a load, and with the sent value for a save. The listener
 * then hears onLoaded or onSaved whatever the status, so it must check the result itself.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

/** Loads and saves the notice-detail switch on the backend; the listener hears on the main thread. */
public class MessageSettingManager {
    private MessageSettingListener listener;

    public void setListener(MessageSettingListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        request(ApiUrls.getNoticeDetailSettingUrl(ApiUrls.getUid(context)), -1);
    }

    public void save(Context context, int value) {
        request(ApiUrls.getSaveNoticeDetailSettingUrl(ApiUrls.getUid(context), value), value);
    }

    /** saved is -1 for a load, else the value being saved. */
    private void request(final String url, final int saved) {
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                Result result = DataLoader.load(url, null);
                if (result.getRawData() != null) {
                    // Only a non-null raw body is parsed; otherwise the Result goes back as the
                    // loader left it.
                    DataParser.parseObject(null, result, Integer.class);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                if (result.getStatus() == 1) {
                    // Example: save(ctx, 0) answered with status 1 sets noticeDetail to 0, and a
                    // load answered with status 1 and data 1 sets it to 1. A failed status leaves
                    // the old value.
                    MessageTipConfig.noticeDetail = saved < 0 ? (Integer) result.getData() : saved;
                }
                if (listener != null) {
                    if (saved < 0) {
                        listener.onLoaded(result);
                    } else {
                        listener.onSaved(result);
                    }
                }
            }
        }.execute();
    }

    public interface MessageSettingListener {
        void onLoaded(Result result);

        void onSaved(Result result);
    }
}
