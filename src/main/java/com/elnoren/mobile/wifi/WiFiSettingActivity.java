package com.elnoren.mobile.wifi;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The WiFi punch settings, a plain target (DESIGN "Screens"). */
public class WiFiSettingActivity extends PlainScreenActivity {
}
