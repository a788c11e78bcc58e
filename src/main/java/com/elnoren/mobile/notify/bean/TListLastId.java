package com.elnoren.mobile.notify.bean;

import android.os.Parcelable;

import com.fanzhou.loader.ListData;

/** A page of list rows and the paging key of the next page. */
public class TListLastId extends ListData<Parcelable> {
    private String lastValue;

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }
}
