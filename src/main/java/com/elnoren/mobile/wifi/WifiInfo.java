package com.elnoren.mobile.wifi;

/** The WiFi the device is connected to: its name (SSID) and the access point's MAC (BSSID). */
public class WifiInfo {
    private final String name;
    private final String mac;

    public WifiInfo(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
