/*
 * Runs the shared fetch on a loader thread and always returns a non-null TData.
 */
package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;

/** Fetches args "url" and parses the envelope into a TData whose data is of dataClass. */
public class DepDataLoader<T> extends AsyncTaskLoader<TData<T>> {
    private final Bundle args;
    private final Class<T> dataClass;

    public DepDataLoader(Context context, Bundle args, Class<T> dataClass, boolean unused) {
        super(context);
        this.args = args;
        this.dataClass = dataClass;
    }

    @Override
    protected void onStartLoading() {
        // Each start fetches again; nothing is cached between starts.
        forceLoad();
    }

    @Override
    public TData<T> loadInBackground() {
        Result raw = DataLoader.load(args.getString("url"), null);
        TData<T> data = raw.getRawData() == null ? null : DataParser.parseTData(raw.getRawData(), dataClass);
        // When there is no body, or the body is not an envelope, an empty TData carries the fetch
        // message. That message is the network failure text after an IOException and null
        // otherwise.
        if (data == null) {
            data = new TData<>();
            data.setErrorMsg(raw.getMessage());
        }
        return data;
    }
}
