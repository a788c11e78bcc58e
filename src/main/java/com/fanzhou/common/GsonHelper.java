/*
 * Holds one Gson instance shared across the app. It also makes Parcelable creators that rebuild
 * beans from the single JSON string that JsonParcelable writes.
 */
package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

public class GsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Returns the same instance as getGson under another name.
     */
    public static Gson getInstance() {
        return getGson();
    }

    /** Parcels a bean as its JSON: writeToParcel writes toJson(this), this creator reads it back. */
    public static <T> Parcelable.Creator<T> creator(final Class<T> clazz) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                // Reads back the one string that writeToParcel wrote, so both sides must use this
                // same JSON form.
                return GSON.fromJson(source.readString(), clazz);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // A generic T[] cannot be created with new, so reflection builds an array of the
                // real class with size empty slots.
                return (T[]) Array.newInstance(clazz, size);
            }
        };
    }
}
