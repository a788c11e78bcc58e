package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A class-management screen with one text field: its button sends the text with the screen's
 * fields to the backend (a POST, or a GET when there are no fields) and hands the answer on.
 * An empty text is refused.
 */
public abstract class ClassFormActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks<Result> {
    private static final int LOADER_SEND = 1;

    protected EditText nameView;
    private MultipartEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_form);
        nameView = findViewById(R.id.etName);
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        Button send = findViewById(R.id.btnRight);
        send.setText(R.string.common_done);
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(v -> send());
    }

    /** Shows the title and the text to start from. */
    protected void setup(String title, String text) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        nameView.setText(text);
    }

    /** The URL for this text. */
    protected abstract String url(String text);

    /** The form fields for this text as name/value pairs (null values left out); null for a GET. */
    protected abstract String[] fields(String text);

    /** Fills the Result from its rawData on the worker thread; status and message by default. */
    protected void parse(Context context, Result result) {
        DataParser.parseResultStatus(context, result);
    }

    /** The backend accepted the text; data is what parse set. */
    protected abstract void onSent(Object data);

    private void send() {
        String text = nameView.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            ToastUtils.showText(this, getString(R.string.class_form_empty));
            return;
        }
        String[] fields = fields(text);
        entity = fields == null ? null : form(fields);
        load(getSupportLoaderManager(), LOADER_SEND, url(text), this);
    }

    /** Starts a fresh loader for the URL, the old one with that id dropped. */
    public static void load(LoaderManager manager, int id, String url, LoaderManager.LoaderCallbacks<Result> callbacks) {
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        manager.destroyLoader(id);
        manager.initLoader(id, args, callbacks);
    }

    /** Adds a text row to the list and returns it. */
    public static TextView addRow(ViewGroup list, CharSequence text) {
        TextView row = (TextView) LayoutInflater.from(list.getContext()).inflate(R.layout.item_class_form_row, list, false);
        row.setText(text);
        list.addView(row);
        return row;
    }

    /** A multipart form of UTF-8 text fields from name/value pairs, null values left out. */
    public static MultipartEntity form(String... fields) {
        MultipartEntity form = new MultipartEntity();
        try {
            for (int i = 0; i + 1 < fields.length; i += 2) {
                if (fields[i + 1] != null) {
                    form.addPart(fields[i], new StringBody(fields[i + 1], Charset.forName("utf-8")));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        DataLoader loader = new DataLoader(this, args, entity);
        loader.setOnCompleteListener((Context context, int loaderId, Result result) -> parse(context, result));
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Result> loader, Result result) {
        getSupportLoaderManager().destroyLoader(LOADER_SEND);
        if (result.getStatus() == 1) {
            onSent(result.getData());
        } else {
            ToastUtils.showText(this, result.getMessage());
        }
    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {
    }
}
