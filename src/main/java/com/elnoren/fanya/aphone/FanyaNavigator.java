package com.elnoren.fanya.aphone;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.fanya.aphone.ui.WebPageActivity;
import com.elnoren.fanya.aphone.ui.course.ClassChatActivity;
import com.elnoren.fanya.common.model.Clazz;

/** Opens the course screens. */
public class FanyaNavigator {
    private static final FanyaNavigator INSTANCE = new FanyaNavigator();

    public static FanyaNavigator getInstance() {
        return INSTANCE;
    }

    /** The class's group chat. */
    public void openChat(Activity activity, Clazz clazz, boolean fromNotice) {
        activity.startActivity(new Intent(activity, ClassChatActivity.class)
                .putExtra("chatid", clazz.chatid).putExtra("name", clazz.name));
    }

    /** A web page; type tells how the page is shown. */
    public void openUrl(Activity activity, String title, int type, String url) {
        activity.startActivity(new Intent(activity, WebPageActivity.class).putExtra("title", title).putExtra("url", url));
    }
}
