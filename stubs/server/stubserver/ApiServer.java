package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in: state in memory, loaded from a seed JSON file; every answer is computed
 * from that state and the request, and writes change the state. Run: ApiServer port seedFile.
 */
public class ApiServer {
    public static final Gson GSON = new Gson();

    public interface Handler {
        Object handle(Map<String, String> params);
    }

    private final String seedFile;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;
    public JsonObject state;

    public ApiServer(String seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(args[1]).start(Integer.parseInt(args[0]));
    }

    /** Starts on the port (0: a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Drops every change: the state is the seed again, each path served as registered. */
    public synchronized void reset() throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        SettingsApi.register(this);
        // groups and topics
        GroupApi.register(this);

        // notices
        NoticeBodyApi.register(this);
        NoticeApi.register(this);
        NoticeListApi.register(this);

        // class management
        ClassApi.register(this);

        // wifi punch
        WifiApi.register(this);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public JsonArray list(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** The element of list name whose key equals value, as text; null when none. */
    public JsonObject find(String name, String key, String value) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The seed user whose id or puid is given. */
    public JsonObject user(String idOrPuid) {
        JsonObject u = find("users", "id", String.valueOf(idOrPuid));
        return u != null ? u : find("users", "puid", String.valueOf(idOrPuid));
    }

    /** Next id for list name: one more than the largest "id" in it. */
    public int nextId(String name) {
        return nextId(name, "id");
    }

    /** One more than the largest value of key in list name. */
    public int nextId(String name, String key) {
        int max = 0;
        for (JsonElement e : list(name)) {
            max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    /** The value as text, "" when absent or null. */
    public static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Page number page (from 1) of size rows, as the app's ListData: {list, allCount, page, pageCount}. */
    public static JsonObject page(List<? extends JsonElement> rows, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(rows.size(), page * size); i++) {
            list.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("allCount", rows.size());
        o.addProperty("page", page);
        o.addProperty("pageCount", (rows.size() + size - 1) / size);
        return o;
    }

    public static JsonObject ok(String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", msg);
        o.add("data", GSON.toJsonTree(data));
        return o;
    }

    public static JsonObject fail(String errorMsg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("errorMsg", errorMsg);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Handler handler = routes.get(ex.getRequestURI().getPath());
            Map<String, String> params = params(ex);
            synchronized (this) {
                answer = handler == null ? null : handler.handle(params);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = fail("服务器错误: " + e);
        }
        byte[] body = (answer == null ? "" : answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query parameters, then form or multipart fields of the body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("boundary=")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
            for (String part : body.split(boundary)) {
                int name = part.indexOf("name=\"");
                int split = part.indexOf("\r\n\r\n");
                if (name >= 0 && split > name) {
                    String value = part.substring(split + 4);
                    params.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                            value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
        } else {
            parseQuery(body, params);
        }
        return params;
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
