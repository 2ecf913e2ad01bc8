// Stand-in for the cloud backend's records and rules and for the thermostat's /scan and /configure answers.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Records are JSON objects keyed by id. Codes sent with ok:0: 100 missing input, 101 wrong email or
 * password, 102 email taken, 103 unknown email, 108 already a member, 202 the house is gone or not
 * the user's (the app then reloads its list), 401 no valid authToken, 403 not allowed, 405 no such record or path.
 */
public class State {
    static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public final Map<String, JsonObject> users = new LinkedHashMap<>(), userClients = new LinkedHashMap<>(),
            endpoints = new LinkedHashMap<>(), places = new LinkedHashMap<>(), devices = new LinkedHashMap<>(),
            endpointClients = new LinkedHashMap<>(), invitations = new LinkedHashMap<>(), notifications = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    /** The AC catalogue ({id,name} and {id,name,brand}) and what the thermostat sees and is. */
    public final JsonArray brands = new JsonArray(), remotes = new JsonArray(), networks = new JsonArray();
    public String mac, serialNo;
    public JsonObject lastConfigure;
    /** While true, every HTTP path answers 503, as a server that is down does. */
    public volatile boolean down;
    private final Timer timer = new Timer(true);
    private long seq;

    public State() {
        reset();
    }

    public synchronized void reset() {
        for (Map<String, ?> m : Arrays.asList(users, userClients, endpoints, places, devices, endpointClients, invitations, notifications, tokens)) m.clear();
        for (JsonArray a : Arrays.asList(brands, remotes, networks)) while (a.size() > 0) a.remove(0);
        String[] names = {"Aerona", "Coolwave", "Frostline", "Nordair", "Polarix"};
        for (int b = 0; b < names.length; b++) {
            brands.add(obj("id", "b" + b, "name", names[b]));
            for (int r = 1; r <= 3; r++) remotes.add(obj("id", "r" + b + r, "name", names[b] + " R" + r, "brand", "b" + b));
        }
        networks.add(obj("ssid", "Home-Net", "security", "psk2", "signal", -48));
        networks.add(obj("ssid", "Office-5G", "security", "psk2", "signal", -67));
        networks.add(obj("ssid", "Guest", "security", "none", "signal", -80));
        mac = "A0:20:A6:10:2B:3C";
        serialNo = "010B0A00172F";
        lastConfigure = null;
    }

    /** Answers one backend call (REST or socket); changes are pushed to the sockets that fetched the records. */
    public JsonObject call(final String path, final String token, final JsonObject d) {
        final JsonObject r = obj("ok", 1);
        try {
            change(() -> route(path.replaceAll("/+$", ""), token, d == null ? new JsonObject() : d, r));
            return r;
        } catch (Fail f) {
            return obj("ok", 0, "code", f.code);
        }
    }

    /** The thermostat's own API: /scan lists networks, /configure joins a network and attaches the device to a house. */
    public String device(String path, Map<String, List<String>> q) {
        if (path.equals("/scan")) return obj("address", mac, "networks", networks.deepCopy()).toString();
        JsonObject c = new JsonObject();
        for (String k : q.keySet()) c.addProperty(k, q.get(k).get(0));
        JsonObject[] res = {obj("ok", 1)};
        change(() -> {
            lastConfigure = c;
            JsonObject e = endpoints.get(s(c, "endpoint"));
            if (e == null || empty(s(c, "ssid"))) {
                res[0] = obj("ok", 0, "code", e == null ? 405 : 100);
                return;
            }
            JsonObject dev = null;
            for (JsonObject x : devices.values()) if (mac.equals(s(x, "macAddress"))) dev = x;
            if (dev == null) dev = put(devices, obj("macAddress", mac, "setupCount", 0, "version", "4.2.0", "hardwareVersion", "2",
                    "provider", "cosa", "socketId", "", "isUpdating", false));
            JsonObject old = endpoints.get(s(dev, "endpoint"));
            if (old != null) old.remove("device");
            set(dev, "endpoint", s(e, "id"), "serialNo", serialNo, "isConnected", true, "calibration", num(e, "calibration"),
                    "setupCount", (int) num(dev, "setupCount") + 1);
            set(e, "device", s(dev, "id"), "lastTemperatureUpdate", now());
        });
        return res[0].toString();
    }

