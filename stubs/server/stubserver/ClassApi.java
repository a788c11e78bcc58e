package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (ApiServer): class management, with classes, their groups
 * ("classGroups") and students ("classStudents").
 */
class ClassApi {
    static void register(ApiServer s) {
        // class group list
        s.route("/class/manageInfo", p -> {
            JsonObject c = s.find("classes", "id", p.get("classId"));
            return c == null ? ApiServer.fail("班级不存在") : ApiServer.ok(null, info(s, c));
        });
        s.route("/class/group/save", p -> {
            if (p.get("groupName") == null || p.get("groupName").trim().isEmpty()) {
                return ApiServer.fail("分组名称不能为空");
            }
            JsonObject g;
            if (p.containsKey("clsInnerGroupId")) {
                g = classGroup(s, p);
                if (g == null) {
                    return ApiServer.fail("分组不存在");
                }
            } else {
                g = new JsonObject();
                g.addProperty("id", s.nextId("classGroups"));
                g.addProperty("classId", p.get("classId"));
                s.list("classGroups").add(g);
            }
            g.addProperty("name", p.get("groupName").trim());
            return ApiServer.ok("保存成功", group(s, g));
        });
        s.route("/class/group/dismiss", p -> {
            JsonObject g = classGroup(s, p);
            if (g == null) {
                return ApiServer.fail("分组不存在");
            }
            s.list("classGroups").remove(g);
            for (JsonObject st : groupStudents(s, g)) {
                st.addProperty("groupId", 0);
            }
            return ApiServer.ok("解散成功", null);
        });
        s.route("/class/students", p -> {
            List<JsonObject> found = where(s, "classStudents", "classId", p.get("classId"));
            if (p.containsKey("groupId")) {
                found.removeIf(st -> !st.get("groupId").getAsString().equals(p.get("groupId")));
            }
            if (p.containsKey("name")) {
                found.removeIf(st -> !st.get("name").getAsString().contains(p.get("name")));
            }
            if ("1".equals(p.get("grouped"))) {
                // grouped: by group, the students in no group last
                found.sort(Comparator.comparingInt(st -> st.get("groupId").getAsInt() == 0 ? Integer.MAX_VALUE : st.get("groupId").getAsInt()));
            }
            return page(s, found, p);
        });
        s.route("/class/student/group", p -> {
            JsonObject st = student(s, p, "uid", p.get("uid"));
            String groupId = p.get("clsInnerGroupId");
            if (st == null || !"0".equals(groupId) && classGroup(s, p) == null) {
                return ApiServer.fail(st == null ? "学生不存在" : "分组不存在");
            }
            st.addProperty("groupId", Integer.parseInt(groupId));
            return ApiServer.ok("设置成功", null);
        });
        // teacher class manager
        s.route("/class/json", p -> {
            JsonObject c = s.find("classes", "id", p.get("classId"));
            JsonArray data = new JsonArray();
            if (c != null) {
                JsonObject o = new JsonObject();
                for (String key : new String[]{"id", "chatid", "bbsid", "name"}) {
                    o.add(key, c.get(key));
                }
                JsonArray courses = new JsonArray();
                courses.add(c.get("course"));
                o.add("course", dataArray(courses));
                data.add(o);
            }
            return dataArray(data);
        });
        s.route("/class/qrcode", p -> {
            JsonObject c = s.find("classes", "id", p.get("classId"));
            JsonArray data = new JsonArray();
            if (c != null) {
                JsonObject o = new JsonObject();
                o.add("invitecode", c.get("invitecode"));
                o.addProperty("cls2dbcurl", "/class/join?code=" + c.get("invitecode").getAsString());
                data.add(o);
            }
            return dataArray(data);
        });
        s.route("/class/rename", p -> {
            JsonObject c = s.find("classes", "id", p.get("classId"));
            if (c == null || p.get("name") == null || p.get("name").trim().isEmpty()) {
                return ApiServer.fail(c == null ? "班级不存在" : "班级名称不能为空");
            }
            c.addProperty("name", p.get("name").trim());
            return ApiServer.ok("修改成功", info(s, c));
        });
        s.route("/class/student/score", p -> {
            JsonObject st = student(s, p, "uid", p.get("uid"));
            if (st == null) {
                return ApiServer.fail("学生不存在");
            }
            st.addProperty("integral", st.get("integral").getAsInt() + Integer.parseInt(p.get("score")));
            return ApiServer.ok("评分成功", st.get("integral").getAsInt());
        });
        s.route("/class/student/remove", p -> {
            JsonObject st = student(s, p, "personId", p.get("personId"));
            if (st == null) {
                return ApiServer.fail("学生不存在");
            }
            s.list("classStudents").remove(st);
            return ApiServer.ok("移除成功", null);
        });
        s.route("/class/student/add", p -> {
            if (s.find("classes", "id", p.get("classId")) == null || p.get("name") == null || p.get("name").trim().isEmpty()) {
                return ApiServer.fail("添加失败");
            }
            int uid = s.nextId("classStudents", "uid");
            JsonObject st = new JsonObject();
            st.addProperty("uid", String.valueOf(uid));
            st.addProperty("personId", String.valueOf(uid + 1000));
            st.addProperty("classId", p.get("classId"));
            st.addProperty("name", p.get("name").trim());
            st.addProperty("groupId", 0);
            st.addProperty("integral", 0);
            st.addProperty("addScore", 0);
            st.addProperty("url", "/u/" + uid);
            s.list("classStudents").add(st);
            return ApiServer.ok("添加成功", null);
        });
    }

