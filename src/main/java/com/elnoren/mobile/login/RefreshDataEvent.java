package com.elnoren.mobile.login;

/** Posted on the default EventBus when the real-name certification status changes. */
public class RefreshDataEvent {
    private final int statusType;

    public RefreshDataEvent(int statusType) {
        this.statusType = statusType;
    }

    public int getStatusType() {
        return statusType;
    }
}
