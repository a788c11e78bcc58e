package com.elnoren.fanya.aphone.ui;

import com.elnoren.mobile.app.PlainScreenActivity;

/** A web page (extras "title", "url"), in its plain form. */
public class WebPageActivity extends PlainScreenActivity {
}
