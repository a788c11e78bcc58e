package com.elnoren.mobile.login.ui;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The account screen: plain, it shows what it was handed. */
public class PersonProfileActivity extends PlainScreenActivity {
}
