package com.elnoren.fanya.aphone.ui.course;

import com.elnoren.mobile.app.PlainScreenActivity;

/** A class's group chat (extras "chatid", "name"), in its plain form: no chat service is rebuilt. */
public class ClassChatActivity extends PlainScreenActivity {
}
