package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Notice bodies (reading marks read for the receiver), approvals, sent notices and a notice's
 * readers. A notice's receivers are the "noticeReaders" entries {noticeId, uid, name, isread}.
 */
class NoticeBodyApi {
    static final int PAGE_SIZE = 20;

    static void register(ApiServer s) {
        s.route("/notice/detail", p -> {
            JsonObject user = s.user(p.get("uid"));
            JsonObject notice = s.find("notices", "id", p.get("id"));
            if (user == null || notice == null) {
                return ApiServer.fail("通知不存在");
            }
            JsonObject reader = reader(s, notice, user);
            if (reader != null) {
                reader.addProperty("isread", 1);
            }
            return ApiServer.ok(null, view(s, notice, user));
        });
        s.route("/notice/approve", p -> {
            JsonObject user = s.user(p.get("uid"));
            JsonObject notice = s.find("notices", "id", p.get("id"));
            if (user == null || notice == null) {
                return ApiServer.fail("通知不存在");
            }
            if (notice.get("sourceType").getAsInt() != 4000 || reader(s, notice, user) == null) {
                return ApiServer.fail("无权审批");
            }
            if (notice.has("isProcess") && notice.get("isProcess").getAsInt() != 0) {
                return ApiServer.fail("该审批已处理");
            }
            boolean agree = "1".equals(p.get("agree"));
            notice.addProperty("isProcess", 1);
            notice.addProperty("approveResult", agree ? 1 : 2);
            return ApiServer.ok(agree ? "已同意" : "已拒绝", view(s, notice, user));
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
                boolean listed = folderId != null ? folderId.equals(text(n, "folderId"))
                        : text(user, "puid").equals(text(n, "createrPuid"));
                if (listed && (keyword == null || text(n, "title").contains(keyword) || text(n, "content").contains(keyword))) {
                    found.add(view(s, n, user));
                }
            }
            found.sort(Comparator.comparingLong((JsonObject n) -> n.get("insertTime").getAsLong()).reversed());
            return ApiServer.ok(null, page(found, p.get("page")));
        });
        s.route("/notice/readers", p -> {
            String keyword = p.get("keyword");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.list("noticeReaders")) {
                JsonObject r = e.getAsJsonObject();
                if (text(r, "noticeId").equals(p.get("id")) && (keyword == null || text(r, "name").contains(keyword))) {
                    found.add(r);
                }
            }
            return ApiServer.ok(null, page(found, p.get("page")));
        });
    }

    /** The user's entry among the notice's receivers, or null. */
    private static JsonObject reader(ApiServer s, JsonObject notice, JsonObject user) {
        for (JsonElement e : s.list("noticeReaders")) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "noticeId").equals(text(notice, "id")) && text(r, "uid").equals(text(user, "id"))) {
                return r;
            }
        }
        return null;
    }

    /** The notice as the user sees it: sent by them or not, read or not, and its read counts. */
    private static JsonObject view(ApiServer s, JsonObject notice, JsonObject user) {
        JsonObject v = notice.deepCopy();
        boolean sent = text(user, "puid").equals(text(notice, "createrPuid"));
        int all = 0;
        int read = 0;
        for (JsonElement e : s.list("noticeReaders")) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "noticeId").equals(text(notice, "id"))) {
                all++;
                read += r.get("isread").getAsInt();
            }
        }
        JsonObject reader = reader(s, notice, user);
        v.addProperty("send_sign", sent ? 1 : 0);
        v.addProperty("isread", sent || reader != null && reader.get("isread").getAsInt() == 1 ? 1 : 0);
        v.addProperty("count_all", all);
        v.addProperty("count_read", read);
        return v;
    }

    /** One page of PAGE_SIZE rows: {list, allCount, page, pageCount}; page from 1. */
    private static JsonObject page(List<JsonObject> rows, String page) {
        int p = page == null ? 1 : Integer.parseInt(page);
        JsonArray list = new JsonArray();
        for (int i = (p - 1) * PAGE_SIZE; i < Math.min(rows.size(), p * PAGE_SIZE); i++) {
            list.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("allCount", rows.size());
        o.addProperty("page", p);
        o.addProperty("pageCount", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return o;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
