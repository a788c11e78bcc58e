package com.fanzhou.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A list footer that asks for the next page: startLoading (or showLoading) calls the listener
 * while loading is enabled and not already under way. Status 2 is idle.
 */
public class LoadMoreFooter extends TextView {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_IDLE = 2;
    public static final int STATUS_NO_MORE = 3;

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadEnable = true;
    private int status = STATUS_IDLE;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /** A disabled footer is hidden and starts nothing. */
    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        setVisibility(loadEnable ? View.VISIBLE : View.GONE);
    }

    public void startLoading() {
        if (!loadEnable || status == STATUS_LOADING) {
            return;
        }
        show(STATUS_LOADING, "正在加载…");
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public void showLoading() {
        startLoading();
    }

    public void stopLoading() {
        if (status == STATUS_LOADING) {
            reset();
        }
    }

    public void showNoMore() {
        show(STATUS_NO_MORE, "没有更多了");
    }

    public void showReady() {
        show(STATUS_IDLE, "上拉加载更多");
    }

    public void reset() {
        showReady();
    }

    public int getStatus() {
        return status;
    }

    private void show(int status, String text) {
        this.status = status;
        setText(text);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
