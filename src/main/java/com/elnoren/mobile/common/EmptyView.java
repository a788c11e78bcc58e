/*
 * Compound layout whose two text views are looked up in onFinishInflate, so setMessage and
 * setTipText work only after it is inflated from XML with tvEmptyMessage and tvEmptyTip children.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** Shown in place of an empty list: a message and a tip below it. */
public class EmptyView extends LinearLayout {
    private TextView tvMessage;
    private TextView tvTip;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until inflation finishes, both fields are null.
        tvMessage = findViewById(R.id.tvEmptyMessage);
        tvTip = findViewById(R.id.tvEmptyTip);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setTipText(String tip) {
        tvTip.setText(tip);
    }
}
