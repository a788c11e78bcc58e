package com.elnoren.mobile.settings;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The share-the-app screen: plain, it shows what it was handed. */
public class InviteFriend2AppActivity extends PlainScreenActivity {
}
