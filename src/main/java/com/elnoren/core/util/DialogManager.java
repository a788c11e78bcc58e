package com.elnoren.core.util;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/** Keeps the open dialogs, so that they can be closed together. */
public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();
    private final List<Dialog> dialogs = new ArrayList<>();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void addDialog(Dialog dialog) {
        dialogs.add(dialog);
    }
}
