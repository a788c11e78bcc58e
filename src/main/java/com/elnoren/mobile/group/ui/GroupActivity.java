package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.app.PlainScreenActivity;

/** A group's screen: plain, it shows the group it was handed. */
public class GroupActivity extends PlainScreenActivity {
}
