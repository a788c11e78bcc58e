package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

/** A bean parcelled as its JSON; each subclass names its CREATOR with GsonHelper.creator. */
public abstract class JsonParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonHelper.getGson().toJson(this));
    }
}
