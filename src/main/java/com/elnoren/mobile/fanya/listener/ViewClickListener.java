package com.elnoren.mobile.fanya.listener;

import android.view.View;

/** A tap on a list's own view, such as its footer. */
public interface ViewClickListener {
    void onViewClick(View view);
}
