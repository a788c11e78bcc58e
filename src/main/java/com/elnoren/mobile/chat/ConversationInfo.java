package com.elnoren.mobile.chat;

/** A chat conversation as the local store keeps it. */
public class ConversationInfo {
    private final String chatId;
    private final int unreadCount;

    public ConversationInfo(String chatId, int unreadCount) {
        this.chatId = chatId;
        this.unreadCount = unreadCount;
    }

    public String getChatId() {
        return chatId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
