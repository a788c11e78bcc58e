package com.fanzhou.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list footer for paging: ready (2) to load more, loading, or no more. While loading is
 * disabled it shows nothing and starts nothing.
 */
public class LoadMoreFooter extends LinearLayout {
    /** Not loading, after a load has stopped. */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_READY = 2;
    public static final int STATUS_NO_MORE = 3;

    private final ProgressBar progressBar;
    private final TextView textView;
    private int status = STATUS_READY;
    private boolean loadEnable = true;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Takes its own taps, so that they never reach a list's onItemClick as a row.
        setClickable(true);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(padding * 2, padding * 2));
        textView = new TextView(context);
        addView(textView);
        update();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        update();
    }

    /** Shows loading and asks the listener for the next page, when loading is enabled. */
    public void startLoading() {
        if (!loadEnable || status == STATUS_LOADING) {
            return;
        }
        status = STATUS_LOADING;
        update();
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public void showLoading() {
        startLoading();
    }

    public void stopLoading() {
        status = STATUS_IDLE;
        update();
    }

    public void showNoMore() {
        status = STATUS_NO_MORE;
        update();
    }

    public void showReady() {
        status = STATUS_READY;
        update();
    }

    public void reset() {
        showReady();
    }

    public int getStatus() {
        return status;
    }

    private void update() {
        progressBar.setVisibility(loadEnable && status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        textView.setVisibility(loadEnable && status != STATUS_IDLE ? View.VISIBLE : View.GONE);
        textView.setText(status == STATUS_LOADING ? "正在加载..." : status == STATUS_NO_MORE ? "没有更多了" : "加载更多");
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
