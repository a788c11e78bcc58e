package com.elnoren.mobile.main.ui;

import android.app.Activity;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.task.LoadDataTask;
import com.fanzhou.task.SimpleTaskListener;
import com.fanzhou.to.TData;

/**
 * Asks the backend whether there is news for a user. The listener hears on the main thread, and
 * not at all once the screen is destroyed.
 */
public class MsgTipManager {
    private final Activity activity;
    private MsgTipListener listener;
    private boolean destroyed;

    public MsgTipManager(Activity activity) {
        this.activity = activity;
    }

    public void setMsgTipListener(MsgTipListener listener) {
        this.listener = listener;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public void checkTip(String puid) {
        new LoadDataTask<>(activity, ApiUrls.getMsgTipUrl(puid), Boolean.class, new SimpleTaskListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                if (destroyed || listener == null) {
                    return;
                }
                TData<Boolean> tip = (TData<Boolean>) result;
                if (tip != null && tip.getResult() == 1) {
                    listener.onResult(Boolean.TRUE.equals(tip.getData()), tip.getMsg());
                }
                listener.onComplete();
            }
        }).execute();
    }

    public interface MsgTipListener {
        /** data: there is news, shown as the red tag; addinfo: the news itself. */
        void onResult(boolean data, String addinfo);

        void onComplete();
    }
}