    private synchronized void change(Runnable work) {
        Map<String, JsonObject> before = snapshot();
        work.run();
        Map<String, JsonObject> after = snapshot();
        for (String key : after.keySet()) {
            JsonObject a = after.get(key), b = before.get(key), data = new JsonObject();
            if (b == null) continue;
            for (String k : a.keySet()) if (!Objects.equals(a.get(k), b.get(k))) data.add(k, a.get(k));
            for (String k : b.keySet()) if (!a.has(k)) data.add(k, JsonNull.INSTANCE);
            if (data.size() == 0) continue;
            String[] p = key.split(":");
            data.addProperty("updatedAt", now());
            (p[0].equals("user") ? users : endpoints).get(p[1]).add("updatedAt", data.get("updatedAt"));
            push(key, data);
        }
    }

    private void push(String room, JsonObject data) {
        String[] p = room.split(":");
        Backend.push(room, p[0], obj("verb", "updated", "id", p[1], "data", data));
    }

    /** Flat views of every user and house, as the "user" / "endpoint" events carry them. */
    private Map<String, JsonObject> snapshot() {
        Map<String, JsonObject> m = new HashMap<>();
        for (JsonObject u : users.values()) m.put("user:" + s(u, "id"), flat(user(u), "settings"));
        for (JsonObject e : endpoints.values()) {
            JsonObject f = flat(endpoint(e), "device", "acSettings", "combiSettings", "autoSleep", "subscriptions");
            f.addProperty("device", e.has("device") ? s(e, "device") : "");
            m.put("endpoint:" + s(e, "id"), f);
        }
        return m;
    }

    private static JsonObject flat(JsonObject o, String... nested) {
        JsonObject f = new JsonObject();
        for (String k : o.keySet()) if (!k.equals("id") && (!o.get(k).isJsonObject() || k.equals("schedule"))) f.add(k, o.get(k));
        for (String k : nested) if (o.get(k) instanceof JsonObject) for (Map.Entry<String, JsonElement> x : flat(o.getAsJsonObject(k), "combi", "airConditioner").entrySet()) {
            if (!f.has(x.getKey())) f.add(x.getKey(), x.getValue());
        }
        if (o.get("device") instanceof JsonObject) f.add("id", o.getAsJsonObject("device").get("id"));
        return f;
    }

