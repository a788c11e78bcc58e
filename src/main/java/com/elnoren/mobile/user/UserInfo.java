/*
 * Holds a user's three ids, real name and avatar URL as plain fields, with one getter and one
 * setter each. There are no checks, so any field stays null until it is set.
 */
package com.elnoren.mobile.user;

public class UserInfo {
    /**
     * id, puid and unitId are separate strings, and nothing here converts between them.
     */
    private String id;
    private String puid;
    private String unitId;
    private String realName;
    private String avatarUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
