package com.elnoren.mobile.app;

/** BaseActivity under another name. */
public class BaseSingleFragmentActivity extends BaseActivity {
}