    private void route(String path, String token, JsonObject d, JsonObject r) {
        JsonObject u, e, x;
        switch (path) {
            case "/api/users/login":
                u = byEmail(s(d, "email"));
                if (u == null || !Objects.equals(s(u, "password"), s(d, "password"))) throw new Fail(101);
                r.addProperty("authToken", token(u));
                break;
            case "/api/users/createUser":
                if (empty(s(d, "email")) || empty(s(d, "password"))) throw new Fail(100);
                u = byEmail(s(d, "email"));
                if (u != null && !(s(d, "password").equals(s(u, "password")) && age(u) < 10000)) throw new Fail(102);
                if (u == null) {
                    JsonObject settings = new JsonObject();
                    for (String k : new String[]{"invitations", "alarms", "profileUpdates"}) set(settings, k + "-email", true, k + "-push", true);
                    u = put(users, obj("name", or(s(d, "name"), ""), "email", s(d, "email"), "password", s(d, "password"),
                            "phoneNumber", or(s(d, "phoneNumber"), ""), "provider", "cosa", "language", or(s(d, "language"), "en"),
                            "city", "", "district", "", "address", "", "settings", settings));
                    for (JsonObject i : invitations.values()) if (s(d, "email").equalsIgnoreCase(s(i, "email"))) invite(i, u);
                }
                r.addProperty("authToken", token(u));
                break;
            case "/api/users/resetPassword":
                if (byEmail(s(d, "email")) == null) throw new Fail(103);
                break;
            case "/api/users/setPassword":
                u = me(token);
                if (!Objects.equals(s(u, "password"), s(d, "oldPassword"))) throw new Fail(101);
                if (empty(s(d, "newPassword"))) throw new Fail(100);
                set(u, "password", s(d, "newPassword"));
                break;
            case "/api/users/setInfo":
                u = me(token);
                x = byEmail(s(d, "email"));
                if (x != null && x != u) throw new Fail(102);
                for (String k : new String[]{"name", "email", "phoneNumber", "city", "district", "address", "timeZone"}) if (d.has(k)) u.add(k, d.get(k));
                break;
            case "/api/users/setLanguage":
                set(me(token), "language", or(s(d, "language"), ""));
                break;
            case "/api/users/updateSettings":
                merge(me(token).getAsJsonObject("settings"), d.get("settings"));
                break;
            case "/api/users/getInfo":
                r.add("user", user(me(token)));
                break;
            case "/api/users/getNotifications":
                u = me(token);
                JsonArray list = new JsonArray();
                for (JsonObject n : notifications.values()) if (s(u, "id").equals(s(n, "user"))) {
                    list.add(n.deepCopy());
                    n.addProperty("seen", true);
                }
                r.add("notifications", list);
                break;
            case "/api/users/removeNotification":
                x = mine(notifications, s(d, "notification"), me(token));
                notifications.remove(s(x, "id"));
                if ("invitation".equals(s(x, "type"))) invitations.remove(s(x.getAsJsonObject("data"), "invitation"));
                break;
            case "/api/users/acceptInvitation":
                u = me(token);
                x = invitations.get(s(d, "invitation"));
                if (x == null || !s(u, "id").equals(s(x, "user"))) throw new Fail(405);
                e = endpoints.get(s(x, "endpoint"));
                if (e != null && !member(e, u)) e.getAsJsonArray("members").add(s(u, "id"));
                invitations.remove(s(x, "id"));
                notifications.remove(or(s(d, "notification"), ""));
                drop(notifications, "data.invitation", s(x, "id"));
                break;
            case "/api/users/deleteAllNotifications":
                drop(notifications, "user", s(me(token), "id"));
                break;
            case "/api/userClients/register":
                u = me(token);
                x = d.get("userClient") instanceof JsonObject ? d.getAsJsonObject("userClient") : new JsonObject();
                if (empty(s(x, "uuid"))) throw new Fail(100);
                JsonObject c = byUuid(s(x, "uuid"));
                if (c == null) c = put(userClients, obj("uuid", s(x, "uuid")));
                set(c, "user", s(u, "id"), "platform", or(s(x, "platform"), ""), "details",
                        obj("model", or(s(x, "model"), ""), "version", or(s(x, "version"), ""), "pushToken", or(s(d, "pushToken"), "")));
                break;
            case "/api/userClients/release":
                x = byUuid(d.get("userClient") instanceof JsonObject ? s(d.getAsJsonObject("userClient"), "uuid") : null);
                if (x != null) {
                    userClients.remove(s(x, "id"));
                    drop(endpointClients, "userClient", s(x, "id"));
                }
                break;
            case "/api/userClients/getByUuid":
                me(token);
                x = byUuid(s(d, "uuid"));
                if (x == null) throw new Fail(405);
                r.add("userClient", client(x));
                break;
            case "/api/endpoints/getEndpoints":
                u = me(token);
                JsonArray all = new JsonArray();
                for (JsonObject h : endpoints.values()) if (member(h, u)) {
                    JsonObject o = endpoint(h), item = new JsonObject();
                    for (String k : new String[]{"id", "name", "active", "option", "mode", "targetTemperature", "temperature", "createdAt", "updatedAt"}) item.add(k, o.get(k));
                    item.addProperty("device", h.has("device") ? s(h, "device") : "");
                    all.add(item);
                }
                r.add("endpoints", all);
                break;
            case "/api/endpoints/getEndpoint":
                r.add("endpoint", endpoint(ep(token, d)));
                break;
            case "/api/endpoints/createEndpoint":
                u = me(token);
                if (empty(s(d, "name"))) throw new Fail(100);
                double lat = num(d, "latitude"), lon = num(d, "longitude");
                for (JsonObject h : endpoints.values())
                    if (s(u, "id").equals(s(h, "owner")) && s(d, "name").equals(s(h, "name")) && lat == num(h, "latitude") && lon == num(h, "longitude") && age(h) < 10000) {
                        r.addProperty("endpoint", s(h, "id"));
                        return;
                    }
                int offset = (int) Math.round(lon / 15);
                String tz = offset == 0 ? "UTC" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
                JsonObject week = new JsonObject();
                for (String day : DAYS) week.add(day, obj("0", "sleep", "420", "home", "1380", "sleep"));
                String now = now();
                e = put(endpoints, obj("name", s(d, "name"), "active", true, "latitude", lat, "longitude", lon, "timeZone", tz,
                        "owner", s(u, "id"), "members", new JsonArray(), "place", s(put(places, obj("latitude", lat, "longitude", lon, "timeZone", tz)), "id"),
                        "option", "home", "mode", "manual", "operationMode", "heating", "acState", "off", "provider", "cosa",
                        "temperature", 21.5, "humidity", 45, "lastTemperatureUpdate", now, "calibration", 0, "pidWindowLow", 0.3, "pidWindowHigh", 0.3,
                        "homeTemperature", 22, "awayTemperature", 18, "sleepTemperature", 20, "customTemperature", 21,
                        "schedule", week, "autoSleep", obj("start", 1380, "end", 420),
                        "acSettings", obj("remote", "", "remoteBrand", "", "heating", true, "cooling", true, "fanSpeed", "auto", "home", "auto",
                                "sleep", "auto", "away", "off", "custom", "auto", "pidWindowLow", 0.5, "pidWindowHigh", 0.5, "useMinMaxTemperatures", false),
                        "combiSettings", obj("heating", true, "pidWindowHigh", 0.3, "pidWindowLow", 0.3),
                        "subscriptions", obj("combi", obj("startsAt", now, "subscriptionLength", "12"), "airConditioner", obj("startsAt", now, "subscriptionLength", "12"))));
                r.addProperty("endpoint", s(e, "id"));
                break;
            case "/api/endpoints/removeEndpoint":
                u = me(token);
                e = ep(token, d);
                String id = s(e, "id");
                if (!s(u, "id").equals(s(e, "owner"))) {
                    e.getAsJsonArray("members").remove(new JsonPrimitive(s(u, "id")));
                    break;
                }
                endpoints.remove(id);
                places.remove(s(e, "place"));
                drop(devices, "endpoint", id);
                drop(endpointClients, "endpoint", id);
                drop(invitations, "endpoint", id);
                drop(notifications, "endpoint.id", id);
                break;
            case "/api/endpoints/getUsers":
                e = ep(token, d);
                JsonArray people = new JsonArray();
                people.add(brief(users.get(s(e, "owner"))));
                for (JsonElement m : e.getAsJsonArray("members")) people.add(brief(users.get(m.getAsString())));
                r.add("users", people);
                break;
            case "/api/endpoints/getInvitations":
                e = ep(token, d);
                JsonArray invs = new JsonArray();
                for (JsonObject i : invitations.values()) if (s(e, "id").equals(s(i, "endpoint"))) {
                    JsonObject o = obj("id", s(i, "id"), "email", s(i, "email"));
                    if (i.has("user")) o.add("user", brief(users.get(s(i, "user"))));
                    invs.add(o);
                }
                r.add("invitations", invs);
                break;
            case "/api/endpoints/addUser":
                e = ep(token, d);
                if (empty(s(d, "email"))) throw new Fail(100);
                x = byEmail(s(d, "email"));
                if (x != null && member(e, x)) throw new Fail(108);
                for (JsonObject i : invitations.values()) if (s(e, "id").equals(s(i, "endpoint")) && s(d, "email").equalsIgnoreCase(s(i, "email"))) return;
                JsonObject inv = put(invitations, obj("endpoint", s(e, "id"), "email", s(d, "email"), "inviter", s(me(token), "id")));
                if (x != null) invite(inv, x);
                break;
            case "/api/endpoints/removeUser":
                u = me(token);
                e = ep(token, d);
                if (Objects.equals(s(d, "user"), s(e, "owner")) || !(s(u, "id").equals(s(e, "owner")) || s(u, "id").equals(s(d, "user")))) throw new Fail(403);
                if (!e.getAsJsonArray("members").remove(new JsonPrimitive(or(s(d, "user"), "")))) throw new Fail(405);
                break;
            case "/api/endpoints/removeInvitation":
                e = ep(token, d);
                x = invitations.get(s(d, "invitation"));
                if (x == null || !s(e, "id").equals(s(x, "endpoint"))) throw new Fail(405);
                invitations.remove(s(x, "id"));
                drop(notifications, "data.invitation", s(x, "id"));
                break;
            case "/api/endpoints/removeDevice":
                e = ep(token, d);
                if (e.has("device")) devices.remove(s(e, "device"));
                e.remove("device");
                break;
            case "/api/endpoints/setDeviceSettings":
                e = ep(token, d);
                set(e, "calibration", num(d, "calibration"));
                if (e.has("device")) set(devices.get(s(e, "device")), "calibration", num(d, "calibration"));
                break;
            case "/api/endpoints/setOperationMode":
                set(ep(token, d), "operationMode", s(d, "operationMode"));
                break;
            case "/api/endpoints/setMode":
                e = ep(token, d);
                if (d.has("duration")) {
                    JsonObject back = d.get("rollback") instanceof JsonObject ? d.getAsJsonObject("rollback") : obj("mode", s(e, "mode"), "option", option(e, 0));
                    String at = ISO.format(Instant.now().plusSeconds(60 * (long) num(d, "duration")));
                    set(e, "rollback", obj("id", "rb" + (++seq), "mode", s(back, "mode"), "option", s(back, "option")), "rollbackAt", at);
                    final JsonObject house = e;
                    timer.schedule(new TimerTask() {
                        public void run() {
                            change(() -> {
                                if (!at.equals(s(house, "rollbackAt"))) return;
                                JsonObject b = house.getAsJsonObject("rollback");
                                set(house, "mode", s(b, "mode"), "option", s(b, "option"));
                                house.remove("rollback");
                                house.remove("rollbackAt");
                            });
                        }
                    }, 60000L * (long) num(d, "duration"));
                } else {
                    e.remove("rollback");
                    e.remove("rollbackAt");
                }
                set(e, "mode", s(d, "mode"));
                break;
            case "/api/endpoints/setOption":
                set(ep(token, d), "option", s(d, "option"));
                break;
            case "/api/endpoints/setTargetTemperatures":
                e = ep(token, d);
                x = d.get("targetTemperatures") instanceof JsonObject ? d.getAsJsonObject("targetTemperatures") : new JsonObject();
                for (String k : new String[]{"home", "away", "sleep", "custom"}) if (x.has(k)) set(e, k + "Temperature", num(x, k));
                break;
            case "/api/endpoints/setSchedule":
                e = ep(token, d);
                if (!(d.get("schedule") instanceof JsonObject)) throw new Fail(100);
                set(e, "schedule", d.get("schedule"));
                break;
            case "/api/endpoints/setAcSettings":
            case "/api/endpoints/setCombiSettings":
                e = ep(token, d);
                String part = path.endsWith("AcSettings") ? "acSettings" : "combiSettings";
                merge(e.getAsJsonObject(part), d.get(part));
                break;
            case "/api/endpoints/sendIRCommand":
                set(ep(token, d), "acState", s(d, "command"));
                break;
            case "/api/endpoints/sendRemote":
            case "/api/endpoints/sendApiRemote":
                e = ep(token, d);
                if (find(remotes, s(d, "remote")) == null) throw new Fail(405);
                push("endpoint:" + s(e, "id"), obj("remote", s(d, "remote")));
                break;
            case "/api/endpoints/getReportsAnalyzed":
                r.add("report", report(ep(token, d), s(d, "start")));
                break;
            case "/api/places/getPlace":
            case "/api/places/getForecast":
                me(token);
                x = places.get(s(d, "place"));
                if (x == null) throw new Fail(405);
                if (path.endsWith("getPlace")) {
                    JsonObject p = x.deepCopy();
                    p.add("currently", weather(x, Instant.now().getEpochSecond()));
                    r.add("place", p);
                    break;
                }
                long hour = Instant.now().getEpochSecond() / 3600 * 3600;
                JsonArray hourly = new JsonArray(), daily = new JsonArray();
                for (int h = 0; h < 48; h++) {
                    JsonObject w = weather(x, hour + h * 3600L);
                    hourly.add(obj("time", hour + h * 3600L, "icon", s(w, "icon"), "temperature", num(w, "temperature")));
                }
                long day = LocalDate.now(ZoneId.of(s(x, "timeZone"))).atStartOfDay(ZoneId.of(s(x, "timeZone"))).toEpochSecond();
                for (int n = 0; n < 8; n++) {
                    double min = 99, max = -99;
                    for (int h = 0; h < 24; h++) {
                        double t = num(weather(x, day + n * 86400L + h * 3600L), "temperature");
                        min = Math.min(min, t);
                        max = Math.max(max, t);
                    }
                    daily.add(obj("time", day + n * 86400L, "icon", s(weather(x, day + n * 86400L + 14 * 3600L), "icon"), "temperatureMin", min, "temperatureMax", max));
                }
                r.add("hourly", hourly);
                r.add("daily", daily);
                break;
            case "/api/brands/getBrands":
            case "/api/brands/getBrandsFromApi":
                me(token);
                r.add("brands", brands.deepCopy());
                break;
            case "/api/remotes/getRemotes":
            case "/api/remotes/getRemotesFromApi":
                me(token);
                JsonArray found = new JsonArray();
                for (JsonElement m : remotes) if (m.getAsJsonObject().get("brand").getAsString().equals(s(d, "brand"))) found.add(obj("id", s(m.getAsJsonObject(), "id"), "name", s(m.getAsJsonObject(), "name")));
                r.add("remotes", found);
                break;
            case "/api/campaigns/getCampaignVoucher":
                u = me(token);
                r.add("voucher", obj("code", "GIFT-" + s(u, "id").substring(16).toUpperCase(Locale.US), "userDiscount", 10,
                        "products", arr("thermostat"), "discounts", obj("buy", 15)));
                break;
            case "/api/endpointClients/getEndpointClients":
                e = ep(token, d);
                JsonArray clients = new JsonArray();
                for (JsonObject n : endpointClients.values()) if (s(e, "id").equals(s(n, "endpoint")) && userClients.containsKey(s(n, "userClient"))) {
                    JsonObject o = n.deepCopy(), uc = userClients.get(s(n, "userClient"));
                    o.add("user", user(users.get(s(uc, "user"))));
                    o.add("userClient", client(uc));
                    clients.add(o);
                }
                r.add("endpointClients", clients);
                break;
            case "/api/endpointClients/create":
                e = ep(token, d);
                if (!userClients.containsKey(s(d, "userClient"))) throw new Fail(405);
                x = null;
                for (JsonObject n : endpointClients.values()) if (s(e, "id").equals(s(n, "endpoint")) && s(d, "userClient").equals(s(n, "userClient"))) x = n;
                if (x == null) x = put(endpointClients, obj("endpoint", s(e, "id"), "userClient", s(d, "userClient"), "insideGeofence", false));
                set(x, "radius", d.has("radius") ? (int) num(d, "radius") : 250, "enabled", !d.has("enabled") || d.get("enabled").getAsBoolean());
                break;
            case "/api/endpointClients/update":
            case "/api/endpointClients/updateStatus":
                e = ep(token, d);
                x = endpointClients.get(or(s(d, "endpointClient"), or(s(d, "id"), "")));
                if (x == null || !s(e, "id").equals(s(x, "endpoint"))) throw new Fail(405);
                if (d.has("radius")) set(x, "radius", (int) num(d, "radius"));
                if (d.has("enabled")) set(x, "enabled", d.get("enabled").getAsBoolean());
                break;
            case "/api/endpoints/setAutoControl":
                e = ep(token, d);
                if (!(d.get("autoSleep") instanceof JsonObject)) throw new Fail(100);
                set(e, "autoSleep", d.get("autoSleep"));
                break;
            case "/api/endpoints/setDetails":
            case "/api/endpoints/getReports":
            case "/api/endpoints/getTelemetries":
            case "/api/endpointClients/delete":
                me(token);
                break;
            case "/api/endpointClients/handleTransition":
                e = ep(token, d);
                x = endpointClients.get(or(s(d, "endpointClient"), ""));
                if (x == null || !s(e, "id").equals(s(x, "endpoint"))) throw new Fail(405);
                set(x, "insideGeofence", "enter".equals(s(d, "transition")));
                break;
            default:
                throw new Fail(405);
        }
    }

