package com.elnoren.mobile.login.ui;

import com.elnoren.mobile.app.PlainScreenActivity;

/** A user's basic information (extra "puid"), in its plain form. */
public class LoginInfoActivity extends PlainScreenActivity {
}
