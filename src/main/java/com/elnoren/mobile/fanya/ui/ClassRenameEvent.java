package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.model.Clazz;

/** A class was renamed; it carries the class with its new name. */
public class ClassRenameEvent {
    private final Clazz clazz;

    public ClassRenameEvent(Clazz clazz) {
        this.clazz = clazz;
    }

    public Clazz getClazz() {
        return clazz;
    }
}