    /** The class JSON and QR-code endpoints' own format: {"data":[..]}. */
    static JsonObject dataArray(JsonArray data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** A class as its manager reads it: name, counts, groups and the user's rights. */
    static JsonObject info(ApiServer s, JsonObject c) {
        JsonObject info = new JsonObject();
        info.add("clazzName", c.get("name"));
        info.addProperty("studentCount", where(s, "classStudents", "classId", c.get("id").getAsString()).size());
        JsonArray groups = new JsonArray();
        for (JsonObject g : where(s, "classGroups", "classId", c.get("id").getAsString())) {
            groups.add(group(s, g));
        }
        info.add("group", groups);
        for (String right : new String[]{"groupPower", "alertClazzDetail", "addStudentBycouseSet"}) {
            info.add(right, c.get(right));
        }
        return info;
    }

    /** The elements of list whose key equals value, as text. */
    static List<JsonObject> where(ApiServer s, String list, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The group named by clsInnerGroupId, in the class named by classId. */
    static JsonObject classGroup(ApiServer s, Map<String, String> p) {
        for (JsonObject g : where(s, "classGroups", "classId", p.get("classId"))) {
            if (g.get("id").getAsString().equals(p.get("clsInnerGroupId"))) {
                return g;
            }
        }
        return null;
    }

    static JsonObject student(ApiServer s, Map<String, String> p, String key, String value) {
        for (JsonObject st : where(s, "classStudents", "classId", p.get("classId"))) {
            if (st.get(key).getAsString().equals(value)) {
                return st;
            }
        }
        return null;
    }

    static List<JsonObject> groupStudents(ApiServer s, JsonObject g) {
        List<JsonObject> out = where(s, "classStudents", "classId", g.get("classId").getAsString());
        out.removeIf(st -> st.get("groupId").getAsInt() != g.get("id").getAsInt());
        return out;
    }

    /** A group as the app reads it. */
    static JsonObject group(ApiServer s, JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", g.get("id").getAsInt());
        o.addProperty("groupName", g.get("name").getAsString());
        o.addProperty("groupStudentCount", groupStudents(s, g).size());
        return o;
    }

    /** Page p.page (from 1) of p.pageSize students, each with its group's name. */
    static JsonObject page(ApiServer s, List<JsonObject> all, Map<String, String> p) {
        JsonObject data = ApiServer.page(all, Integer.parseInt(p.getOrDefault("page", "1")), Integer.parseInt(p.getOrDefault("pageSize", "20")));
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("list")) {
            JsonObject st = e.getAsJsonObject().deepCopy();
            JsonObject g = s.find("classGroups", "id", st.get("groupId").getAsString());
            st.addProperty("groupName", g == null ? "" : g.get("name").getAsString());
            list.add(st);
        }
        data.add("list", list);
        return ApiServer.ok(null, data);
    }
}
