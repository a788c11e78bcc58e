package stubserver;

import com.elnoren.util.SignUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the backend stand-in (ApiServer).
 * WiFi punch: the department's attendance WiFi points ("wifi"), punches ("punches") by user and
 * day, punch and re-punch. Answers {"success":..,"msg":..,"data":..}. Every request is signed:
 * its parameters but "enc" as [name=value] in name order, then [key], md5 in "enc". The key is the
 * setting elnoren.wifi.key that the app shares, or for a day's list the key of a shared card
 * ("wifiCards") of that user.
 */
class WifiApi {
    static void register(ApiServer s) {
        s.route("/wifi/list", p -> {
            if (!signed(p, key())) {
                return answer(false, "签名错误", null);
            }
            JsonArray wifiList = new JsonArray();
            for (JsonElement e : s.list("wifi")) {
                if (e.getAsJsonObject().get("deptId").getAsString().equals(p.get("deptId"))) {
                    wifiList.add(e);
                }
            }
            return answer(true, null, data("wifiList", wifiList));
        });
        s.route("/wifi/clockin/list", p -> {
            if (!signed(p, key()) && !signedByCard(s, p)) {
                return answer(false, "签名错误", null);
            }
            JsonArray clockinList = new JsonArray();
            for (JsonElement e : s.list("punches")) {
                JsonObject punch = e.getAsJsonObject();
                if (punch.get("uid").getAsString().equals(p.get("uid")) && punch.get("deptId").getAsString().equals(p.get("deptId"))
                        && day(punch.get("clockinDate").getAsLong()).equals(p.get("clockinDate"))) {
                    clockinList.add(punch);
                }
            }
            return answer(true, null, data("clockinList", clockinList));
        });
        s.route("/wifi/punch", p -> {
            if (!signed(p, key())) {
                return answer(false, "签名错误", null);
            }
            JsonObject wifi = s.find("wifi", "id", p.get("wifiId"));
            if (wifi == null || !wifi.get("deptId").getAsString().equals(p.get("deptId")) || !mac(wifi.get("mac").getAsString()).equals(mac(p.get("wifiMac")))) {
                return answer(false, "不在考勤WiFi范围内", null);
            }
            JsonObject punch = new JsonObject();
            punch.addProperty("id", s.nextId("punches"));
            punch.addProperty("uid", p.get("uid"));
            punch.addProperty("deptId", p.get("deptId"));
            punch.addProperty("duty", Integer.parseInt(p.get("duty")));
            punch.addProperty("inserttime", System.currentTimeMillis());
            punch.addProperty("rate", 0);
            punchAt(punch, p);
            s.list("punches").add(punch);
            return answer(true, "打卡成功", data("punch", punch));
        });
        s.route("/wifi/punch/update", p -> {
            if (!signed(p, key())) {
                return answer(false, "签名错误", null);
            }
            JsonObject punch = s.find("punches", "id", p.get("id"));
            if (punch == null || !punch.get("uid").getAsString().equals(p.get("uid"))) {
                return answer(false, "打卡记录不存在", null);
            }
            punch.addProperty("rate", punch.get("rate").getAsInt() + 1);
            punchAt(punch, p);
            return answer(true, "更新成功", null);
        });
    }

    /** Puts the punch at this moment and at the request's place and WiFi. */
    private static void punchAt(JsonObject punch, Map<String, String> p) {
        long now = System.currentTimeMillis();
        punch.addProperty("clockinDate", now);
        punch.addProperty("updatetime", now);
        punch.addProperty("clockinAddress", p.get("address"));
        punch.addProperty("clockinLngLat", p.get("lngLat"));
        punch.addProperty("wifiId", Integer.parseInt(p.get("wifiId")));
        punch.addProperty("wifiMac", p.get("wifiMac"));
        punch.addProperty("wifiName", p.get("wifiName"));
    }

    static String key() {
        return System.getProperty("elnoren.wifi.key", "elnorenWifiPunch");
    }

    private static boolean signed(Map<String, String> p, String key) {
        StringBuilder token = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("enc")) {
                token.append('[').append(e.getKey()).append('=').append(e.getValue()).append(']');
            }
        }
        return SignUtils.md5(token + "[" + key + "]").equals(p.get("enc"));
    }

    private static boolean signedByCard(ApiServer s, Map<String, String> p) {
        for (JsonElement e : s.list("wifiCards")) {
            JsonObject card = e.getAsJsonObject();
            if (card.get("uid").getAsString().equals(p.get("uid")) && card.get("deptId").getAsString().equals(p.get("deptId"))
                    && signed(p, card.get("md5key").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    private static String mac(String mac) {
        return mac == null ? "" : mac.replaceAll("[^0-9A-Fa-f]", "").toLowerCase();
    }

    private static JsonObject data(String name, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(name, value);
        return data;
    }

    private static JsonObject answer(boolean success, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }
}
