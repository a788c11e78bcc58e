package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Part of the backend stand-in (ApiServer).
 * Notices and notice folders. A notice record belongs to the user whose "uid" it carries (the
 * receiver's copy, or the sender's with send_sign 1); a folder to the user whose puid is its
 * createrPuid. A notice's folderId is 0 at the root.
 */
class NoticeApi {
    static void register(ApiServer s) {
        s.route("/notice/folders", p -> {
            JsonObject user = s.user(p.get("uid"));
            if (user == null) {
                return ApiServer.fail("用户不存在");
            }
            return ApiServer.ok(null, folders(s, user));
        });
        s.route("/notice/move", p -> {
            JsonObject user = s.user(p.get("uid"));
            if (user == null) {
                return ApiServer.fail("用户不存在");
            }
            JsonObject folder = null;
            if (p.get("folderUuid") != null) {
                folder = folder(s, user, p.get("folderUuid"));
                if (folder == null) {
                    return ApiServer.fail("文件夹不存在");
                }
            }
            List<JsonObject> notices = notices(s, user, p.get("noticeId"));
            if (notices == null) {
                return ApiServer.fail("通知不存在");
            }
            JsonObject before = folder == null ? null : withCounts(s, user, folder);
            for (JsonObject n : notices) {
                n.addProperty("folderId", folder == null ? 0 : folder.get("id").getAsInt());
            }
            if (folder == null) {
                return ApiServer.ok("移动成功", null);
            }
            // The folder's count before the move, its unread count after it.
            JsonObject answer = withCounts(s, user, folder);
            answer.add("noticeCount", before.get("noticeCount"));
            return ApiServer.ok("移动成功", answer);
        });
        s.route("/notice/folder/save", p -> {
            JsonObject user = s.user(p.get("uid"));
            String name = p.get("folderName") == null ? "" : p.get("folderName").trim();
            if (user == null) {
                return ApiServer.fail("用户不存在");
            }
            if (name.isEmpty()) {
                return ApiServer.fail("文件夹名称不能为空");
            }
            JsonObject folder;
            long now = System.currentTimeMillis();
            if (p.get("uuid") != null) {
                folder = folder(s, user, p.get("uuid"));
                if (folder == null) {
                    return ApiServer.fail("文件夹不存在");
                }
            } else {
                folder = new JsonObject();
                int id = s.nextId("folders");
                folder.addProperty("id", id);
                folder.addProperty("uuid", UUID.randomUUID().toString());
                folder.addProperty("createrPuid", user.get("puid").getAsInt());
                folder.addProperty("insertTime", now);
                folder.addProperty("order", id);
                folder.addProperty("pid", 0);
                folder.addProperty("top", 0);
                folder.addProperty("xpath", "/" + id);
                s.list("folders").add(folder);
            }
            folder.addProperty("folderName", name);
            folder.addProperty("updateTime", now);
            return ApiServer.ok(p.get("uuid") == null ? "创建成功" : "修改成功", withCounts(s, user, folder));
        });
        s.route("/notice/delete", p -> {
            JsonObject user = s.user(p.get("uid"));
            if (user == null) {
                return ApiServer.fail("用户不存在");
            }
            List<JsonObject> notices = p.get("noticeIds") == null ? new ArrayList<>() : notices(s, user, p.get("noticeIds"));
            if (notices == null) {
                return ApiServer.fail("通知不存在");
            }
            List<JsonObject> folders = new ArrayList<>();
            for (String uuid : p.get("folderUuids") == null ? new String[0] : p.get("folderUuids").split(",")) {
                JsonObject folder = folder(s, user, uuid);
                if (folder == null) {
                    return ApiServer.fail("文件夹不存在");
                }
                folders.add(folder);
            }
            // a deleted folder takes its notices with it
            for (JsonObject folder : folders) {
                for (JsonElement e : s.list("notices")) {
                    JsonObject n = e.getAsJsonObject();
                    if (inFolder(user, n, folder.get("id").getAsInt())) {
                        notices.add(n);
                    }
                }
                s.list("folders").remove(folder);
            }
            for (JsonObject n : notices) {
                s.list("notices").remove(n);
            }
            return ApiServer.ok("删除成功", null);
        });
    }

    /** The user's folders with their counts, pinned first, then by order. */
    static List<JsonObject> folders(ApiServer s, JsonObject user) {
        List<JsonObject> folders = new ArrayList<>();
        for (JsonElement e : s.list("folders")) {
            if (owns(user, e.getAsJsonObject())) {
                folders.add(withCounts(s, user, e.getAsJsonObject()));
            }
        }
        folders.sort((a, b) -> a.get("top").getAsInt() != b.get("top").getAsInt()
                ? b.get("top").getAsInt() - a.get("top").getAsInt()
                : a.get("order").getAsInt() - b.get("order").getAsInt());
        return folders;
    }

    /** The user's folder with this uuid, or null. */
    static JsonObject folder(ApiServer s, JsonObject user, String uuid) {
        JsonObject folder = s.find("folders", "uuid", uuid);
        return folder != null && owns(user, folder) ? folder : null;
    }

    static boolean owns(JsonObject user, JsonObject folder) {
        return folder.get("createrPuid").getAsString().equals(user.get("puid").getAsString());
    }

    static boolean mine(JsonObject user, JsonObject notice) {
        return notice.has("uid") && notice.get("uid").getAsString().equals(user.get("id").getAsString());
    }

    static boolean inFolder(JsonObject user, JsonObject notice, int folderId) {
        return mine(user, notice) && notice.has("folderId") && notice.get("folderId").getAsInt() == folderId;
    }

    /** The user's notices with these comma-separated ids; null when one of them is not found. */
    static List<JsonObject> notices(ApiServer s, JsonObject user, String ids) {
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject notice = null;
            for (JsonElement e : s.list("notices")) {
                JsonObject n = e.getAsJsonObject();
                if (mine(user, n) && n.get("id").getAsString().equals(id.trim())) {
                    notice = n;
                }
            }
            if (notice == null) {
                return null;
            }
            found.add(notice);
        }
        return found;
    }

    /** A copy of the folder with noticeCount and noReadCount of the user's notices in it. */
    static JsonObject withCounts(ApiServer s, JsonObject user, JsonObject folder) {
        int count = 0;
        int unread = 0;
        for (JsonElement e : s.list("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (inFolder(user, n, folder.get("id").getAsInt())) {
                count++;
                unread += n.has("isread") && n.get("isread").getAsInt() == 1 ? 0 : 1;
            }
        }
        JsonObject copy = folder.deepCopy();
        copy.addProperty("noticeCount", count);
        copy.addProperty("noReadCount", unread);
        return copy;
    }
}
