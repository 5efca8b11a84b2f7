// Stand-in for the watch server (the host in Constant.Connection_URL that keeps accounts and commands
// the watches): an HTTP server on 127.0.0.1 that answers POST /api/<endpoint> for the 32 endpoints
// the app calls, from state kept in memory and seeded from seed.json (watches, accounts, histories,
// photos, voice clips, weather, the box layout per model). It serves the photo and voice files it
// names at /files/<name>. It checks no token.
package watchserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WatchServer {
    /** The watches' local time: History windows are sent in UTC, 16:00 UTC being local midnight. */
    public static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final List<String> ENDPOINTS = Arrays.asList(
            "User/Login", "User/CheckUser", "User/SendSMSCodeByJuhe", "User/Register", "User/FindPasswordByJuHe",
            "User/ChangePassword", "User/GetWeathByJuheAPI", "User/GetTreasureCommandInfo", "Device/PersonDeviceList",
            "Device/CheckDevice", "Device/AddDeviceAndUserGroup", "AuthShare/RemoveShare", "Command/CommandValue",
            "Command/SendCommandBindDevices", "Command/SendCommand", "Location/Tracking", "Location/History",
            "Location/Address", "Person/GetPersonProfile", "Person/SavePersonProfile", "Geofence/GeofenceList",
            "Geofence/CreateGeofence", "Geofence/DeleteGeofence", "Geofence/OpenOrCloseGeofence",
            "Files/VoiceFileListByTime", "Files/VoiceUpload", "Files/GetVoice", "Files/UpdateFileForRead",
            "Files/DeleteFileByIds", "ExceptionMessage/DeleteException", "Files/GetPicture", "Files/DeletepictureByIds");

    /** One request as it arrived: the endpoint (e.g. "User/Login") and the raw JSON body. */
    public static class Received {
        public final String endpoint;
        public final String body;

        Received(String endpoint, String body) {
            this.endpoint = endpoint;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    public static class Account {
        public String phone;
        public String password;
        public int userId;
        public String username;
        public String avatar = "";
        public String token = "";
        /** Device ids of the bound watches, in binding order (PersonDeviceList order). */
        public final List<Integer> watches = new ArrayList<>();
    }

    public static class Watch {
        public int id;
        public String serial;
        public int model;
        public String nickname = "";
        /** 1 boy, 0 girl. */
        public int gender;
        public String birthday = "";
        public int height;
        public double weight;
        /** The watch's own number (profile Sim and CellPhone). */
        public String sim = "";
        /** Login phone of the main account, "" when none. */
        public String mainPhone = "";
        /** userId → relationship label shown in the profile. */
        public final Map<Integer, String> relations = new HashMap<>();
        public double lat;
        public double lng;
        public int battery;
        public boolean online;
        /** 0 Wi-Fi, 1 GPS, 2 LBS. */
        public int dataType;
        public String address = "";
        /** Local time of the last position. */
        public LocalDateTime time;
        public final List<Point> history = new ArrayList<>();
        public final List<Photo> photos = new ArrayList<>();
        public final List<Voice> voices = new ArrayList<>();
        /** Command code → value in the form CommandValue answers. */
        public final Map<String, String> commands = new HashMap<>();
        public final List<Fence> fences = new ArrayList<>();
    }

    public static class Point {
        public LocalDateTime time;
        public double lat;
        public double lng;
        public int dataType;
    }

    public static class Photo {
        public int fileId;
        /** File name served at /files/. */
        public String file;
        public LocalDateTime created;
    }

    public static class Voice {
        public int fileId;
        /** "3" from the watch, "4" from the app, "99" a text notice. */
        public String sourceType;
        /** File name served at /files/ (voice clips). */
        public String file = "";
        /** The text of a "99" notice. */
        public String text = "";
        public int length;
        public LocalDateTime created;
        public boolean read;
        public String identityId = "";
    }

    /** A fence, with the app's FenceInfo field names. */
    public static class Fence {
        public int FenceId;
        public int DeviceId;
        public String FenceName = "";
        public double Latitude;
        public double Longitude;
        public double Radius;
        public int FenceType;
        public int AlarmType;
        public boolean IsDeviceFence;
        public int AlarmModel;
        public int DeviceFenceNo;
        public String Description = "";
        public List<String> IMEIList = new ArrayList<>();
        public String Address = "";
        public boolean InUse;
        public String StartTime = "";
        public String EndTime = "";
        public List<JsonObject> Points = new ArrayList<>();
    }

    public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    /** Accounts by login phone. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Watches by device id. */
    public final Map<Integer, Watch> watches = new LinkedHashMap<>();
    /** Files made at run time (uploaded voices, remote photos), by name; seed files come from files/. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private JsonObject seed;
    private int nextUserId, nextFileId, nextFenceId, tokens;
    private HttpServer http;
    /** The weather every GetWeathByJuheAPI reports (seed.json's "weather", under the lock; a test may change it). */
    public JsonObject weather;
    /** When not 0, every request is answered with this HTTP status (e.g. 503: the server is down); reset() sets it to 0. */
    public volatile int failWith;
    /** Endpoints answered with {"State": n} alone, whatever they are sent (e.g. 1: the server refuses); reset() clears it. */
    public final Map<String, Integer> refuse = Collections.synchronizedMap(new HashMap<String, Integer>());

    public static WatchServer start(int port) {
        WatchServer server = new WatchServer();
        server.reset();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        server.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    public List<Received> received(String endpoint) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received)
                if (r.endpoint.equals(endpoint))
                    list.add(r);
        }
        return list;
    }

    /** The last SMS code or new password texted to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Drops all state and seeds it again from seed.json, with days counted from today. */
    public synchronized void reset() {
        failWith = 0;
        refuse.clear();
        received.clear();
        accounts.clear();
        watches.clear();
        files.clear();
        smsCodes.clear();
        seed = JsonParser.parseString(new String(resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        weather = seed.getAsJsonObject("weather");
        LocalDate today = LocalDate.now(ZONE);
        LocalDateTime now = LocalDateTime.now(ZONE);
        nextFileId = 1;
        nextFenceId = 1;
        for (JsonElement e : seed.getAsJsonArray("watches")) {
            JsonObject o = e.getAsJsonObject();
            Watch w = new Watch();
            w.id = i(o, "id");
            w.serial = s(o, "serial");
            w.model = i(o, "model");
            w.nickname = s(o, "nickname");
            w.gender = i(o, "gender");
            w.birthday = s(o, "birthday");
            w.height = i(o, "height");
            w.weight = d(o, "weight");
            w.sim = s(o, "sim");
            w.mainPhone = s(o, "mainPhone");
            for (Map.Entry<String, JsonElement> r : o.getAsJsonObject("relations").entrySet())
                w.relations.put(Integer.parseInt(r.getKey()), r.getValue().getAsString());
            w.lat = d(o, "lat");
            w.lng = d(o, "lng");
            w.battery = i(o, "battery");
            w.online = o.get("online").getAsBoolean();
            w.dataType = i(o, "dataType");
            w.address = s(o, "address");
            w.time = now.minusMinutes(i(o, "minutesAgo")).withNano(0);
            for (JsonElement h : o.getAsJsonArray("history")) {
                JsonObject p = h.getAsJsonObject();
                Point point = new Point();
                point.time = at(today, p);
                point.lat = d(p, "lat");
                point.lng = d(p, "lng");
                point.dataType = i(p, "dataType");
                w.history.add(point);
            }
            for (JsonElement h : o.getAsJsonArray("photos")) {
                Photo photo = new Photo();
                photo.fileId = nextFileId++;
                photo.file = s(h.getAsJsonObject(), "file");
                photo.created = at(today, h.getAsJsonObject());
                w.photos.add(photo);
            }
            for (JsonElement h : o.getAsJsonArray("voices")) {
                JsonObject v = h.getAsJsonObject();
                Voice voice = new Voice();
                voice.fileId = nextFileId++;
                voice.sourceType = s(v, "sourceType");
                voice.file = s(v, "file");
                voice.text = s(v, "text");
                voice.length = i(v, "length");
                voice.created = at(today, v);
                voice.read = v.get("read").getAsBoolean();
                w.voices.add(voice);
            }
            for (Map.Entry<String, JsonElement> c : o.getAsJsonObject("commands").entrySet())
                w.commands.put(c.getKey(), c.getValue().getAsString());
            for (JsonElement f : o.getAsJsonArray("fences")) {
                Fence fence = fence(f.getAsJsonObject());
                fence.FenceId = nextFenceId++;
                fence.DeviceId = w.id;
                w.fences.add(fence);
            }
            watches.put(w.id, w);
        }
        nextUserId = 1;
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.phone = s(o, "phone");
            a.password = s(o, "password");
            a.userId = i(o, "userId");
            a.username = s(o, "username");
            a.avatar = s(o, "avatar");
            for (JsonElement id : o.getAsJsonArray("watches"))
                a.watches.add(id.getAsInt());
            accounts.put(a.phone, a);
            nextUserId = Math.max(nextUserId, a.userId + 1);
        }
    }

    private static LocalDateTime at(LocalDate today, JsonObject o) {
        return today.minusDays(i(o, "daysAgo")).atStartOfDay().plusMinutes(i(o, "minute"));
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                byte[] data;
                synchronized (this) {
                    data = file(name);
                }
                if (data == null)
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else
                    send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".amr") ? "audio/amr" : "application/octet-stream", data);
                return;
            }
            if (failWith != 0) {
                send(exchange, failWith, "text/plain; charset=utf-8", "unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String endpoint = path.startsWith("/api/") ? path.substring("/api/".length()) : path;
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            received.add(new Received(endpoint, body));
            if (!ENDPOINTS.contains(endpoint) || !path.startsWith("/api/")) {
                send(exchange, 404, "text/plain; charset=utf-8", "unknown endpoint".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject request;
            try {
                JsonElement e = JsonParser.parseString(body);
                if (!e.isJsonObject())
                    throw new JsonParseException("not an object");
                request = e.getAsJsonObject();
            } catch (JsonParseException e) {
                send(exchange, 400, "text/plain; charset=utf-8", "malformed JSON".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer;
            Integer state = refuse.get(endpoint);
            if (state != null) {
                answer = new JsonObject();
                answer.addProperty("State", state);
            } else {
                synchronized (this) {
                    answer = answer(endpoint, request);
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A class-path resource under /watchserver/, or the file under stubs/watchserver/; null if neither. */
    private static byte[] resource(String name) {
        try (InputStream in = WatchServer.class.getResourceAsStream("/watchserver/" + name)) {
            if (in != null)
                return readAll(in);
            Path path = Paths.get("stubs", "watchserver", name);
            return Files.exists(path) ? Files.readAllBytes(path) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] file(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains(".."))
            return null;
        byte[] data = files.get(name);
        return data != null ? data : resource("files/" + name);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + port() + "/files/" + name;
    }

    private JsonObject answer(String endpoint, JsonObject q) {
        switch (endpoint) {
            case "User/Login": return login(q);
            case "User/CheckUser": return reply(accounts.containsKey(s(q, "LoginName")) ? 1 : 0);
            case "User/SendSMSCodeByJuhe": return sendSms(q);
            case "User/Register": return register(q);
            case "User/FindPasswordByJuHe": return findPassword(q);
            case "User/ChangePassword": return changePassword(q);
            case "User/GetWeathByJuheAPI": return weather();
            case "User/GetTreasureCommandInfo": return boxLayout(q);
            case "Device/PersonDeviceList": return deviceList(q);
            case "Device/CheckDevice": return checkDevice(q);
            case "Device/AddDeviceAndUserGroup": return addDevice(q);
            case "AuthShare/RemoveShare": return removeShare(q);
            case "Command/CommandValue": return commandValue(q);
            case "Command/SendCommandBindDevices": return sendBindCommand(q);
            case "Command/SendCommand": return sendCommand(q);
            case "Location/Tracking": return tracking(q);
            case "Location/History": return history(q);
            case "Location/Address": return reply(0, "Address", lookup(d(q, "Lat"), d(q, "Lng")));
            case "Person/GetPersonProfile": return getProfile(q);
            case "Person/SavePersonProfile": return saveProfile(q);
            case "Geofence/GeofenceList": return fenceList(q);
            case "Geofence/CreateGeofence": return createFence(q);
            case "Geofence/DeleteGeofence": return deleteFence(q);
            case "Geofence/OpenOrCloseGeofence": return switchFence(q);
            case "Files/VoiceFileListByTime": return voiceList(q);
            case "Files/VoiceUpload": return voiceUpload(q);
            case "Files/GetVoice": return getVoice(q);
            case "Files/UpdateFileForRead": return markRead(q);
            case "Files/DeleteFileByIds": return deleteVoices(q);
            case "ExceptionMessage/DeleteException": return reply(0);
            case "Files/GetPicture": return pictures(q);
            case "Files/DeletepictureByIds": return deletePictures(q);
            default: throw new IllegalStateException(endpoint);
        }
    }

    /** A reply with State, Message and the given key/value pairs. */
    private JsonObject reply(int state, Object... keyValues) {
        JsonObject o = new JsonObject();
        o.addProperty("State", state);
        o.addProperty("Message", state == 0 ? "OK" : "State " + state);
        for (int k = 0; k < keyValues.length; k += 2)
            o.add((String) keyValues[k], gson.toJsonTree(keyValues[k + 1]));
        return o;
    }

    // ---- request field readers: a missing or unreadable field gives "" or 0 ----

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull())
            return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key) {
        return (int) d(o, key);
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})\\s*(?:(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

    /**
     * Reads "Y-M-D[ H:m[:s]]" leniently: no padding needed, a day of 0 or past the month's end rolls
     * over (2024-3-0 is 2024-2-29), the space may be missing ("2024-03-1000:00:00").
     */
    static LocalDateTime lenient(String text) {
        Matcher m = DATE.matcher(text.trim());
        if (!m.lookingAt())
            return null;
        LocalDateTime t = LocalDate.of(Integer.parseInt(m.group(1)), 1, 1)
                .plusMonths(Integer.parseInt(m.group(2)) - 1)
                .plusDays(Integer.parseInt(m.group(3)) - 1).atStartOfDay();
        for (int g = 4; g <= 6; g++)
            if (m.group(g) != null)
                t = g == 4 ? t.plusHours(Integer.parseInt(m.group(g)))
                        : g == 5 ? t.plusMinutes(Integer.parseInt(m.group(g))) : t.plusSeconds(Integer.parseInt(m.group(g)));
        return t;
    }

    private LocalDateTime now() {
        return LocalDateTime.now(ZONE).withNano(0);
    }

    private Account account(int userId) {
        for (Account a : accounts.values())
            if (a.userId == userId)
                return a;
        return null;
    }

    private Watch bySerial(String serial) {
        for (Watch w : watches.values())
            if (w.serial.equals(serial.trim()))
                return w;
        return null;
    }

    private List<Watch> bySerials(String serials) {
        List<Watch> list = new ArrayList<>();
        for (String serial : serials.split(",")) {
            Watch w = bySerial(serial);
            if (w != null)
                list.add(w);
        }
        return list;
    }

    private boolean bound(Watch w) {
        for (Account a : accounts.values())
            if (a.watches.contains(w.id))
                return true;
        return false;
    }

    // ---- accounts ----

    private JsonObject userInfo(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", a.userId);
        o.addProperty("UserType", 0);
        o.addProperty("Username", a.username);
        o.addProperty("LoginName", a.phone);
        o.addProperty("CellPhone", a.phone);
        o.addProperty("Email", "");
        o.addProperty("DeviceCount", a.watches.size());
        o.addProperty("SubUsersCount", 0);
        o.addProperty("Timezone", "8");
        o.addProperty("Avatar", a.avatar);
        o.addProperty("CodeUrl", "");
        return o;
    }

    private JsonObject login(JsonObject q) {
        Account a = accounts.get(s(q, "Name"));
        if (a == null || !a.password.equals(s(q, "Pass")))
            return reply(1);
        a.token = "token-" + a.userId + "-" + (++tokens);
        return reply(0, "LoginType", 0, "AccessToken", a.token, "Item", userInfo(a));
    }

    private JsonObject sendSms(JsonObject q) {
        String phone = s(q, "Phone").trim();
        if (phone.isEmpty())
            return reply(1);
        text(phone, "SMS code");
        return reply(0);
    }

    /** Makes a random six-digit number, keeps it as the phone's last SMS, prints the SMS and returns the number. */
    private String text(String phone, String what) {
        String number = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, number);
        System.out.println("[watchserver] " + what + " for " + phone + ": " + number);
        return number;
    }

    private JsonObject register(JsonObject q) {
        String phone = s(q, "LoginName").trim();
        if (phone.isEmpty() || accounts.containsKey(phone))
            return reply(1);
        if (!s(q, "SMSCode").equals(smsCodes.get(phone)))
            return reply(2);
        if (s(q, "Password").isEmpty())
            return reply(3);
        Account a = new Account();
        a.phone = phone;
        a.password = s(q, "Password");
        a.userId = nextUserId++;
        a.username = s(q, "Username").isEmpty() ? phone : s(q, "Username");
        a.token = "token-" + a.userId + "-" + (++tokens);
        accounts.put(phone, a);
        return reply(0, "AccessToken", a.token, "Item", userInfo(a), "User", userInfo(a));
    }

    private JsonObject findPassword(JsonObject q) {
        Account a = accounts.get(s(q, "Username").trim());
        if (a == null)
            return reply(1000);
        a.password = text(a.phone, "password SMS");
        return reply(0);
    }

    private JsonObject changePassword(JsonObject q) {
        Account a = account(i(q, "Id"));
        if (a == null || !a.password.equals(s(q, "OldPass")) || s(q, "NewPass").isEmpty())
            return reply(1);
        a.password = s(q, "NewPass");
        return reply(0);
    }

    private JsonObject weather() {
        JsonObject o = reply(0);
        for (Map.Entry<String, JsonElement> e : weather.entrySet())
            o.add(e.getKey(), e.getValue());
        o.addProperty("Tdate_y", LocalDate.now(ZONE).format(DAY));
        return o;
    }

    private JsonObject boxLayout(JsonObject q) {
        JsonObject layout = seed.getAsJsonObject("models").getAsJsonObject(s(q, "DeviceModel").trim());
        if (layout == null)
            return reply(1);
        return reply(0, "MainCommand", s(layout, "MainCommand"), "OtherCommand", s(layout, "OtherCommand"));
    }

    // ---- watches and binding ----

    private JsonObject deviceList(JsonObject q) {
        Account a = account(i(q, "UserId"));
        List<JsonObject> items = new ArrayList<>();
        if (a == null)
            return reply(1, "Items", items, "ExceptionCount", 0, "MessageCount", 0);
        for (int id : a.watches) {
            Watch w = watches.get(id);
            int unread = 0;
            for (Voice v : w.voices)
                if (!v.read)
                    unread++;
            JsonObject o = new JsonObject();
            o.addProperty("Id", w.id);
            o.addProperty("UserGroupId", a.userId);
            o.addProperty("SerialNumber", w.serial);
            o.addProperty("Model", w.model);
            o.addProperty("NickName", w.nickname);
            o.addProperty("Name", w.nickname);
            o.addProperty("Status", w.online ? 1 : 0);
            o.addProperty("Icon", "");
            o.addProperty("Avatar", w.gender == 1 ? "1" : "0");
            o.addProperty("Latitude", w.lat);
            o.addProperty("Longitude", w.lng);
            o.addProperty("OLat", w.lat);
            o.addProperty("OLng", w.lng);
            o.addProperty("DeviceUtcTime", w.time.format(TIME));
            o.addProperty("LastCommunication", w.time.format(TIME));
            o.addProperty("Battery", w.battery);
            o.addProperty("PositionType", w.dataType);
            o.addProperty("Sim", w.sim);
            o.addProperty("MainPhone", w.mainPhone);
            o.addProperty("IsShared", !a.phone.equals(w.mainPhone));
            o.addProperty("NewVoiceCount", unread);
            items.add(o);
        }
        return reply(0, "Items", items, "ExceptionCount", 0, "MessageCount", 0);
    }

    private JsonObject checkDevice(JsonObject q) {
        Watch w = bySerial(s(q, "SerialNumber"));
        if (w == null)
            return reply(1100);
        if (!bound(w))
            return reply(0, "DeviceId", w.id, "Model", w.model, "NeedPhone", true);
        return reply(1, "DeviceId", w.id, "Model", w.model, "Nickname", w.nickname, "Gender", w.gender,
                "Birthday", w.birthday, "Height", w.height, "Weight", (int) w.weight, "PhoneNum", w.sim, "NeedPhone", false);
    }

    private JsonObject addDevice(JsonObject q) {
        Watch w = watches.get(i(q, "DeviceId"));
        Account a = account(i(q, "UserId"));
        if (w == null || a == null)
            return reply(1);
        if (a.watches.contains(w.id))
            return reply(1105);
        if (!bound(w)) {
            // the first account to bind it fills in the profile
            if (!s(q, "NickName").isEmpty())
                w.nickname = s(q, "NickName");
            if (!s(q, "Sexs").isEmpty())
                w.gender = "1".equals(s(q, "Sexs")) ? 1 : 0;
            if (!s(q, "Birthday").isEmpty())
                w.birthday = s(q, "Birthday");
            if (d(q, "UserHieght") > 0)
                w.height = i(q, "UserHieght");
            if (d(q, "UserWeight") > 0)
                w.weight = d(q, "UserWeight");
            if (!s(q, "DevicePhone").trim().isEmpty())
                w.sim = s(q, "DevicePhone").trim();
        }
        if (w.mainPhone.isEmpty())
            w.mainPhone = a.phone;
        a.watches.add(w.id);
        w.relations.put(a.userId, relation(s(q, "BabyRelationship")));
        return reply(0);
    }

    /** "1".."6" → the label from seed.json's relations; anything else is kept as it is. */
    private String relation(String code) {
        JsonArray labels = seed.getAsJsonArray("relations");
        try {
            return labels.get(Integer.parseInt(code.trim()) - 1).getAsString();
        } catch (RuntimeException e) {
            return code;
        }
    }

    private JsonObject removeShare(JsonObject q) {
        Watch w = watches.get(i(q, "DeviceId"));
        Account a = account(i(q, "UserId"));
        if (w == null || a == null || !a.watches.contains(w.id))
            return reply(1);
        a.watches.remove(Integer.valueOf(w.id));
        w.relations.remove(a.userId);
        if (a.phone.equals(w.mainPhone))
            w.mainPhone = "";
        return reply(0);
    }

    // ---- commands ----

    private static String value(Watch w, String code) {
        String value = w.commands.get(code);
        return value != null ? value : "0117".equals(code) ? "1,0" : "";
    }

    private JsonObject commandValue(JsonObject q) {
        String code = s(q, "CommandCode").isEmpty() ? "0133" : s(q, "CommandCode");
        Watch w = watches.get(i(q, "DeviceId"));
        if (w == null)
            return reply(1, "Code", code, "Name", "", "CmdValue", "", "SMSType", 0, "SMSContent", "");
        return reply(0, "Code", code, "Name", "", "CmdValue", value(w, code), "SMSType", 0, "SMSContent", "");
    }

    /** The bind step: CmdCode is the Code CommandValue gave ("0133"); Params "label,phone" joins the phone book. */
    private JsonObject sendBindCommand(JsonObject q) {
        Watch w = watches.get(i(q, "DeviceId"));
        if (w == null || !"0133".equals(s(q, "CmdCode")))
            return reply(1, "Content", "");
        if (!w.online)
            return reply(2, "Content", "");
        w.commands.put("0133", addContact(value(w, "0133"), s(q, "Params").trim()));
        return reply(0, "Content", "");
    }

    private JsonObject sendCommand(JsonObject q) {
        Watch w = watches.get(i(q, "DeviceId"));
        if (w == null)
            return reply(1, "Content", "");
        if (!w.online)
            return reply(2, "Content", "");
        String code = s(q, "CmdCode").isEmpty() ? "0133" : s(q, "CmdCode");
        String params = s(q, "Params").trim();
        switch (code) {
            case "0039":
                w.time = now();
                break;
            case "0133":
                w.commands.put(code, phoneBook(value(w, code), params));
                break;
            case "0116":
                w.commands.put(code, alarms(params));
                break;
            case "0117":
                String[] f = params.split(",");
                w.commands.put(code, f.length >= 5 && (f.length - 1) % 4 == 0 ? params : "1,0");
                break;
            case "0011":
                w.commands.clear();
                break;
            case "0048":
                w.online = false;
                break;
            case "0031":
                JsonArray images = seed.getAsJsonArray("cameraImages");
                Photo photo = new Photo();
                photo.fileId = nextFileId++;
                photo.file = "photo-" + photo.fileId + ".png";
                photo.created = now();
                files.put(photo.file, resource("files/" + images.get(photo.fileId % images.size()).getAsString()));
                w.photos.add(photo);
                break;
            default:
                // 0120 mode, 0066 master number, 0084 watch number, 0125 flowers, ...
                w.commands.put(code, params);
        }
        return reply(0, "Content", "");
    }

    /**
     * 0133 is kept as "manager&reserve|reserve&other|other" ("name,number" entries). SendCommand
     * sends the flat list "name,number,…": the manager first when it has both parts, then the
     * reserve entries, then the others. Reserve entries can only be deleted, so they are the ones
     * that still match (all of them, or one fewer when the list shrank).
     */
    static String phoneBook(String old, String params) {
        String[] part = old.split("&", -1);
        String manager = part[0];
        List<String> reserve = entries(part.length > 1 ? part[1] : "");
        List<String> other = entries(part.length > 2 ? part[2] : "");
        List<String> pairs = new ArrayList<>();
        String[] t = params.isEmpty() ? new String[0] : params.split(",");
        for (int k = 0; k < t.length; k += 2)
            pairs.add(k + 1 < t.length ? t[k] + "," + t[k + 1] : t[k]);
        if (manager.split(",").length != 1 && !pairs.isEmpty())
            manager = pairs.remove(0);
        int r = reserve.size();
        int keep;
        if (pairs.size() >= r && pairs.subList(0, r).equals(reserve))
            keep = r;
        else if (r > 0 && pairs.size() == r + other.size() - 1)
            keep = r - 1;
        else
            keep = Math.min(r, pairs.size());
        return book(manager, pairs.subList(0, keep), pairs.subList(keep, pairs.size()));
    }

    static String addContact(String old, String pair) {
        String[] part = old.split("&", -1);
        String manager = part[0];
        List<String> reserve = entries(part.length > 1 ? part[1] : "");
        List<String> other = entries(part.length > 2 ? part[2] : "");
        if (manager.isEmpty())
            manager = pair;
        else if (!manager.equals(pair) && !reserve.contains(pair) && !other.contains(pair))
            other.add(pair);
        return book(manager, reserve, other);
    }

    private static List<String> entries(String section) {
        List<String> list = new ArrayList<>();
        for (String entry : section.split("\\|"))
            if (!entry.isEmpty())
                list.add(entry);
        return list;
    }

    private static String book(String manager, List<String> reserve, List<String> other) {
        String value = manager + "&" + String.join("|", reserve) + "&" + String.join("|", other);
        while (value.endsWith("&"))
            value = value.substring(0, value.length() - 1);
        return value;
    }

    /**
     * 0116: Params "HHmm-S-T-MMMMMMM,…" (S 1 on, mask index 0 = day 7, 1-6 = days 1-6) becomes
     * "count,T,HHmm,days,S@HHmm,days,S@…" (days as digits 1-7); "" when there is none.
     */
    static String alarms(String params) {
        List<String> entries = new ArrayList<>();
        String type = "3";
        for (String item : params.split(",")) {
            String[] f = item.trim().split("-");
            if (f.length < 4)
                continue;
            if (entries.isEmpty())
                type = f[2];
            StringBuilder days = new StringBuilder();
            for (int day = 1; day <= 7; day++) {
                int index = day == 7 ? 0 : day;
                if (index < f[3].length() && f[3].charAt(index) == '1')
                    days.append(day);
            }
            entries.add(f[0] + "," + days + "," + f[1]);
        }
        return entries.isEmpty() ? "" : entries.size() + "," + type + "," + String.join("@", entries);
    }

    // ---- location ----

    /** A district name from seed.json's table (the nearest point) and the rounded coordinates. */
    private String lookup(double lat, double lng) {
        String name = "";
        double best = Double.MAX_VALUE;
        for (JsonElement e : seed.getAsJsonArray("districts")) {
            JsonObject o = e.getAsJsonObject();
            double dist = Math.pow(d(o, "lat") - lat, 2) + Math.pow(d(o, "lng") - lng, 2);
            if (dist < best) {
                best = dist;
                name = s(o, "name");
            }
        }
        return name + " " + String.format(Locale.ROOT, "%.4f,%.4f", lat, lng);
    }

    private JsonObject tracking(JsonObject q) {
        Watch w = watches.get(i(q, "DeviceId"));
        if (w == null)
            return reply(1);
        JsonObject o = new JsonObject();
        o.addProperty("DeviceId", w.id);
        o.addProperty("DeviceName", w.nickname);
        o.addProperty("Latitude", w.lat);
        o.addProperty("Longitude", w.lng);
        o.addProperty("OLat", w.lat);
        o.addProperty("OLng", w.lng);
        o.addProperty("ShowSpeed", 0);
        o.addProperty("Speed", 0);
        o.addProperty("Course", 0);
        o.addProperty("IsStop", 0);
        o.addProperty("Acc", 0);
        o.addProperty("Status", w.online ? 1 : 0);
        o.addProperty("DeviceUtcDate", w.time.format(TIME));
        o.addProperty("LastCommunication", w.time.format(TIME));
        o.addProperty("ShowDataType", 1);
        o.addProperty("DataType", w.dataType);
        o.addProperty("ShowBattery", 1);
        o.addProperty("Battery", w.battery);
        o.addProperty("Icon", "");
        o.addProperty("Address", w.address.isEmpty() ? lookup(w.lat, w.lng) : w.address);
        return reply(0, "Item", o);
    }

    private JsonObject history(JsonObject q) {
        Watch w = watches.get(i(q, "DeviceId"));
        LocalDateTime start = lenient(s(q, "StartTime"));
        LocalDateTime end = lenient(s(q, "EndTime"));
        List<JsonObject> items = new ArrayList<>();
        if (w == null || start == null || end == null)
            return reply(1, "Items", items);
        // the window is sent in UTC; the points are kept in local time (UTC+8)
        start = start.plusHours(8);
        end = end.plusHours(8);
        List<Point> points = new ArrayList<>(w.history);
        points.sort(Comparator.comparing((Point p) -> p.time));
        int limit = i(q, "SelectCount") > 0 ? i(q, "SelectCount") : Integer.MAX_VALUE;
        for (Point p : points) {
            if (p.time.isBefore(start) || !p.time.isBefore(end) || items.size() >= limit)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("Lat", p.lat);
            o.addProperty("Lng", p.lng);
            o.addProperty("Course", 0);
            o.addProperty("Speed", 0);
            o.addProperty("DataType", p.dataType);
            o.addProperty("IsStop", 0);
            o.addProperty("StopTime", 0);
            o.addProperty("Icon", "");
            o.addProperty("Time", p.time.format(TIME));
            o.addProperty("LocationId", items.size() + 1);
            items.add(o);
        }
        if (items.isEmpty())
            return reply(1, "Items", items);
        return reply(0, "DeviceName", w.nickname, "LastDeviceUtcDate", s(items.get(items.size() - 1), "Time"),
                "LastLocationId", items.size(), "Items", items);
    }

    // ---- profile ----

    private JsonObject getProfile(JsonObject q) {
        Watch w = watches.get(i(q, "DeviceId"));
        if (w == null)
            return reply(1);
        int userId = i(q, "UserId");
        JsonObject o = new JsonObject();
        o.addProperty("Userid", userId);
        o.addProperty("DeviceID", w.id);
        o.addProperty("Updatetime", "");
        o.addProperty("Avatar", "");
        o.addProperty("Birthday", w.birthday);
        o.addProperty("CellPhone", w.sim);
        o.addProperty("Age", 0);
        o.addProperty("Nickname", w.nickname);
        o.addProperty("Sim", w.sim);
        o.addProperty("Weight", w.weight);
        o.addProperty("Grade", "");
        o.addProperty("Height", w.height);
        o.addProperty("Gender", w.gender);
        o.addProperty("Bloodtype", "");
        o.addProperty("Cellphone2", "");
        o.addProperty("Address", "");
        o.addProperty("Breed", "");
        o.addProperty("Idnumber", "");
        o.addProperty("Remark", "");
        o.addProperty("Markercolor", 0);
        o.addProperty("UserAndWatchRelationship", w.relations.containsKey(userId) ? w.relations.get(userId) : "");
        return reply(0, "Item", o);
    }

    private JsonObject saveProfile(JsonObject q) {
        JsonObject item = q.get("Item") != null && q.get("Item").isJsonObject() ? q.getAsJsonObject("Item") : null;
        Watch w = item == null ? null : watches.get(i(item, "DeviceID"));
        if (w == null)
            return reply(1, "AvatarUrl", "");
        if (item.has("Nickname"))
            w.nickname = s(item, "Nickname");
        if (!s(item, "CellPhone").isEmpty())
            w.sim = s(item, "CellPhone");
        else if (item.has("Sim"))
            w.sim = s(item, "Sim");
        if (item.has("Gender"))
            w.gender = i(item, "Gender");
        if (item.has("Birthday"))
            w.birthday = s(item, "Birthday");
        if (item.has("Height"))
            w.height = i(item, "Height");
        if (item.has("Weight"))
            w.weight = d(item, "Weight");
        if (item.has("UserAndWatchRelationship"))
            w.relations.put(i(item, "Userid"), s(item, "UserAndWatchRelationship"));
        return reply(0, "AvatarUrl", "");
    }

    // ---- fences ----

    private Fence fence(JsonObject o) {
        Fence f = gson.fromJson(o, Fence.class);
        if (f.FenceName == null) f.FenceName = "";
        if (f.Description == null) f.Description = "";
        if (f.IMEIList == null) f.IMEIList = new ArrayList<>();
        if (f.Address == null) f.Address = "";
        if (f.StartTime == null) f.StartTime = "";
        if (f.EndTime == null) f.EndTime = "";
        if (f.Points == null) f.Points = new ArrayList<>();
        return f;
    }

    private Fence fenceById(int fenceId) {
        for (Watch w : watches.values())
            for (Fence f : w.fences)
                if (f.FenceId == fenceId)
                    return f;
        return null;
    }

    private JsonObject fenceList(JsonObject q) {
        Watch w = watches.get(i(q, "DeviceId"));
        if (w == null)
            return reply(1, "Items", new ArrayList<Fence>());
        return reply(w.fences.isEmpty() ? 100 : 0, "Items", w.fences);
    }

    private JsonObject createFence(JsonObject q) {
        if (q.get("Item") == null || !q.get("Item").isJsonObject())
            return reply(1);
        Fence f = fence(q.getAsJsonObject("Item"));
        if (f.FenceId != 0) {
            Fence old = fenceById(f.FenceId);
            if (old == null)
                return reply(1);
            Watch w = watches.get(old.DeviceId);
            f.DeviceId = old.DeviceId;
            w.fences.set(w.fences.indexOf(old), f);
            return reply(0);
        }
        Watch w = watches.get(f.DeviceId);
        if (w == null)
            return reply(1);
        f.FenceId = nextFenceId++;
        // the school (0) and home (-1) slots hold one fence each
        if (f.FenceType == 0 || f.FenceType == -1)
            for (Fence old : new ArrayList<>(w.fences))
                if (old.FenceType == f.FenceType)
                    w.fences.remove(old);
        w.fences.add(f);
        return reply(0);
    }

    private JsonObject deleteFence(JsonObject q) {
        Fence f = fenceById(i(q, "FenceId"));
        if (f == null)
            return reply(1);
        watches.get(f.DeviceId).fences.remove(f);
        return reply(0);
    }

    /** The app sends the fence with DeviceId 1 to switch it on and 0 to switch it off. */
    private JsonObject switchFence(JsonObject q) {
        Fence f = fenceById(i(q, "FenceId"));
        if (f == null)
            return reply(1);
        int wanted = i(q, "DeviceId");
        f.InUse = wanted == 0 || wanted == 1 ? wanted == 1 : !f.InUse;
        return reply(0);
    }

    // ---- voices ----

    private JsonObject voice(Watch w, Voice v) {
        JsonObject o = new JsonObject();
        o.addProperty("FileId", v.fileId);
        o.addProperty("UserId", w.id);
        o.addProperty("IdentityID", v.identityId);
        o.addProperty("FileUrl", "99".equals(v.sourceType) ? v.text : url(v.file));
        o.addProperty("IsRead", v.read);
        o.addProperty("Created", v.created.format(TIME));
        o.addProperty("Long", String.valueOf(v.length));
        o.addProperty("SourceType", v.sourceType);
        o.addProperty("VoiceTimeChange", "");
        o.addProperty("Avatar", "");
        o.addProperty("IsPlay", false);
        return o;
    }

    /** Page 1 is the newest pageCount clips; each page is sent oldest first. */
    private JsonObject voiceList(JsonObject q) {
        Watch w = watches.get(i(q, "UserId"));
        if (w == null)
            w = bySerial(s(q, "Imei"));
        List<JsonObject> items = new ArrayList<>();
        if (w == null)
            return reply(1, "Items", items);
        List<Voice> all = new ArrayList<>(w.voices);
        all.sort(Comparator.comparing((Voice v) -> v.created).thenComparingInt(v -> v.fileId));
        int size = i(q, "pageCount") > 0 ? i(q, "pageCount") : 10;
        int end = all.size() - (Math.max(1, i(q, "pageNo")) - 1) * size;
        for (int k = Math.max(0, end - size); k < end; k++)
            items.add(voice(w, all.get(k)));
        return reply(0, "Items", items);
    }

    private JsonObject voiceUpload(JsonObject q) {
        Watch w = watches.get(i(q, "UserId"));
        if (w == null)
            w = bySerial(s(q, "SerialNumber"));
        if (w == null)
            return reply(1);
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(s(q, "Command"));
        } catch (IllegalArgumentException e) {
            return reply(2);
        }
        if (data.length == 0)
            return reply(2);
        Voice v = new Voice();
        v.fileId = nextFileId++;
        v.file = "voice-" + v.fileId + ".amr";
        v.sourceType = "4";
        v.length = i(q, "Long");
        LocalDateTime time = lenient(s(q, "VoiceTime"));
        v.created = time != null ? time : now();
        v.read = true;
        v.identityId = s(q, "IdentityID");
        files.put(v.file, data);
        w.voices.add(v);
        return reply(0);
    }

    private Voice voiceById(int fileId, Watch[] owner) {
        for (Watch w : watches.values())
            for (Voice v : w.voices)
                if (v.fileId == fileId) {
                    owner[0] = w;
                    return v;
                }
        return null;
    }

    private JsonObject getVoice(JsonObject q) {
        Watch[] owner = new Watch[1];
        Voice v = voiceById(i(q, "FileId"), owner);
        List<JsonObject> items = new ArrayList<>();
        if (v == null)
            return reply(1, "FileUrl", "", "Items", items);
        items.add(voice(owner[0], v));
        return reply(0, "FileUrl", s(items.get(0), "FileUrl"), "Items", items);
    }

    private JsonObject markRead(JsonObject q) {
        Voice v = voiceById(i(q, "FileId"), new Watch[1]);
        if (v == null)
            return reply(1);
        v.read = true;
        return reply(0);
    }

    /** Empty FileIds deletes every clip of the IMEIs. */
    private JsonObject deleteVoices(JsonObject q) {
        List<Watch> list = bySerials(s(q, "IMEIs"));
        if (list.isEmpty())
            return reply(1);
        Set<Integer> ids = ids(s(q, "FileIds"));
        for (Watch w : list)
            for (Voice v : new ArrayList<>(w.voices))
                if (ids.isEmpty() || ids.contains(v.fileId))
                    w.voices.remove(v);
        return reply(0);
    }

    private static Set<Integer> ids(String text) {
        Set<Integer> ids = new HashSet<>();
        for (String id : text.split(","))
            try {
                ids.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        return ids;
    }

    // ---- pictures ----

    /** A page covers DayPerPage days ending at MinDate's day, newest first; days without photos are left out. */
    private JsonObject pictures(JsonObject q) {
        Watch w = bySerial(s(q, "Imei"));
        LocalDateTime min = lenient(s(q, "MinDate"));
        List<JsonObject> groups = new ArrayList<>();
        if (w == null || min == null)
            return reply(1, "FileUrl", url(""), "Items", groups);
        int days = i(q, "DayPerPage") > 0 ? i(q, "DayPerPage") : 3;
        for (int k = 0; k < days; k++) {
            LocalDate day = min.toLocalDate().minusDays(k);
            List<Photo> photos = new ArrayList<>();
            for (Photo p : w.photos)
                if (p.created.toLocalDate().equals(day))
                    photos.add(p);
            if (photos.isEmpty())
                continue;
            photos.sort(Comparator.comparing((Photo p) -> p.created).thenComparingInt(p -> p.fileId).reversed());
            List<JsonObject> items = new ArrayList<>();
            for (Photo p : photos) {
                JsonObject o = new JsonObject();
                o.addProperty("FileId", p.fileId);
                o.addProperty("Created", p.created.format(TIME));
                o.addProperty("Url", url(p.file));
                o.addProperty("FileName", url(p.file));
                o.addProperty("SerialNumber", w.serial);
                items.add(o);
            }
            JsonObject group = new JsonObject();
            group.addProperty("Date", day.format(DAY));
            group.add("Items", gson.toJsonTree(items));
            groups.add(group);
        }
        return reply(0, "FileUrl", url(""), "Items", groups);
    }

    private JsonObject deletePictures(JsonObject q) {
        List<Watch> list = bySerials(s(q, "IMEIs"));
        if (list.isEmpty())
            return reply(1);
        Set<Integer> ids = ids(s(q, "FileIds"));
        for (Watch w : list)
            for (Photo p : new ArrayList<>(w.photos))
                if (ids.contains(p.fileId))
                    w.photos.remove(p);
        return reply(0);
    }
}
