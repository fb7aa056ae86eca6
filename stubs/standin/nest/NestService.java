/*
 * Stand-in for the thermostat service (shut down; its hosts cannot be reached here): the sign-in
 * page at /auth, whose link ends on /postauth answering {"access_token"}; the REST reads GET /,
 * /structures/<id> and /devices/thermostats/<id> with a Bearer token (401 on an unknown one); and
 * the token revoke DELETE /auth/access_tokens/<token>. Its structures and thermostats live in the
 * realtime stand-in's tree, so writes through the realtime client show in these answers.
 */
package standin.nest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.cloud.PortalServer.Reply;
import standin.realtime.RealtimeServer;

public final class NestService implements RealtimeServer.HttpHandler {

    private final RealtimeServer realtime;
    private final Set<String> accessTokens = new HashSet<>();
    private int issued = 0;

    private NestService(RealtimeServer realtime) {
        this.realtime = realtime;
    }

    /** Serves the thermostat service on the realtime stand-in's port, with its seed data. */
    public static NestService attach(RealtimeServer realtime) {
        NestService nest = new NestService(realtime);
        realtime.set("", JsonParser.parseString("{"
                + "\"structures\":{\"st1\":{\"structure_id\":\"st1\",\"name\":\"Home\",\"away\":\"home\",\"thermostats\":[\"t1\",\"t2\"]}},"
                + "\"devices\":{\"thermostats\":{"
                + "\"t1\":{\"device_id\":\"t1\",\"name\":\"Hallway\",\"hvac_mode\":\"heat\",\"is_online\":true,\"temperature_scale\":\"F\",\"ambient_temperature_f\":70,\"humidity\":40},"
                + "\"t2\":{\"device_id\":\"t2\",\"name\":\"Attic\",\"hvac_mode\":\"cool\",\"is_online\":false,\"temperature_scale\":\"F\",\"ambient_temperature_f\":80,\"humidity\":30}}}}"));
        realtime.addHttpHandler(nest);
        return nest;
    }

    @Override
    public Reply handle(String method, String path, Map<String, String> query, String authorization, String body) {
        if (path.equals("/auth")) {
            return Reply.text(200, "<html><body><a href=\"/postauth?code=granted\">Accept</a></body></html>");
        }
        if (path.equals("/postauth")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", grantToken());
            return new Reply(200, answer);
        }
        if (path.startsWith("/auth/access_tokens/") && method.equals("DELETE")) {
            String token = path.substring("/auth/access_tokens/".length());
            synchronized (this) {
                accessTokens.remove(token);
            }
            realtime.removeToken(token);
            return new Reply(200, new JsonObject());
        }
        boolean rest = path.equals("/") || path.startsWith("/structures/") || path.startsWith("/devices/thermostats/");
        if (!rest || !method.equals("GET")) {
            return null;
        }
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        synchronized (this) {
            if (!accessTokens.contains(token)) {
                return Reply.error(401, 401, "unauthorized");
            }
        }
        JsonElement data = realtime.get(path);
        return data.isJsonNull() ? Reply.error(404, 404, "not found") : new Reply(200, data);
    }

    /** Issues a new access token; the sign-in page does this, and a run may without the page. */
    public synchronized String grantToken() {
        String token = "nest-access-" + (++issued);
        accessTokens.add(token);
        realtime.addToken(token);
        return token;
    }
}