    /** The house as the app reads it: device expanded, option and target taken from mode, schedule and clients. */
    private JsonObject endpoint(JsonObject e) {
        JsonObject o = e.deepCopy(), dev = devices.get(or(s(e, "device"), ""));
        o.remove("members");
        o.remove("device");
        if (dev != null) o.add("device", dev.deepCopy());
        String option = option(e, 0);
        double target = target(e, option);
        set(o, "option", option, "targetTemperature", target, "insideClientCount", inside(e),
                "combiState", dev == null ? "unknown" : target > num(e, "temperature") ? "on" : "off");
        return o;
    }

    /** The option in force at time t (0 = now): manual keeps the set option, schedule follows the day plan, auto sleeps in the auto-sleep window and is home while a client is inside. */
    private String option(JsonObject e, long t) {
        ZonedDateTime at = (t == 0 ? Instant.now() : Instant.ofEpochSecond(t)).atZone(ZoneId.of(s(e, "timeZone")));
        int minute = at.getHour() * 60 + at.getMinute();
        if ("auto".equals(s(e, "mode"))) {
            int start = (int) num(e.getAsJsonObject("autoSleep"), "start"), end = (int) num(e.getAsJsonObject("autoSleep"), "end");
            boolean asleep = start > end ? minute >= start || minute < end : minute >= start && minute < end;
            return asleep ? "sleep" : inside(e) > 0 ? "home" : "away";
        }
        JsonObject day = e.getAsJsonObject("schedule").getAsJsonObject(DAYS[at.getDayOfWeek().getValue() - 1]);
        if (!"schedule".equals(s(e, "mode")) || day == null || day.size() == 0) return s(e, "option");
        int best = -1, last = -1;
        String now = null, late = null;
        for (Map.Entry<String, JsonElement> p : day.entrySet()) {
            int k = Integer.parseInt(p.getKey());
            if (k <= minute && k > best) { best = k; now = p.getValue().getAsString(); }
            if (k > last) { last = k; late = p.getValue().getAsString(); }
        }
        return now != null ? now : late;
    }

