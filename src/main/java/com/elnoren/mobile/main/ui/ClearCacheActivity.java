package com.elnoren.mobile.main.ui;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The clear-cache screen: plain, it shows what it was handed. */
public class ClearCacheActivity extends PlainScreenActivity {
}
