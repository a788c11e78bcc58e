/*
 * Event object that carries one Folders value and exposes it through getFolder.
 */
package com.elnoren.mobile.notify.event;

import com.elnoren.mobile.notify.bean.Folders;

public class FolderEvent {
    private Folders folder;

    public FolderEvent(Folders folder) {
        this.folder = folder;
    }

    public Folders getFolder() {
        return folder;
    }
}
