/*
 * State of the cloud portal stand-in: users, portals, devices and their data sources, all in
 * memory. It also plays the hub: each action the app writes to a hub's device_request changes
 * the hub's system_status and device_cfg as the hub would; a run can wet or dry a sensor and add
 * an event. Mail the portal would send (activation and reset keys) is kept in outbox.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PortalState {

    static final String[] HUB_ALIASES = {"device_cfg", "system_status", "custom_info", "device_request",
            "event_log", "app_push_subscribe", "app_push_remove", "nest_auth_token", "nest_structure_id",
            "nest_away_notification_enabled", "nest_notification_sent_flag", "nest_clear_data"};

    static final class User {
        String id, email, password, token, firstName, lastName;
        boolean activated;
    }

    static final class Portal {
        String id, name, key, rid, owner;
        final List<String> devices = new ArrayList<>();
        final Map<String, String> aliases = new LinkedHashMap<>();
    }

    static final class Device {
        String rid, model, sn, portal;
        final Map<String, String> dataSources = new LinkedHashMap<>();
    }

    final List<User> users = new ArrayList<>();
    final Map<String, Portal> portals = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    /** Each data source's values, oldest first, as [timestamp in seconds, value]. */
    final Map<String, List<String[]>> data = new LinkedHashMap<>();
    /** Keys the portal mailed, by email: activation and password reset. */
    public final Map<String, String> outbox = new LinkedHashMap<>();
    private int nextId = 1;
    /**
     * Timestamps come from this counter, which goes up by one for each stored value, unlike a live
     * service, which stamps values with the current time.
     */
    private long clock = 1500000000L;

    public static PortalState load(Path seed) throws IOException {
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        PortalState state = new PortalState();
        for (JsonElement e : json.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.id = u.get("id").getAsString();
            user.email = u.get("email").getAsString();
            user.password = u.get("password").getAsString();
            user.token = u.get("token").getAsString();
            user.firstName = u.get("firstName").getAsString();
            user.lastName = u.get("lastName").getAsString();
            user.activated = true;
            state.users.add(user);
        }
        for (JsonElement e : json.getAsJsonArray("portals")) {
            JsonObject p = e.getAsJsonObject();
            Portal portal = new Portal();
            portal.id = p.get("id").getAsString();
            portal.name = p.get("name").getAsString();
            portal.key = p.get("key").getAsString();
            portal.rid = p.get("rid").getAsString();
            portal.owner = p.get("owner").getAsString();
            state.portals.put(portal.id, portal);
            for (Map.Entry<String, JsonElement> alias : p.getAsJsonObject("dataSources").entrySet()) {
                String rid = state.newRid();
                state.data.put(rid, new ArrayList<>());
                state.write(rid, alias.getValue().toString());
                portal.aliases.put(alias.getKey(), rid);
            }
            for (JsonElement h : p.getAsJsonArray("hubs")) {
                JsonObject hub = h.getAsJsonObject();
                Device device = state.createHub(portal, hub.get("sn").getAsString());
                for (Map.Entry<String, JsonElement> value : hub.getAsJsonObject("dataSources").entrySet()) {
                    state.write(device.dataSources.get(value.getKey()), value.getValue().toString());
                }
            }
        }
        return state;
    }

    String newRid() {
        return String.format("%040x", nextId++);
    }

    User userByEmail(String email) {
        for (User user : users) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    // ---- users ----

    public boolean signUp(JsonObject json) {
        String email = json.get("email").getAsString();
        if (userByEmail(email) != null) {
            return false;
        }
        User user = new User();
        user.id = "user" + nextId++;
        user.email = email;
        user.password = json.get("password").getAsString();
        user.token = newRid();
        user.firstName = json.has("Firstname") ? json.get("Firstname").getAsString() : "";
        user.lastName = json.has("Lastname") ? json.get("Lastname").getAsString() : "";
        users.add(user);
        outbox.put(email, "activate-" + user.token);
        return true;
    }

    boolean activate(String key) {
        for (User user : users) {
            if (key.equals("activate-" + user.token) && !user.activated) {
                user.activated = true;
                outbox.remove(user.email);
                return true;
            }
        }
        return false;
    }

    boolean requestReset(String email) {
        User user = userByEmail(email);
        if (user == null) {
            return false;
        }
        outbox.put(email, "reset-" + newRid());
        return true;
    }

    boolean resetPassword(String key, String newPassword) {
        for (Map.Entry<String, String> mail : outbox.entrySet()) {
            if (mail.getValue().equals(key) && key.startsWith("reset-")) {
                userByEmail(mail.getKey()).password = newPassword;
                outbox.remove(mail.getKey());
                return true;
            }
        }
        return false;
    }

    public String password(String email) {
        return userByEmail(email).password;
    }

    JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("email", user.email);
        json.addProperty("Firstname", user.firstName);
        json.addProperty("Lastname", user.lastName);
        json.addProperty("fullName", (user.firstName + " " + user.lastName).trim());
        json.addProperty("activated", user.activated);
        return json;
    }

    // ---- portals and devices ----

    JsonArray portalTags(User user) {
        JsonArray tags = new JsonArray();
        for (Portal portal : portals.values()) {
            if (portal.owner.equals(user.id)) {
                JsonObject tag = new JsonObject();
                tag.addProperty("PortalName", portal.name);
                tag.addProperty("PortalID", portal.id);
                tag.addProperty("PortalRID", portal.rid);
                tag.addProperty("UserEmail", user.email);
                tag.addProperty("Description", "");
                tag.add("Devices", PortalServer.array(portal.devices));
                tags.add(tag);
            }
        }
        return tags;
    }

    JsonObject portalJson(Portal portal) {
        JsonObject info = new JsonObject();
        info.addProperty("key", portal.key);
        JsonObject json = new JsonObject();
        json.addProperty("id", portal.id);
        json.add("info", info);
        return json;
    }

    Device createHub(Portal portal, String sn) {
        Device device = new Device();
        device.rid = newRid();
        device.model = "gateway_v2";
        device.sn = sn;
        device.portal = portal.id;
        for (String alias : HUB_ALIASES) {
            String rid = newRid();
            data.put(rid, new ArrayList<>());
            device.dataSources.put(alias, rid);
        }
        devices.put(device.rid, device);
        portal.devices.add(device.rid);
        // Once connected, a hub reports its gateway, with no valves or sensors paired yet.
        JsonObject gateway = deviceStatus("gateway", "gateway", "ok");
        gateway.addProperty("pair_state", 0);
        JsonObject status = new JsonObject();
        status.addProperty("severity", "ok");
        status.addProperty("message", "All systems normal");
        status.add("gateway", gateway);
        status.add("valves", new JsonArray());
        status.add("sensors", new JsonArray());
        write(device.dataSources.get("system_status"), status.toString());
        JsonObject config = new JsonObject();
        config.addProperty("hwv", "2");
        config.addProperty("fwv", "34");
        config.add("valves", new JsonArray());
        config.add("sensors", new JsonArray());
        write(device.dataSources.get("device_cfg"), config.toString());
        return device;
    }

    void deleteDevice(Device device) {
        devices.remove(device.rid);
        portals.get(device.portal).devices.remove(device.rid);
        for (String rid : device.dataSources.values()) {
            data.remove(rid);
        }
    }

    JsonObject deviceJson(Device device) {
        JsonObject aliases = new JsonObject();
        for (Map.Entry<String, String> source : device.dataSources.entrySet()) {
            JsonArray names = new JsonArray();
            names.add(source.getKey());
            aliases.add(source.getValue(), names);
        }
        JsonObject info = new JsonObject();
        info.add("aliases", aliases);
        JsonObject json = new JsonObject();
        json.addProperty("rid", device.rid);
        json.addProperty("model", device.model);
        json.addProperty("sn", device.sn);
        json.add("dataSources", PortalServer.array(device.dataSources.values()));
        json.add("info", info);
        return json;
    }

    public Device hubBySn(String sn) {
        for (Device device : devices.values()) {
            if (device.sn.equalsIgnoreCase(sn)) {
                return device;
            }
        }
        return null;
    }

    // ---- data sources ----

    public void write(String rid, String value) {
        data.get(rid).add(new String[]{String.valueOf(clock++), value});
        for (Device device : devices.values()) {
            if (rid.equals(device.dataSources.get("device_request"))) {
                actOn(device, JsonParser.parseString(value));
            }
        }
    }

    JsonArray read(String rid, int limit) {
        JsonArray rows = new JsonArray();
        List<String[]> values = data.get(rid);
        for (int i = values.size() - 1; i >= 0 && rows.size() < limit; i--) {
            rows.add(PortalServer.array(java.util.Arrays.asList(values.get(i))));
        }
        return rows;
    }

    /** The newest value of one of a device's data sources, or null. */
    public String latest(Device device, String alias) {
        List<String[]> values = data.get(device.dataSources.get(alias));
        return values.isEmpty() ? null : values.get(values.size() - 1)[1];
    }

    /** The newest value of a portal's aliased data source, or null. */
    public String latest(String portalId, String alias) {
        String rid = portals.get(portalId).aliases.get(alias);
        List<String[]> values = rid == null ? null : data.get(rid);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1)[1];
    }

    /** What a run does to start a portal without one of its aliased data sources. */
    public void unmapAlias(String portalId, String alias) {
        portals.get(portalId).aliases.remove(alias);
    }

    // ---- the hub ----

    private void actOn(Device hub, JsonElement request) {
        JsonArray actions = new JsonArray();
        if (request.isJsonArray()) {
            actions = request.getAsJsonArray();
        } else {
            actions.add(request);
        }
        JsonObject status = JsonParser.parseString(latest(hub, "system_status")).getAsJsonObject();
        JsonObject config = JsonParser.parseString(latest(hub, "device_cfg")).getAsJsonObject();
        for (JsonElement element : actions) {
            JsonObject action = element.getAsJsonObject();
            if (action.has("gateway")) {
                String what = action.getAsJsonObject("gateway").get("action").getAsString();
                // A real hub lists a sensor only once one is physically paired; here turning
                // pairing on adds a new dry sensor at once, in mode 1, and pairing stays on until
                // deactivatePairing.
                if (what.equals("activatePairing")) {
                    status.getAsJsonObject("gateway").addProperty("pair_state", 1);
                    String id = "s" + nextId++;
                    status.getAsJsonArray("sensors").add(deviceStatus(id, "sensor", "dry"));
                    JsonObject sensorConfig = new JsonObject();
                    sensorConfig.addProperty("id", id);
                    sensorConfig.addProperty("m", 1);
                    config.getAsJsonArray("sensors").add(sensorConfig);
                } else if (what.equals("deactivatePairing")) {
                    status.getAsJsonObject("gateway").addProperty("pair_state", 0);
                }
            }
            if (action.has("valve")) {
                JsonObject valve = action.getAsJsonObject("valve");
                JsonObject device = byId(status.getAsJsonArray("valves"), valve.get("id").getAsString());
                if (device != null) {
                    String state = valve.get("action").getAsString().equals("open") ? "open" : "closed";
                    device.addProperty("state", state);
                    device.addProperty("primaryState", state);
                }
            }
            if (action.has("sensor")) {
                JsonObject sensor = action.getAsJsonObject("sensor");
                String id = sensor.get("id").getAsString();
                String what = sensor.get("action").getAsString();
                JsonObject sensorConfig = byId(config.getAsJsonArray("sensors"), id);
                if (what.equals("removeFromNetwork")) {
                    remove(status.getAsJsonArray("sensors"), id);
                    remove(config.getAsJsonArray("sensors"), id);
                    for (JsonElement valve : config.getAsJsonArray("valves")) {
                        JsonArray members = valve.getAsJsonObject().getAsJsonArray("sensors");
                        if (members != null) {
                            members.remove(new com.google.gson.JsonPrimitive(id));
                        }
                    }
                } else if (sensorConfig != null && what.equals("setProtectMode")) {
                    sensorConfig.addProperty("m", 0);
                } else if (sensorConfig != null && what.equals("setDetectOnlyMode")) {
                    sensorConfig.addProperty("m", 1);
                } else if (sensorConfig != null && what.equals("setHVACMode")) {
                    sensorConfig.addProperty("m", 2);
                } else if (what.equals("identify")) {
                    addEvent(hub, id, "sensor", "identify");
                }
            }
            if (action.has("setSensors")) {
                JsonObject set = action.getAsJsonObject("setSensors");
                JsonArray members = set.getAsJsonArray("set");
                for (JsonElement valve : config.getAsJsonArray("valves")) {
                    JsonObject valveConfig = valve.getAsJsonObject();
                    if (valveConfig.get("id").getAsString().equals(set.get("id").getAsString())) {
                        valveConfig.add("sensors", members.deepCopy());
                    } else if (valveConfig.has("sensors")) {
                        for (JsonElement member : members) {
                            valveConfig.getAsJsonArray("sensors").remove(member);
                        }
                    }
                }
            }
        }
        data.get(hub.dataSources.get("system_status")).add(new String[]{String.valueOf(clock++), status.toString()});
        data.get(hub.dataSources.get("device_cfg")).add(new String[]{String.valueOf(clock++), config.toString()});
    }

    /** What a run does to a sensor: wet ("leaking") or dry it. */
    public void wetSensor(Device hub, String sensorId, boolean wet) {
        JsonObject status = JsonParser.parseString(latest(hub, "system_status")).getAsJsonObject();
        JsonObject sensor = byId(status.getAsJsonArray("sensors"), sensorId);
        sensor.addProperty("state", wet ? "leaking" : "dry");
        sensor.addProperty("primaryState", wet ? "leaking" : "dry");
        data.get(hub.dataSources.get("system_status")).add(new String[]{String.valueOf(clock++), status.toString()});
        addEvent(hub, sensorId, "sensor", wet ? "Leak detected" : "Dry");
    }

    public void addEvent(Device hub, String id, String type, String message) {
        JsonObject event = new JsonObject();
        event.addProperty("id", id);
        event.addProperty("type", type);
        event.addProperty("msg", message);
        JsonArray events = new JsonArray();
        events.add(event);
        data.get(hub.dataSources.get("event_log")).add(new String[]{String.valueOf(clock++), events.toString()});
    }

    private static JsonObject deviceStatus(String id, String type, String state) {
        JsonObject device = new JsonObject();
        device.addProperty("id", id);
        device.addProperty("type", type);
        device.addProperty("battery", 100);
        device.addProperty("RSSI", -50);
        device.addProperty("state", state);
        device.addProperty("primaryState", state);
        return device;
    }

    private static JsonObject byId(JsonArray devices, String id) {
        for (JsonElement device : devices) {
            if (device.getAsJsonObject().get("id").getAsString().equals(id)) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private static void remove(JsonArray devices, String id) {
        for (Iterator<JsonElement> it = devices.iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("id").getAsString().equals(id)) {
                it.remove();
            }
        }
    }

    // ---- RPC ----

    JsonArray rpc(JsonObject request) {
        String cik = request.getAsJsonObject("auth").get("cik").getAsString();
        Portal portal = null;
        for (Portal p : portals.values()) {
            if (p.key.equals(cik)) {
                portal = p;
            }
        }
        JsonArray responses = new JsonArray();
        for (JsonElement c : request.getAsJsonArray("calls")) {
            JsonObject call = c.getAsJsonObject();
            JsonArray args = call.getAsJsonArray("arguments");
            JsonObject response = new JsonObject();
            response.add("id", call.get("id"));
            response.addProperty("status", "ok");
            String procedure = call.get("procedure").getAsString();
            if (portal == null) {
                response.addProperty("status", "invalid");
            } else if (procedure.equals("lookup")) {
                String rid = portal.aliases.get(args.get(1).getAsString());
                if (rid == null) {
                    response.addProperty("status", "invalid");
                } else {
                    response.addProperty("result", rid);
                }
            } else if (procedure.equals("create")) {
                String rid = newRid();
                data.put(rid, new ArrayList<>());
                response.addProperty("result", rid);
            } else if (procedure.equals("map")) {
                portal.aliases.put(args.get(2).getAsString(), args.get(1).getAsString());
            } else if (procedure.equals("write")) {
                String rid = args.get(0).getAsString();
                if (!data.containsKey(rid)) {
                    response.addProperty("status", "invalid");
                } else {
                    write(rid, args.get(args.size() - 1).getAsString());
                }
            } else if (procedure.equals("listing")) {
                JsonObject result = new JsonObject();
                result.add("client", PortalServer.array(portal.devices));
                response.add("result", result);
            } else {
                response.addProperty("status", "invalid");
            }
            responses.add(response);
        }
        return responses;
    }
}
