package com.elnoren.fanya.common.api;

import static com.elnoren.mobile.ApiUrls.url;

import com.elnoren.mobile.wifi.PunchRecord;

/** Class-management and WiFi punch URLs, built by ApiUrls.url on the one backend host. */
public class ApiUrlBuilder {

    // class group list

    // teacher class manager

    // wifi punch: every parameter is signed (see WifiPunchUtils), the md5 goes as "enc"

    public static String getPunchUrl(PunchRecord record, String sign) {
        return punchUrl("/wifi/punch", null, record, sign);
    }

    public static String getUpdatePunchUrl(PunchRecord record, String sign) {
        return punchUrl("/wifi/punch/update", record.getId(), record, sign);
    }

    private static String punchUrl(String path, Integer id, PunchRecord r, String sign) {
        return url(path, "address", r.getClockinAddress(), "datetime", r.getDatetime(), "deptId", r.getDeptId(), "duty", r.getDuty(),
                "id", id, "lngLat", r.getLngLat(), "sign", "officeApp", "uid", r.getUid(), "wifiId", r.getWifiId(),
                "wifiMac", r.getWifiMac(), "wifiName", r.getWifiName(), "enc", sign);
    }

    public static String getClockinListUrl(String deptId, String uid, String clockinDate, String datetime, String sign) {
        return url("/wifi/clockin/list", "clockinDate", clockinDate, "datetime", datetime, "deptId", deptId, "sign", "officeApp", "uid", uid, "enc", sign);
    }

    public static String getWifiListUrl(String deptId, String uid, String datetime, String sign) {
        return url("/wifi/list", "datetime", datetime, "deptId", deptId, "sign", "officeApp", "uid", uid, "enc", sign);
    }
}
