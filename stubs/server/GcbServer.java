package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend, which we don't have (shared/notes/api.md). A small HTTP server
 * on 127.0.0.1 (JDK HttpServer + fastjson) that keeps in memory what the app posts and answers
 * from it, plus the push channel (PushServer). Every answer is HTTP 200 with the result code in the
 * X-Gcb-Json-Code header: 0 with the bare model JSON as body, or an error code with no body.
 * Requests are told apart by path alone (the app's host names are ignored). One class per area of
 * the API registers its routes here.
 */
public class GcbServer {
    /** A route's work: returns the result (a JSON-able object, a String, byte[] or null). */
    public interface Handler {
        Object handle(Call call) throws IOException;
    }

    static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
        }

        /** Fills the path parameters and returns the number of literal segments, or -1. */
        int match(String method, String[] path, Map<String, String> params) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return -1;
            }
            int literal = 0;
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (segments[i].equals(path[i])) {
                    literal++;
                } else {
                    return -1;
                }
            }
            return literal;
        }
    }

    final Store store = new Store();
    /** Session and remember-me tokens → member id. */
    final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    final List<Route> routes = new ArrayList<>();
    /** Uploaded files by path ("files/3-photo.jpg"). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    // the areas, each adding its routes (after the core fields above, which they use)
    final PushServer push = new PushServer(this);
    final AccountApi accounts = new AccountApi(this);
    final ResourceApi resources = new ResourceApi(this);
    final RentApi rents = new RentApi(this);
    final TenantApi tenants = new TenantApi(this);
    final FavoriteApi favorites = new FavoriteApi(this);
    final MessageApi messages = new MessageApi(this);
    final SubscribeApi subscriptions = new SubscribeApi(this);
    final SearchApi search = new SearchApi(this);
    final ChatRoomApi chatRooms = new ChatRoomApi(this);
    final ShopApi shops = new ShopApi(this);
    final HomeApi home = new HomeApi(this);

    private HttpServer http;

    public GcbServer() {
        route("GET", "files/{name}", this::file);
    }

    // ---- public API: start, where it listens, what it would have sent

    /** Starts HTTP on 127.0.0.1:port and the push channel on any free port; port 0 = any free port. */
    public int start(int port) throws IOException {
        return start(port, 0);
    }

    /** Starts HTTP and the push channel on 127.0.0.1; returns the bound HTTP port. */
    public synchronized int start(int port, int pushPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", this::serve);
        ExecutorService executor = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "gcb-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.start();
        push.start(pushPort);
        return getPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getPushPort() {
        return push.getPort();
    }

    /** "http://127.0.0.1:port/": the app's HTTP setting points here. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The last SMS code the server would have sent to this phone (sign-up or reset), or null. */
    public synchronized String getSmsCode(String phone) {
        return accounts.smsCodes.get(phone);
    }

    /** A member's points balance (by phone), or -1 for an unknown phone. */
    public synchronized int getPoints(String phone) {
        com.alibaba.fastjson.JSONObject member = accounts.byPhone(phone);
        return member == null ? -1 : accounts.points(member.getIntValue("id"));
    }

    /**
     * The operators' review of a device ("rent") or wanted post ("tenant"): published, or
     * check_failed; the owner gets the result as a system message.
     */
    public synchronized void reviewPost(String type, int id, boolean passed, String note) {
        com.alibaba.fastjson.JSONObject post = store.find(type, id);
        post.put("check_status", passed ? "published" : "check_failed");
        messages.toMember(post.getIntValue("member_id"), "system_" + type, id, 0,
                passed ? "审核通过" : "审核未通过", post.getString("title") + " " + note);
    }

    /**
     * Publishes a new app version (version-ctrl/android) with its package, which this server serves
     * at the answer's "path"; force marks it as a required update.
     */
    public synchronized void publishVersion(String version, boolean force, String alertText) {
        resources.version.put("version", version);
        resources.version.put("path", resources.savePackage(version));
        resources.version.put("force_update", force);
        resources.version.put("alert_text", alertText);
        resources.version.getJSONArray("version_list").add(ResourceApi.versionEntry(version, force));
    }

    /** The reports (举报) members left on a device ("rent") or wanted post ("tenant") through its report page. */
    public synchronized List<com.alibaba.fastjson.JSONObject> getComplaints(String type, int id) {
        return store.where("complaint", c -> c.getString("entity_type").equals(type) && c.getIntValue("entity_id") == id);
    }

    // ---- for the areas

    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** Keeps an uploaded file and returns its path; the file is served at url(path). */
    String saveFile(byte[] bytes, String name) {
        String path = "files/" + (files.size() + 1) + "-"
                + (name == null ? "file" : name.replaceAll("[^\\w.]", "_"));
        files.put(path, bytes);
        return path;
    }

    /** The address at which the app (and Glide) can load a file or page of this server. */
    String url(String path) {
        return getBaseUrl() + path;
    }

    Object file(Call call) {
        byte[] file = files.get("files/" + call.param("name"));
        if (file == null) {
            throw new ApiError(ApiError.UNRECOGNIZED_DATA);
        }
        call.setContentType(call.param("name").endsWith(".png") ? "image/png" : "application/octet-stream");
        return file;
    }

    // ---- dispatch and the envelope

    static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }

    void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        int code = 0;
        byte[] body = new byte[0];
        Call call = null;
        try {
            call = new Call(this, exchange);
            Route route = null;
            int best = -1;
            String[] segments = split(path);
            for (Route candidate : routes) {
                Map<String, String> params = new java.util.HashMap<>();
                int score = candidate.match(method, segments, params);
                if (score > best) {
                    best = score;
                    route = candidate;
                    call.params.clear();
                    for (Map.Entry<String, String> p : params.entrySet()) {
                        call.params.put(p.getKey(), Call.decode(p.getValue()));
                    }
                }
            }
            if (route == null) {
                System.err.println("stubs/server: no route for " + method + " " + path);
                throw new ApiError(1);
            }
            Object result;
            synchronized (this) {
                result = route.handler.handle(call);
            }
            if (result instanceof byte[]) {
                body = (byte[]) result;
            } else if (result instanceof String) {
                body = ((String) result).getBytes(StandardCharsets.UTF_8);
            } else if (result != null) {
                body = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            code = e.code;
        } catch (RuntimeException e) {
            // a fault of this server: no code header, which the app reads as a network error
            e.printStackTrace();
            code = -1;
        }
        if (code != -1) {
            exchange.getResponseHeaders().set("X-Gcb-Json-Code", String.valueOf(code));
        }
        exchange.getResponseHeaders().set("Content-Type", call == null ? "text/plain" : call.contentType);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
