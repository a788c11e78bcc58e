/*
 * A single process-wide instance holds the refresh listeners, and notifyRefresh calls each one on
 * the caller's thread. Because the list is copy-on-write, the loop runs over a snapshot. A
 * listener may add or remove listeners during a notification. Listeners stay held until removed.
 */
package com.elnoren.mobile.resource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the screens that show resources that the stored resources or records changed. */
public class ResourceRefresher {
    public interface RefreshListener {
        void onRefresh();
    }

    private static final ResourceRefresher instance = new ResourceRefresher();
    private final List<RefreshListener> listeners = new CopyOnWriteArrayList<>();

    public static ResourceRefresher getInstance() {
        return instance;
    }

    public void addListener(RefreshListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    public void notifyRefresh() {
        for (RefreshListener listener : listeners) {
            listener.onRefresh();
        }
    }
}
