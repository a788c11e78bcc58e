package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** A list row with a label, and optionally an icon, a time and a red dot. */
public class LabelView extends LinearLayout {
    private final ImageView ivIcon;
    private final TextView tvLabel;
    private final TextView tvTime;
    private final View vRedDot;

    public LabelView(Context context) {
        super(context);
        inflate(context, R.layout.view_label, this);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        tvTime = (TextView) findViewById(R.id.tvTime);
        vRedDot = findViewById(R.id.vRedDot);
    }

    public void setLabel(String label) {
        tvLabel.setText(label);
    }

    public void setLabelTextColor(int color) {
        tvLabel.setTextColor(color);
    }

    public void setIcon(int drawableRes) {
        ivIcon.setImageResource(drawableRes);
        ivIcon.setVisibility(VISIBLE);
    }

    /** The plain row: label only, no icon, time or red dot. */
    public void initStyle() {
        ivIcon.setVisibility(GONE);
        tvTime.setVisibility(GONE);
        vRedDot.setVisibility(GONE);
    }

    /** Redraws the row after its label or colour changed. */
    public void updateStyle() {
        invalidate();
    }

    public void showRedDot() {
        vRedDot.setVisibility(VISIBLE);
    }

    public void hideRedDot() {
        vRedDot.setVisibility(GONE);
    }

    public void setTvTime(String time) {
        tvTime.setText(time);
        tvTime.setVisibility(VISIBLE);
    }
}