    private static double target(JsonObject e, String option) {
        return "frozen".equals(option) || !e.has(option + "Temperature") ? 7 : num(e, option + "Temperature");
    }

    private int inside(JsonObject e) {
        int n = 0;
        for (JsonObject c : endpointClients.values()) if (s(e, "id").equals(s(c, "endpoint")) && c.get("enabled").getAsBoolean() && c.get("insideGeofence").getAsBoolean()) n++;
        return n;
    }

    /** Outside weather made from the place's position and the time, the same answer for the same input. */
    private static JsonObject weather(JsonObject place, long t) {
        double lat = num(place, "latitude"), lon = num(place, "longitude");
        ZonedDateTime at = Instant.ofEpochSecond(t).atZone(ZoneId.of(s(place, "timeZone")));
        double temp = 16 - Math.abs(lat - 25) * 0.3 + Math.signum(lat + 0.1) * 9 * Math.cos(2 * Math.PI * (at.getDayOfYear() - 200) / 365.0)
                + 5 * Math.sin(2 * Math.PI * (at.getHour() - 9) / 24.0);
        int sky = Math.floorMod((int) (at.toLocalDate().toEpochDay() * 7 + at.getHour() / 6 + lat * 3 + lon), 5);
        String[] icons = {"clear", "partly-cloudy", "cloudy", temp < 1 ? "snow" : "rain", "fog"};
        String icon = icons[sky] + (sky < 2 ? at.getHour() >= 7 && at.getHour() < 19 ? "-day" : "-night" : "");
        return obj("icon", icon, "temperature", Math.round(temp * 10) / 10.0, "humidity", 40 + sky * 10);
    }

