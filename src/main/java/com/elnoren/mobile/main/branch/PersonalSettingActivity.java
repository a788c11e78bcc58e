package com.elnoren.mobile.main.branch;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The personal-privacy screen: plain, it shows what it was handed. */
public class PersonalSettingActivity extends PlainScreenActivity {
}
