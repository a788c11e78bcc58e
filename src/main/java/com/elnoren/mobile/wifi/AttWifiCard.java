/*
 * Holds a card's title, user, day, icon URL, department id, uid and md5key, exposed through
 * getters only. There are no setters and no constructor, so the values arrive through the CREATOR
 * from GsonHelper.creator when the card is read from a Parcel.
 */
package com.elnoren.mobile.wifi;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.common.JsonParcelable;

/** A shared attendance card: whose punches on which day, signed with the card's own key. */
public class AttWifiCard extends JsonParcelable {
    private String title;
    private String user;
    private String clockinDate;
    private String iconUrl;
    private String deptId;
    private String uid;
    private String md5key;

    /**
     * Android's Parcelable contract needs this public static CREATOR field to rebuild the card.
     */
    public static final Creator<AttWifiCard> CREATOR = GsonHelper.creator(AttWifiCard.class);

    public String getTitle() {
        return title;
    }

    public String getUser() {
        return user;
    }

    public String getClockinDate() {
        return clockinDate;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getUid() {
        return uid;
    }

    public String getMd5key() {
        return md5key;
    }
}