    /** 24 hourly points from start (or the last 24 h) made from the house's settings, and their totals. */
    private JsonObject report(JsonObject e, String start) {
        long from = start != null ? LocalDate.parse(start).atStartOfDay(ZoneId.of(s(e, "timeZone"))).toEpochSecond() : Instant.now().getEpochSecond() / 3600 * 3600 - 23 * 3600;
        JsonArray data = new JsonArray();
        String[] keys = {"home", "sleep", "away", "custom", "frozen"};
        long[] on = new long[5], ac = new long[5];
        double[] temps = new double[5], targets = new double[5], count = new double[5];
        double temp = num(e, "temperature"), sumTarget = 0, sumOutside = 0;
        boolean acOn = !"off".equals(s(e, "acState"));
        for (int h = 0; h < 24; h++) {
            long t = from + h * 3600L;
            String option = option(e, t);
            double target = target(e, option), outside = num(weather(places.get(s(e, "place")), t), "temperature");
            int i = Math.max(0, Arrays.asList(keys).indexOf(option));
            data.add(obj("time", ISO.format(Instant.ofEpochSecond(t)), "pairLost", !e.has("device"), "combiStateOn", target > temp,
                    "acStateOn", acOn, "temperature", temp, "targetTemperature", target, "outsideTemperature", outside));
            on[i] += target > temp ? 3600 : 0;
            ac[i] += acOn ? 3600 : 0;
            temps[i] += temp;
            targets[i] += target;
            count[i]++;
            sumTarget += target;
            sumOutside += outside;
        }
        JsonObject runtimes = new JsonObject(), acRuntimes = new JsonObject(), avg = new JsonObject(), avgTarget = new JsonObject();
        set(runtimes, "total", Arrays.stream(on).sum());
        set(acRuntimes, "total", Arrays.stream(ac).sum());
        set(avg, "total", temp);
        set(avgTarget, "total", Math.round(sumTarget / 2.4) / 10.0);
        for (int i = 0; i < 5; i++) {
            set(runtimes, keys[i], on[i]);
            set(acRuntimes, keys[i], ac[i]);
            set(avg, keys[i], count[i] > 0 ? temps[i] / count[i] : 0);
            set(avgTarget, keys[i], count[i] > 0 ? Math.round(targets[i] / count[i] * 10) / 10.0 : 0);
        }
        double savings = Math.max(0, Math.round((num(e, "homeTemperature") - sumTarget / 24) * 60) / 10.0);
        return obj("data", data, "stats", obj("gasSavings", savings, "placeAverageTemperature", Math.round(sumOutside / 2.4) / 10.0,
                "maxHumidity", num(e, "humidity"), "minHumidity", num(e, "humidity")),
                "summary", obj("runtimes", runtimes, "acRuntimes", acRuntimes, "averageTemperatures", avg, "averageTargetTemperatures", avgTarget, "gasSavings", savings));
    }

