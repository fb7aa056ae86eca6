/*
 * Stand-in for the cloud portal (REST under /api/portals/v1 and RPC at /onep:v1/rpc/process),
 * which cannot be reached here. It serves the calls the app makes from state kept in memory
 * (PortalState), seeded from seed.json beside this file. Run it alone with
 *   java -cp target/classes:<gson jar> standin.cloud.PortalServer [seed.json] [port]
 * or start it in-process; point the app at it with the system property app.server.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the portal's REST and RPC calls from one PortalState held in this process, over plain
 * HTTP on the loopback interface, so unlike the hosted portal, which the app reaches over the
 * network, only callers on the same machine can reach it.
 */
public final class PortalServer {

    private static final String API = "/api/portals/v1";
    private static final Gson GSON = new Gson();

    public final PortalState state;
    private final HttpServer http;

    public PortalServer(PortalState state, int port) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static PortalServer start(Path seed, int port) throws IOException {
        PortalServer server = new PortalServer(PortalState.load(seed), port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path seed = Paths.get(args.length > 0 ? args[0] : "stubs/standin/cloud/seed.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        System.out.println("cloud stand-in at " + start(seed, port).url());
    }

    /** The status and JSON body of one answer. */
    public static final class Reply {
        public final int status;
        public final String body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
        }

        private Reply(String text, int status) {
            this.status = status;
            this.body = text;
        }

        /** A page or other text, sent as it is. */
        public static Reply text(int status, String text) {
            return new Reply(text, status);
        }

        public static Reply error(int status, int code, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("error", message);
            return new Reply(status, error);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (state) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()),
                        exchange.getRequestHeaders().getFirst("Authorization"), body);
            }
        } catch (RuntimeException e) {
            reply = Reply.error(400, 400, String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    public Reply route(String method, String path, Map<String, String> query, String authorization, String body) {
        if (path.equals("/onep:v1/rpc/process") && method.equals("POST")) {
            return new Reply(200, state.rpc(JsonParser.parseString(body).getAsJsonObject()));
        }
        if (!path.startsWith(API)) {
            return Reply.error(404, 404, "not found");
        }
        path = path.substring(API.length());
        // Calls made before a token exists.
        if (path.equals("/users/_this/token") && method.equals("GET")) {
            PortalState.User user = basicUser(authorization);
            return user == null ? Reply.error(401, 101, "Invalid login parameters")
                    : new Reply(200, new com.google.gson.JsonPrimitive(user.token));
        }
        if (path.equals("/users") && method.equals("POST")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            if (json.has("activationRegkey")) {
                return state.activate(json.get("activationRegkey").getAsString())
                        ? new Reply(200, new JsonObject()) : Reply.error(409, 409, "already activated");
            }
            return state.signUp(json) ? new Reply(200, new JsonObject()) : Reply.error(409, 409, "already registered");
        }
        if (path.equals("/users/reset-password")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            if (method.equals("POST")) {
                return state.requestReset(json.get("email").getAsString())
                        ? new Reply(200, new JsonObject()) : Reply.error(404, 404, "no such user");
            }
            return state.resetPassword(json.get("resetPasswordRegkey").getAsString(), json.get("newPassword").getAsString())
                    ? new Reply(200, new JsonObject()) : Reply.error(409, 409, "out of date");
        }
        PortalState.User user = tokenUser(authorization);
        if (user == null) {
            return Reply.error(403, 403, "Forbidden");
        }
        Matcher m;
        if ((m = match("/users/([^/]+)", path)) != null) {
            if (method.equals("PUT")) {
                if (!m.group(1).equals(user.id) && !m.group(1).equals("_this")) {
                    return Reply.error(403, 403, "Forbidden");
                }
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                if (json.has("password") && !json.get("password").isJsonNull()) {
                    user.password = json.get("password").getAsString();
                }
            }
            return new Reply(200, state.userJson(user));
        }
        if ((m = match("/users/([^/]+)/portals", path)) != null && method.equals("GET")) {
            return new Reply(200, state.portalTags(user));
        }
        if ((m = match("/portals/([^/]+)", path)) != null && method.equals("GET")) {
            PortalState.Portal portal = state.portals.get(m.group(1));
            return portal == null ? Reply.error(404, 404, "no such portal") : new Reply(200, state.portalJson(portal));
        }
        if ((m = match("/portals/([^/]+)/devices", path)) != null && method.equals("POST")) {
            PortalState.Portal portal = state.portals.get(m.group(1));
            if (portal == null) {
                return Reply.error(404, 404, "no such portal");
            }
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            return new Reply(200, state.deviceJson(state.createHub(portal, json.get("sn").getAsString())));
        }
        if ((m = match("/devices/([^/]+)", path)) != null) {
            PortalState.Device device = state.devices.get(m.group(1));
            if (device == null) {
                return Reply.error(404, 404, "no such device");
            }
            if (method.equals("DELETE")) {
                state.deleteDevice(device);
                return new Reply(200, new JsonObject());
            }
            return new Reply(200, state.deviceJson(device));
        }
        if ((m = match("/data-sources/([^/]+)/data", path)) != null) {
            String rid = m.group(1);
            if (!state.data.containsKey(rid)) {
                return Reply.error(404, 404, "no such data source");
            }
            if (method.equals("POST")) {
                // The app's converter sends the value as a JSON string literal.
                JsonElement value = JsonParser.parseString(body);
                state.write(rid, value.isJsonPrimitive() ? value.getAsString() : value.toString());
                return new Reply(200, new JsonObject());
            }
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 1;
            return new Reply(200, state.read(rid, limit));
        }
        return Reply.error(404, 404, "not found");
    }

    private PortalState.User basicUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        PortalState.User user = state.userByEmail(credentials.substring(0, colon));
        return user != null && user.activated && user.password.equals(credentials.substring(colon + 1)) ? user : null;
    }

    private PortalState.User tokenUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Token ")) {
            return null;
        }
        String token = authorization.substring(6);
        for (PortalState.User user : state.users) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    static JsonArray array(Iterable<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
