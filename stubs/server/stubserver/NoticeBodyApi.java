package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (ApiServer).
 * Notice bodies (reading marks the reader's copy read), approvals, sent notices and a notice's
 * readers, on NoticeApi's per-user copies: a notice's receivers are its copies with send_sign 0,
 * each with the receiver's "name"; the sender's copy has send_sign 1.
 */
class NoticeBodyApi {
    static final int PAGE_SIZE = 20;

    static void register(ApiServer s) {
        s.route("/notice/detail", p -> {
            JsonObject notice = own(s, p);
            if (notice == null) {
                return ApiServer.fail("通知不存在");
            }
            notice.addProperty("isread", 1);
            return ApiServer.ok(null, view(s, notice));
        });
        s.route("/notice/approve", p -> {
            JsonObject notice = own(s, p);
            if (notice == null) {
                return ApiServer.fail("通知不存在");
            }
            if (notice.get("sourceType").getAsInt() != 4000 || notice.get("send_sign").getAsInt() != 0) {
                return ApiServer.fail("无权审批");
            }
            if (notice.has("isProcess") && notice.get("isProcess").getAsInt() != 0) {
                return ApiServer.fail("该审批已处理");
            }
            boolean agree = "1".equals(p.get("agree"));
            // every copy, the sender's too, carries the result
            for (JsonObject n : copies(s, p.get("id"), false)) {
                n.addProperty("isProcess", 1);
                n.addProperty("approveResult", agree ? 1 : 2);
            }
            return ApiServer.ok(agree ? "已同意" : "已拒绝", view(s, notice));
        });
        s.route("/notice/sent", p -> {
            JsonObject user = s.user(p.get("uid"));
            if (user == null) {
                return ApiServer.fail("用户不存在");
            }
            String folderId = p.get("folderId");
            String keyword = p.get("keyword");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.list("notices")) {
                JsonObject n = e.getAsJsonObject();
                boolean listed = folderId != null ? NoticeApi.inFolder(user, n, Integer.parseInt(folderId))
                        : NoticeApi.mine(user, n) && "1".equals(ApiServer.text(n, "send_sign"));
                if (listed && (keyword == null || ApiServer.text(n, "title").contains(keyword) || ApiServer.text(n, "content").contains(keyword))) {
                    found.add(view(s, n));
                }
            }
            found.sort(Comparator.comparingLong((JsonObject n) -> n.get("insertTime").getAsLong()).reversed());
            return ApiServer.ok(null, page(found, p.get("page")));
        });
        s.route("/notice/readers", p -> {
            String keyword = p.get("keyword");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject r : copies(s, p.get("id"), true)) {
                if (keyword == null || ApiServer.text(r, "name").contains(keyword)) {
                    found.add(r);
                }
            }
            return ApiServer.ok(null, page(found, p.get("page")));
        });
    }

    /** The signed-in user's copy of notice "id", or null. */
    static JsonObject own(ApiServer s, Map<String, String> p) {
        JsonObject user = s.user(p.get("uid"));
        List<JsonObject> own = user == null ? null : NoticeApi.notices(s, user, String.valueOf(p.get("id")));
        return own == null ? null : own.get(0);
    }

    /** The copies of the notice with this id, only its receivers' when receivers is set. */
    static List<JsonObject> copies(ApiServer s, String id, boolean receivers) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (ApiServer.text(n, "id").equals(id) && !(receivers && "1".equals(ApiServer.text(n, "send_sign")))) {
                found.add(n);
            }
        }
        return found;
    }

    /** A copy of the user's copy with the notice's read counts among its receivers. */
    private static JsonObject view(ApiServer s, JsonObject notice) {
        JsonObject v = notice.deepCopy();
        int read = 0;
        List<JsonObject> receivers = copies(s, ApiServer.text(notice, "id"), true);
        for (JsonObject r : receivers) {
            read += r.get("isread").getAsInt();
        }
        v.addProperty("count_all", receivers.size());
        v.addProperty("count_read", read);
        return v;
    }

    private static JsonObject page(List<JsonObject> rows, String page) {
        return ApiServer.page(rows, page == null ? 1 : Integer.parseInt(page), PAGE_SIZE);
    }
}
