package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.app.PlainScreenActivity;

/** Writing a new notice: a plain screen, the notice list reads no result from it. */
public class CreateNoticeActivity2 extends PlainScreenActivity {
}
