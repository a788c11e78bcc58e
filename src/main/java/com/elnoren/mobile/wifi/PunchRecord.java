/*
 * Holds one punch as plain fields, with no logic. PunchRecordAdapter reads duty, clockinDate,
 * wifiName and clockinAddress to draw a row.
 */
package com.elnoren.mobile.wifi;

/** One punch: duty 1 on duty, 2 off duty. */
public class PunchRecord {
    private int id;
    /**
     * PunchRecordAdapter shows the after-work label for 2 and the punch label for every other
     * value.
     */
    private int duty;
    /**
     * A long timestamp. The adapter formats it and tests it for today through WifiPunchUtils, and
     * only a record from today can be punched again.
     */
    private long clockinDate;
    /**
     * Shown after wifiName, separated by a single space.
     */
    private String clockinAddress;
    /**
     * clockinLngLat and lngLat are two separate strings; nothing here converts between them.
     */
    private String clockinLngLat;
    private String lngLat;
    private String deptId;
    private long insertTime;
    private long updateTime;
    /**
     * wifiId, wifiMac and wifiName are set independently, and no check here keeps them consistent.
     */
    private int wifiId;
    private String wifiMac;
    private String wifiName;
    private int rate;
    private String uid;
    /**
     * A string kept apart from clockinDate. Neither field is derived from the other, so each must
     * be set on its own.
     */
    private String datetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDuty() {
        return duty;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public long getClockinDate() {
        return clockinDate;
    }

    public void setClockinDate(long clockinDate) {
        this.clockinDate = clockinDate;
    }

    public String getClockinAddress() {
        return clockinAddress;
    }

    public void setClockinAddress(String clockinAddress) {
        this.clockinAddress = clockinAddress;
    }

    public void setClockinLngLat(String clockinLngLat) {
        this.clockinLngLat = clockinLngLat;
    }

    public String getLngLat() {
        return lngLat;
    }

    public void setLngLat(String lngLat) {
        this.lngLat = lngLat;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getWifiId() {
        return wifiId;
    }

    public void setWifiId(int wifiId) {
        this.wifiId = wifiId;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
