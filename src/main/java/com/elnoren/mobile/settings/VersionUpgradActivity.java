package com.elnoren.mobile.settings;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The version screen: plain, it shows what it was handed. */
public class VersionUpgradActivity extends PlainScreenActivity {
}
