package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the backend stand-in (ApiServer): the notice list. A page of the user's notices (newest
 * first, then by id, 10 a page, after the row that lastGetId "insertTime_id" names; "0" when none is
 * left), the pinned notices on the first page, and there too, unless filtered or searched, the
 * folders and the newest sent notice; pinning, recalling, pinning folders. A course's notices carry
 * its "courseId".
 */
class NoticeListApi {
    static final int PAGE_SIZE = 10;

    static void register(ApiServer s) {
        s.route("/notice/list", p -> {
            JsonObject user = s.user(p.get("uid"));
            if (user == null) {
                return ApiServer.fail("用户不存在");
            }
            String lastGetId = p.get("lastGetId");
            boolean first = lastGetId == null || lastGetId.isEmpty() || "null".equals(lastGetId);
            String tag = p.get("tag");
            String course = tag != null && tag.startsWith("courseId") ? tag.substring(8) : "";
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : s.list("notices")) {
                JsonObject n = e.getAsJsonObject();
                if (NoticeApi.mine(user, n) && course.equals(ApiServer.text(n, "courseId")) && matches(n, p.get("sourceType"), p.get("search"))) {
                    mine.add(n);
                }
            }
            mine.sort(Comparator.comparingLong((JsonObject n) -> n.get("insertTime").getAsLong())
                    .thenComparingLong(n -> n.get("id").getAsLong()).reversed());
            JsonObject data = new JsonObject();
            JsonArray top = new JsonArray();
            JsonArray page = new JsonArray();
            for (JsonObject n : mine) {
                boolean atRoot = p.get("search") != null || "0".equals(ApiServer.text(n, "folderId"));
                if (first && "1".equals(ApiServer.text(n, "top")) && atRoot) {
                    top.add(n);
                } else if (!"1".equals(ApiServer.text(n, "top")) && atRoot && page.size() < PAGE_SIZE
                        && (first || after(n, lastGetId))) {
                    page.add(n);
                }
            }
            if (first && course.isEmpty() && p.get("sourceType") == null && p.get("search") == null) {
                data.add("folders", ApiServer.GSON.toJsonTree(NoticeApi.folders(s, user)));
                for (JsonObject n : mine) {
                    if ("1".equals(ApiServer.text(n, "send_sign"))) {
                        data.add("mySendNotice", n);
                        break;
                    }
                }
            }
            JsonObject notices = new JsonObject();
            notices.add("list", page);
            JsonObject last = page.size() > 0 ? page.get(page.size() - 1).getAsJsonObject() : null;
            notices.addProperty("lastGetId", last == null ? "0" : last.get("insertTime").getAsLong() + "_" + last.get("id").getAsLong());
            data.add("topNotices", top);
            data.add("notices", notices);
            return ApiServer.ok(page.size() + top.size() == 0 ? "暂无通知" : null, data);
        });
        s.route("/notice/top", p -> {
            JsonObject notice = NoticeBodyApi.own(s, p);
            if (notice == null) {
                return ApiServer.fail("通知不存在");
            }
            notice.addProperty("top", Integer.parseInt(p.get("top")));
            return ApiServer.ok(null, notice);
        });
        s.route("/notice/recall", p -> {
            JsonObject notice = NoticeBodyApi.own(s, p);
            if (notice == null || !"1".equals(ApiServer.text(notice, "send_sign"))) {
                return ApiServer.fail("只能撤回自己发的通知");
            }
            for (JsonObject n : NoticeBodyApi.copies(s, p.get("id"), false)) {
                n.addProperty("status", 1);
            }
            return ApiServer.ok("撤回成功", notice);
        });
        s.route("/notice/folder/top", p -> {
            JsonObject user = s.user(p.get("uid"));
            JsonObject folder = user == null ? null : NoticeApi.folder(s, user, p.get("uuid"));
            if (folder == null) {
                return ApiServer.fail("文件夹不存在");
            }
            folder.addProperty("top", Integer.parseInt(p.get("top")));
            return ApiServer.ok(null, NoticeApi.withCounts(s, user, folder));
        });
    }

    /** Whether n comes after the row keyed "insertTime_id" in the list's order. */
    private static boolean after(JsonObject n, String key) {
        String[] k = key.split("_");
        long time = n.get("insertTime").getAsLong();
        long lastTime = Long.parseLong(k[0]);
        return time < lastTime || time == lastTime && k.length > 1 && n.get("id").getAsLong() < Long.parseLong(k[1]);
    }

    /** Of the source type, received, when one is given; holding the search text, when given. */
    private static boolean matches(JsonObject n, String sourceType, String search) {
        return (sourceType == null || sourceType.equals(ApiServer.text(n, "sourceType")) && "0".equals(ApiServer.text(n, "send_sign")))
                && (search == null || ApiServer.text(n, "title").contains(search) || ApiServer.text(n, "content").contains(search));
    }
}