    private void invite(JsonObject inv, JsonObject to) {
        JsonObject e = endpoints.get(s(inv, "endpoint"));
        String inviter = or(s(users.get(s(inv, "inviter")), "name"), "");
        inv.addProperty("user", s(to, "id"));
        put(notifications, obj("user", s(to, "id"), "type", "invitation", "endpoint", obj("id", s(e, "id"), "name", s(e, "name")),
                "data", obj("invitation", s(inv, "id"), "inviter", inviter), "seen", false,
                "content", obj("title", "Invitation", "message", "<b>" + inviter + "</b> invited you to <b>" + s(e, "name") + "</b>.")));
    }

    private JsonObject user(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        int unread = 0;
        for (JsonObject n : notifications.values()) if (s(u, "id").equals(s(n, "user")) && !n.get("seen").getAsBoolean()) unread++;
        o.addProperty("notifications", unread);
        return o;
    }

    private static JsonObject brief(JsonObject u) {
        return obj("id", s(u, "id"), "name", s(u, "name"), "email", s(u, "email"));
    }

    private static JsonObject client(JsonObject c) {
        return obj("id", s(c, "id"), "uuid", s(c, "uuid"), "platform", s(c, "platform"), "details", c.get("details").deepCopy());
    }

    private JsonObject me(String token) {
        JsonObject u = users.get(tokens.get(or(token, "")));
        if (u == null) throw new Fail(401);
        return u;
    }

