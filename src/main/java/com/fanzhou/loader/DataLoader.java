package com.fanzhou.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.fanzhou.to.TData;

/**
 * The framework-loader twin of support.DataLoader: fetches args "apiUrl" into a Result, with the
 * answer's "msg" as its message; without an answer rawData is "", which no JSON parser takes.
 */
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
        if (result.getRawData() == null) {
            result.setRawData("");
        } else {
            TData<String> answer = DataParser.parseTData(result.getRawData(), String.class);
            result.setMessage(answer == null ? null : answer.getMsg());
        }
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(getId(), result);
        }
        return result;
    }

    public interface OnCompleteListener {
        void onCompleteInBackground(int id, Result result);
    }
}
