package stubserver;

import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in (ApiServer): settings, with the per-user notice-detail switch, the
 * unit account and the news check.
 */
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
        s.route("/setting/unitAccount", p -> {
            JsonObject user = s.user(p.get("puid"));
            if (user == null) {
                return ApiServer.fail("用户不存在");
            }
            JsonObject account = new JsonObject();
            account.addProperty("isCertify", user.has("isCertify") ? user.get("isCertify").getAsInt() : 0);
            return ApiServer.ok(null, account);
        });
        s.route("/setting/msgTip", p -> {
            JsonObject user = s.user(p.get("puid"));
            if (user == null) {
                return ApiServer.fail("用户不存在");
            }
            String news = ApiServer.text(user, "news");
            return ApiServer.ok(news, !news.isEmpty());
        });
    }
}
