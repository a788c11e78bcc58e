package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (ApiServer).
 * Groups and topics: search, join, join requests, the user's groups, topic folders and moving
 * topics. A group's "members" holds its users' ids; status_join is computed per user.
 */
class GroupApi {
    static void register(ApiServer s) {
        s.route("/group/search", p -> {
            String keyword = p.getOrDefault("keyword", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.list("groups")) {
                if (e.getAsJsonObject().get("name").getAsString().contains(keyword)) {
                    found.add(forUser(e.getAsJsonObject(), p.get("uid")));
                }
            }
            return ApiServer.ok(null, ApiServer.page(found, Integer.parseInt(p.get("page")), Integer.parseInt(p.get("pageSize"))));
        });
        s.route("/group/join", p -> {
            JsonObject group = s.find("groups", "id", p.get("groupId"));
            if (group == null || s.user(p.get("uid")) == null) {
                return ApiServer.fail("小组不存在");
            }
            if (group.get("isCheck").getAsInt() == 1) {
                return ApiServer.fail("加入该小组需要申请");
            }
            JsonArray members = group.getAsJsonArray("members");
            if (member(group, p.get("uid"))) {
                return ApiServer.fail("您已是该小组成员");
            }
            members.add(p.get("uid"));
            group.addProperty("mem_count", members.size());
            return ApiServer.ok("加入小组成功", null);
        });
        s.route("/group/apply", p -> {
            JsonObject group = s.find("groups", "id", p.get("groupId"));
            if (group == null || s.user(p.get("uid")) == null) {
                return ApiServer.fail("小组不存在");
            }
            if (p.getOrDefault("reason", "").trim().isEmpty()) {
                return ApiServer.fail("请填写申请理由");
            }
            JsonObject apply = new JsonObject();
            apply.addProperty("id", s.nextId("groupApplies"));
            apply.addProperty("groupId", p.get("groupId"));
            apply.addProperty("uid", p.get("uid"));
            apply.addProperty("reason", p.get("reason").trim());
            s.list("groupApplies").add(apply);
            return ApiServer.ok("申请已发送，请等待审核", null);
        });
        s.route("/group/my", p -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : s.list("groups")) {
                if (member(e.getAsJsonObject(), p.get("uid"))) {
                    mine.add(forUser(e.getAsJsonObject(), p.get("uid")));
                }
            }
            return ApiServer.ok(null, mine);
        });
        s.route("/topic/folder/create", p -> {
            JsonObject group = s.find("groups", "id", p.get("groupId"));
            String name = p.getOrDefault("name", "").trim();
            if (group == null || !member(group, p.get("uid"))) {
                return ApiServer.fail("您不是该小组成员");
            }
            if (name.isEmpty()) {
                return ApiServer.fail("请输入文件夹名称");
            }
            JsonObject folder = new JsonObject();
            folder.addProperty("id", s.nextId("topicFolders"));
            folder.addProperty("circleId", group.get("id").getAsInt());
            folder.addProperty("name", name);
            s.list("topicFolders").add(folder);
            return ApiServer.ok("创建成功", folder);
        });
        s.route("/topic/move", p -> {
            JsonObject topic = s.find("topics", "id", p.get("topicId"));
            if (topic == null) {
                return ApiServer.fail("话题不存在");
            }
            JsonObject group = s.find("groups", "id", topic.get("groupId").getAsString());
            if (!member(group, p.get("uid"))) {
                return ApiServer.fail("您不是该小组成员");
            }
            JsonObject folder = s.find("topicFolders", "id", p.get("folderId"));
            if (!"0".equals(p.get("folderId")) && (folder == null || !folder.get("circleId").getAsString().equals(group.get("id").getAsString()))) {
                return ApiServer.fail("文件夹不存在");
            }
            topic.addProperty("folderId", Integer.parseInt(p.get("folderId")));
            return ApiServer.ok("移动成功", null);
        });
    }

    /** The group as the user sees it: status_join set, members left out. */
    private static JsonObject forUser(JsonObject group, String uid) {
        JsonObject copy = group.deepCopy();
        copy.remove("members");
        copy.addProperty("status_join", member(group, uid) ? 1 : 0);
        return copy;
    }

    /** Whether the user is one of the group's members. */
    private static boolean member(JsonObject group, String uid) {
        return group.getAsJsonArray("members").contains(new JsonPrimitive(uid));
    }
}
