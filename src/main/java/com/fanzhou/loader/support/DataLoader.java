/*
 * Runs one fetch per loader start on a background thread. load() is the shared step, also used by
 * the other loaders and tasks: it fills rawData with the body, or on IOException leaves rawData
 * null and sets a message. The optional listener sees each result on the loader thread before the
 * result is delivered.
 */
package com.fanzhou.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.loader.Result;
import com.fanzhou.util.HttpUtils;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.IOException;

/** Fetches args "apiUrl" (POSTing the entity when there is one) into a Result's rawData. */
public class DataLoader extends AsyncTaskLoader<Result> {
    private final Bundle args;
    private final MultipartEntity entity;
    private OnCompleteListener onCompleteListener;

    public DataLoader(Context context, Bundle args) {
        this(context, args, null);
    }

    public DataLoader(Context context, Bundle args, MultipartEntity entity) {
        super(context);
        this.args = args;
        this.entity = entity;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    protected void onStartLoading() {
        // Calling forceLoad on every start means a loader that starts again fetches again instead
        // of reusing its last result.
        forceLoad();
    }

    @Override
    public Result loadInBackground() {
        Result result = load(args.getString("apiUrl"), entity);
        if (onCompleteListener != null) {
            // Runs on the background thread, so the listener must not touch views.
            onCompleteListener.onCompleteInBackground(getContext(), getId(), result);
        }
        return result;
    }

    /** The fetch shared with the framework DataLoader. */
    public static Result load(String url, MultipartEntity entity) {
        Result result = new Result();
        try {
            result.setRawData(HttpUtils.fetch(url, entity));
        } catch (IOException e) {
            // The message is fixed text and rawData stays null, which is how callers tell a failed
            // fetch from a received body.
            result.setMessage("网络连接失败");
        }
        return result;
    }

    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int loaderId, Result result);
    }
}
