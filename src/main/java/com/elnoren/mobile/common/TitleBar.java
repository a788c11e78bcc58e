package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** The title bar of the list screens: back, title, and the add and menu buttons (hidden at first). */
public class TitleBar extends RelativeLayout {
    public TextView titleView;
    public Button backButton;
    public Button addButton;
    public Button menuButton;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.btnLeft);
        addButton = findViewById(R.id.btnAdd);
        menuButton = findViewById(R.id.btnRight);
    }
}
