package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;

/** A row that opens a chat, with its label and the conversation's unread count. */
public class ChatEntryView extends LinearLayout {
    private final TextView labelView;
    private final TextView unreadView;

    public ChatEntryView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_chat_entry, this);
        labelView = findViewById(R.id.tvLabel);
        unreadView = findViewById(R.id.tvUnread);
    }

    public void setTvLabel(String label) {
        labelView.setText(label);
    }

    public void setOnClickListener(OnEntryClickListener listener) {
        setOnClickListener(v -> listener.onEntryClick());
    }

    /** Shows the unread count, none without a conversation or unread messages. */
    public void setConversationInfo(ConversationInfo info) {
        boolean unread = info != null && info.getUnreadCount() > 0;
        unreadView.setVisibility(unread ? View.VISIBLE : View.GONE);
        unreadView.setText(unread ? String.valueOf(info.getUnreadCount()) : "");
    }

    public interface OnEntryClickListener {
        void onEntryClick();
    }
}
