package com.elnoren.mobile.app;

/** BaseActivity under another name. */
public class BaseActivity2 extends BaseActivity {
}
