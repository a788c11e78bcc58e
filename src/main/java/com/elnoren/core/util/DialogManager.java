package com.elnoren.core.util;

import android.app.Dialog;

/**
 * Where the notice list registers each confirm dialog after show(). Nothing reads them back, so
 * none is held: holding them would keep their screens alive.
 */
public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void addDialog(Dialog dialog) {
    }
}
