package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.chat.ConversationInfo;

/**
 * Stand-in for the chat service's local store of conversations: unread counts by chat id in the
 * preferences file "conversations". No chat service is rebuilt.
 */
public class ConversationManager {
    private final SharedPreferences store;

    private ConversationManager(Context context) {
        store = context.getApplicationContext().getSharedPreferences("conversations", Context.MODE_PRIVATE);
    }

    /** The store of the application that context belongs to. */
    public static ConversationManager getInstance(Context context) {
        return new ConversationManager(context);
    }

    /** The conversation of that chat, null when the store has none. */
    public ConversationInfo getConversationInfo(String chatId) {
        return store.contains(chatId) ? new ConversationInfo(chatId, store.getInt(chatId, 0)) : null;
    }
}
