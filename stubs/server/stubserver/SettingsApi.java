package stubserver;

import com.google.gson.JsonObject;

/** Settings: the per-user notice-detail switch. */
class SettingsApi {
    static void register(ApiServer s) {
        s.route("/setting/noticeDetail", p -> {
            JsonObject user = s.user(p.get("uid"));
            if (user == null) {
                return ApiServer.fail("用户不存在");
            }
            return ApiServer.ok(null, user.has("noticeDetail") ? user.get("noticeDetail").getAsInt() : 1);
        });
        s.route("/setting/noticeDetail/save", p -> {
            JsonObject user = s.user(p.get("uid"));
            if (user == null) {
                return ApiServer.fail("用户不存在");
            }
            user.addProperty("noticeDetail", Integer.parseInt(p.get("value")));
            return ApiServer.ok("保存成功", user.get("noticeDetail").getAsInt());
        });
    }
}
