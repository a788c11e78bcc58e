package com.fanzhou.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

/** The framework-loader twin of support.DataLoader: fetches args "apiUrl" into a Result. */
public class DataLoader extends AsyncTaskLoader<Result> {
    private final Bundle args;
    private OnCompleteListener onCompleteListener;

    public DataLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Result loadInBackground() {
        Result result = com.fanzhou.loader.support.DataLoader.load(args.getString("apiUrl"), null);
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(getId(), result);
        }
        return result;
    }

    public interface OnCompleteListener {
        void onCompleteInBackground(int id, Result result);
    }
}