    private JsonObject ep(String token, JsonObject d) {
        JsonObject u = me(token), e = endpoints.get(or(s(d, "endpoint"), ""));
        if (e == null || !member(e, u)) throw new Fail(202);
        return e;
    }

    private static boolean member(JsonObject e, JsonObject u) {
        return s(u, "id").equals(s(e, "owner")) || e.getAsJsonArray("members").contains(new JsonPrimitive(s(u, "id")));
    }

    private static JsonObject mine(Map<String, JsonObject> m, String id, JsonObject u) {
        JsonObject x = m.get(or(id, ""));
        if (x == null || !s(u, "id").equals(s(x, "user"))) throw new Fail(405);
        return x;
    }

    private JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) if (s(u, "email").equalsIgnoreCase(or(email, ""))) return u;
        return null;
    }

    private JsonObject byUuid(String uuid) {
        for (JsonObject c : userClients.values()) if (s(c, "uuid").equals(uuid)) return c;
        return null;
    }

    private static JsonObject find(JsonArray a, String id) {
        for (JsonElement x : a) if (x.getAsJsonObject().get("id").getAsString().equals(id)) return x.getAsJsonObject();
        return null;
    }

    private String token(JsonObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, s(u, "id"));
        return t;
    }

    private JsonObject put(Map<String, JsonObject> m, JsonObject o) {
        String id = String.format("%024x", ++seq + 0x5f00000000L), now = now();
        JsonObject rec = obj("id", id);
        for (Map.Entry<String, JsonElement> x : o.entrySet()) rec.add(x.getKey(), x.getValue());
        set(rec, "createdAt", now, "updatedAt", now);
        m.put(id, rec);
        return rec;
    }

    private static void set(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
    }

    private static void merge(JsonObject into, JsonElement from) {
        if (from instanceof JsonObject) for (Map.Entry<String, JsonElement> k : ((JsonObject) from).entrySet()) into.add(k.getKey(), k.getValue());
    }

    /** Removes the records whose field (a dotted path) equals value. */
    private static void drop(Map<String, JsonObject> m, String field, String value) {
        m.values().removeIf(n -> {
            JsonObject o = n;
            String[] p = field.split("\\.");
            for (int i = 0; i < p.length - 1 && o != null; i++) o = o.get(p[i]) instanceof JsonObject ? o.getAsJsonObject(p[i]) : null;
            return Objects.equals(value, s(o, p[p.length - 1]));
        });
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    private static JsonArray arr(String... v) {
        JsonArray a = new JsonArray();
        for (String x : v) a.add(x);
        return a;
    }

    private static JsonElement el(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return v == null ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(v));
    }

    static String s(JsonObject o, String k) {
        return o == null || !(o.get(k) instanceof JsonPrimitive) ? null : o.get(k).getAsString();
    }

    private static double num(JsonObject o, String k) {
        try {
            return Double.parseDouble(or(s(o, k), "0"));
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    private static String or(String v, String dflt) {
        return v == null ? dflt : v;
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static long age(JsonObject o) {
        return System.currentTimeMillis() - Instant.parse(s(o, "createdAt")).toEpochMilli();
    }

    private static String now() {
        return ISO.format(Instant.now());
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            this.code = code;
        }
    }
}
