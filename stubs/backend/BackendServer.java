// Stand-in for the app's backend server (it can't be had here): a small HTTP server that does the
// work behind each request the app makes, on data seeded from seed.json beside this file. OTPs that
// the real server would send by SMS or mail are printed on its console.
//
// Run: java -cp <app classes and libraries> backend.BackendServer [port] [seed file]
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

public class BackendServer {
    public static final String DEVICE_HEADER = "X-Device-Id";
    private static final long ACCESS_TOKEN_SECONDS = 3600;
    private static final long OTP_SECONDS = 600;

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, String> lastOtpSent = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final PrintStream console;
    private boolean up = true;

    interface Route extends BiFunction<JsonObject, String, JsonObject> {
    }

    private static class Otp {
        final String code;
        final long expires;

        Otp(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private static class Token {
        final JsonObject user;
        long expires;

        Token(JsonObject user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    public BackendServer(int port, Path seed, PrintStream console) throws IOException {
        this.data = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        this.console = console;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        routes();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.json");
        BackendServer server = new BackendServer(port, seed, System.out).start();
        System.out.println("Backend stand-in listening on " + server.baseUrl());
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** The last OTP issued to this mobile number or email, as the console shows it. */
    public synchronized String otpSentTo(String id) {
        return lastOtpSent.get(id);
    }

    /** Ends every session, as the passing of the access tokens' lifetime does. */
    public synchronized void expireSessions() {
        tokens.values().forEach(t -> t.expires = 0);
    }

    /** While down, every request fails with HTTP 503. */
    public void setUp(boolean up) {
        this.up = up;
    }

    private void routes() {
        routes.put("user/login", this::login);
        routes.put("user/login/otp", (body, device) -> sendOtp("login", existing(body), body));
        routes.put("user/login/with-otp", this::loginWithOtp);
        routes.put("user/login/oauth", this::loginWithOAuth);
        routes.put("user/register/otp", this::registrationOtp);
        routes.put("user/register/otp/resend", this::registrationOtp);
        routes.put("user/register", this::register);
        routes.put("user/password/reset/otp", (body, device) -> sendOtp("reset", existing(body), body));
        routes.put("user/password/reset/otp/resend", (body, device) -> sendOtp("reset", existing(body), body));
        routes.put("user/password/reset", this::resetPassword);
        routes.put("user/device/otp", (body, device) -> sendOtp("device", existing(body), body));
        routes.put("user/device/verify", this::verifyDevice);
        routes.put("user/access/list", this::accessList);
        routes.put("device/access/key", this::deviceKey);
        routes.put("device/logs", this::deviceLogs);
        routes.put("device/commands", (body, device) -> authorized(body, device, user -> commands(body)));
        routes.put("device/commands/executed", (body, device) -> authorized(body, device, user -> executed(body)));
        routes.put("device/firmware/check", (body, device) -> authorized(body, device, user -> firmwareCheck(body)));
        routes.put("device/firmware/update", (body, device) -> authorized(body, device, user -> {
            JsonObject lock = findDevice(str(body, "deviceId"));
            lock.addProperty("DFI", str(body, "DFI"));
            console.println("[backend] " + str(lock, "name") + " now runs " + str(body, "DFI"));
            return success("Firmware revision recorded");
        }));
        routes.put("device/fingerprint", (body, device) -> authorized(body, device, user -> {
            JsonObject lock = findDevice(str(body, "deviceId"));
            if (!lock.has("fingerprints")) {
                lock.add("fingerprints", new JsonObject());
            }
            lock.getAsJsonObject("fingerprints").addProperty(str(body, "fingerprintCode"), str(body, "userId"));
            return success("Fingerprint added");
        }));
        routes.put("node/members", (body, device) -> authorized(body, device, user -> members(str(body, "nodeId"))));
        routes.put("device/admin/key", (body, device) -> authorized(body, device, user -> {
            JsonObject answer = success(null);
            answer.addProperty("lockKey", "TTLOCK:" + str(findDevice(str(body, "deviceId")), "MAC"));
            return answer;
        }));
        routes.put("device/add", (body, device) -> authorized(body, device, user -> addDevice(body, user)));
        routes.put("device/settings", (body, device) -> authorized(body, device, user -> settings(body)));
        routes.put("device/goa/snooze", (body, device) -> authorized(body, device, user -> {
            JsonObject lock = findDevice(str(body, "deviceId"));
            lock.addProperty("GOASnoozeTimestamp", Long.parseLong(str(body, "GOASnoozeTimestamp")));
            lock.addProperty("GOASnoozeReason", str(body, "reason"));
            return success("Alert snoozed");
        }));
        routes.put("device/goa/snooze/reset", (body, device) -> authorized(body, device, user -> {
            findDevice(str(body, "deviceId")).remove("GOASnoozeTimestamp");
            return success("Alert snooze reset");
        }));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        JsonObject answer;
        int status = 200;
        if (exchange.getRequestMethod().equals("GET")) {
            serveFile(exchange, path);
            return;
        }
        Route route = routes.get(path);
        if (!up) {
            status = 503;
            answer = failure("Service unavailable");
        } else if (route == null) {
            status = 404;
            answer = failure("No such endpoint: " + path);
        } else {
            try (InputStream in = exchange.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                synchronized (this) {
                    answer = route.apply(body, exchange.getRequestHeaders().getFirst(DEVICE_HEADER));
                }
            } catch (RuntimeException e) {
                status = 400;
                answer = failure("Bad request: " + e.getMessage());
            }
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The ID card images of a signed-in user (front and back), and the firmware files that
     * firmware/check points to.
     */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] bytes = null;
        String type = "application/octet-stream";
        if (up && path.startsWith("v2/user/IDCard/")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            JsonObject body = new JsonObject();
            body.addProperty("AT", auth == null ? "" : auth.replace("Bearer ", ""));
            synchronized (this) {
                if (user(body) != null) {
                    bytes = Images.card(path.endsWith("front") ? 0x1565C0 : 0x2E7D32, 320, 200);
                    type = "image/png";
                }
            }
        } else if (up && path.startsWith("firmware/")) {
            String[] file = path.split("/");
            JsonObject release = data.getAsJsonObject("firmware").getAsJsonObject(file[1]);
            bytes = release == null ? null : Firmware.dfuPackage(file[1], file[2].startsWith("app") ? "application" : "bootloader", release);
        } else if (up && path.startsWith("dashboard/")) {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            JsonObject body = new JsonObject();
            body.addProperty("AT", query.getOrDefault("AT", ""));
            synchronized (this) {
                JsonObject user = user(body);
                if (user != null) {
                    bytes = dashboardPage(path.substring("dashboard/".length()), user, query.get("nodeId"));
                    type = "text/html";
                }
            }
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(up ? 404 : 503, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The web dashboard's pages: the user's sites (""), their doors ("access") and a site's visitor
     * page ("vms"), each with a CSV of what it lists, handed to the page as a blob download.
     */
    private byte[] dashboardPage(String page, JsonObject user, String nodeId) {
        StringBuilder csv = new StringBuilder(page.equals("access") ? "site,door,device\\n" : "site,attendance\\n");
        for (JsonElement m : user.getAsJsonArray("memberships")) {
            JsonObject node = findNode(str(m.getAsJsonObject(), "nodeId"));
            if (node == null || (page.equals("vms") && !str(node, "nodeId").equals(nodeId))) {
                continue;
            }
            if (page.equals("access")) {
                for (JsonElement d : node.getAsJsonArray("doors")) {
                    csv.append(str(node, "name")).append(',').append(str(d.getAsJsonObject(), "name")).append(',')
                            .append(str(d.getAsJsonObject().getAsJsonObject("inAccessDevice"), "name")).append("\\n");
                }
            } else {
                csv.append(str(node, "name")).append(',').append(m.getAsJsonObject().get("markAttendance")).append("\\n");
            }
        }
        String title = page.equals("access") ? "Access" : page.equals("vms") ? "Visitors" : "Dashboard";
        return ("<html><body><h1>" + title + "</h1><p>" + str(user, "firstName") + "</p>"
                + "<a href=\"access?AT=\" onclick=\"this.href+=new URLSearchParams(location.search).get('AT')\">Access</a> "
                + "<button onclick=\"var a=document.createElement('a');a.href=URL.createObjectURL(new Blob(['" + csv
                + "'],{type:'text/plain'}));a.download='" + title + ".csv';a.click()\">Download CSV</button>"
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- sign-in ----

    private JsonObject login(JsonObject body, String device) {
        JsonObject user = findUser(loginId(body));
        if (user == null || !user.get("password").getAsString().equals(str(body, "password"))) {
            return failure("Invalid mobile number/email or password");
        }
        if (!deviceAllowed(user, device)) {
            String otp = str(body, "OTP");
            if (otp == null) {
                sendOtp("device", user, body);
                JsonObject answer = failure("This device is not verified for your account. Enter the OTP we sent you.");
                answer.addProperty("deviceRestricted", true);
                return answer;
            }
            if (!takeOtp("device", loginId(body), otp)) {
                return failure("Invalid or expired OTP");
            }
            user.getAsJsonArray("verifiedDevices").add(device);
        }
        return session(user);
    }

    private JsonObject loginWithOtp(JsonObject body, String device) {
        JsonObject user = existing(body);
        if (!takeOtp("login", loginId(body), str(body, "OTP"))) {
            return failure("Invalid or expired OTP");
        }
        JsonObject refusal = restricted(user, device);
        return refusal != null ? refusal : session(user);
    }

    private JsonObject loginWithOAuth(JsonObject body, String device) {
        if (!"google".equals(str(body, "oauthProvider"))) {
            return failure("Unsupported sign-in provider");
        }
        String[] parts = str(body, "idToken").split("\\.");
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject user = findUser(str(claims, "email"));
        if (user == null) {
            return failure("No account uses this Google account");
        }
        JsonObject refusal = restricted(user, device);
        return refusal != null ? refusal : session(user);
    }

    private JsonObject registrationOtp(JsonObject body, String device) {
        if (findUser(loginId(body)) != null) {
            return failure("This mobile number/email is already registered");
        }
        return sendOtp("register", null, body);
    }

    private JsonObject register(JsonObject body, String device) {
        String id = loginId(body);
        if (findUser(id) != null) {
            return failure("This mobile number/email is already registered");
        }
        if (!takeOtp("register", id, str(body, "OTP"))) {
            return failure("Invalid or expired OTP");
        }
        JsonArray users = data.getAsJsonArray("users");
        int customUserId = 100;
        for (JsonElement u : users) {
            customUserId = Math.max(customUserId, u.getAsJsonObject().get("customUserId").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", "U" + (customUserId + 1));
        user.addProperty("customUserId", customUserId + 1);
        user.addProperty("firstName", str(body, "firstName"));
        user.addProperty("lastName", str(body, "lastName"));
        user.addProperty(id.contains("@") ? "emailId" : "mobileNo", id);
        user.addProperty("password", str(body, "password"));
        user.addProperty("deviceRestriction", false);
        user.add("verifiedDevices", new JsonArray());
        user.add("memberships", new JsonArray());
        users.add(user);
        return success("Registered successfully");
    }

    private JsonObject resetPassword(JsonObject body, String device) {
        JsonObject user = existing(body);
        if (!takeOtp("reset", loginId(body), str(body, "OTP"))) {
            return failure("Invalid or expired OTP");
        }
        user.addProperty("password", str(body, "password"));
        return success("Password reset");
    }

    private JsonObject verifyDevice(JsonObject body, String device) {
        JsonObject user = existing(body);
        if (!takeOtp("device", loginId(body), str(body, "OTP"))) {
            return failure("Invalid or expired OTP");
        }
        if (device != null && !user.getAsJsonArray("verifiedDevices").contains(new Gson().toJsonTree(device))) {
            user.getAsJsonArray("verifiedDevices").add(device);
        }
        return success("Device verified");
    }

    // ---- access ----

    private JsonObject accessList(JsonObject body, String device) {
        JsonObject user = user(body);
        if (user == null) {
            return expired();
        }
        JsonObject refusal = restricted(user, device);
        if (refusal != null) {
            return refusal;
        }
        long now = now();
        JsonArray nodes = new JsonArray();
        boolean expiredPresent = false;
        for (JsonElement m : user.getAsJsonArray("memberships")) {
            JsonObject membership = m.getAsJsonObject();
            if (membership.has("endTime") && membership.get("endTime").getAsLong() < now) {
                expiredPresent = true;
                continue;
            }
            JsonObject node = findNode(str(membership, "nodeId")).deepCopy();
            for (String key : membership.keySet()) {
                if (!key.equals("nodeId")) {
                    node.add(key, membership.get(key));
                }
            }
            node.addProperty("cacheTill", now + 86400);
            node.add("details", details(node));
            nodes.add(node);
        }
        JsonObject answer = success(null);
        answer.add("nodes", nodes);
        answer.add("customUserId", user.get("customUserId"));
        answer.addProperty("expiredMembershipsPresent", expiredPresent);
        return answer;
    }

    /** The lock SDK's view of a site: an entry for each lock and direction ("IN", "OUT"). */
    private JsonArray details(JsonObject node) {
        JsonArray details = new JsonArray();
        for (JsonElement d : node.getAsJsonArray("doors")) {
            JsonObject door = d.getAsJsonObject();
            for (String direction : new String[]{"IN", "OUT"}) {
                String key = direction.equals("IN") ? "inAccessDevice" : "outAccessDevice";
                JsonObject device = door.has(key) ? door.getAsJsonObject(key)
                        : direction.equals("OUT") && door.getAsJsonObject("inAccessDevice").get("EXAR").getAsBoolean()
                        ? door.getAsJsonObject("inAccessDevice") : null;
                if (device != null) {
                    JsonObject detail = new JsonObject();
                    detail.addProperty("type", direction);
                    detail.add("value", device.get("name"));
                    detail.add("doorId", door.get("doorId"));
                    detail.add("deviceId", device.get("deviceId"));
                    detail.addProperty("lockType", str(device, "type").replace("_LOCK", ""));
                    details.add(detail);
                }
            }
        }
        return details;
    }

    /** A lock's keys for the user, when one of the user's sites has the lock on a door. */
    private JsonObject deviceKey(JsonObject body, String device) {
        JsonObject user = user(body);
        if (user == null) {
            return expired();
        }
        JsonObject refusal = restricted(user, device);
        if (refusal != null) {
            return refusal;
        }
        String deviceId = str(body, "deviceId");
        if (!hasAccess(user, str(body, "nodeId"), str(body, "doorId"), deviceId)) {
            return failure("No access to this lock");
        }
        JsonObject lock = findDevice(deviceId);
        int userId = user.get("customUserId").getAsInt();
        JsonObject answer = success(null);
        answer.add("name", lock.get("name"));
        answer.add("MAC", lock.get("MAC"));
        String type = str(lock, "type");
        if (type.equals("SPAC")) {
            answer.addProperty("lockType", "SPAC");
            answer.add("keyAESCommunication", lock.get("keyAESCommunication"));
            answer.addProperty("unlockKey", Keys.unlockKey(str(lock, "keyBaseUnlock"), userId));
        } else if (type.equals("NORMAL")) {
            answer.addProperty("lockType", "NORMAL_LOCK");
            answer.add("lockKey", lock.get("lockKey"));
            answer.addProperty("secretKey", Keys.userSecret(str(lock, "secretBase"), userId));
        } else {
            answer.addProperty("lockType", "PLATFORM_LOCK");
            answer.addProperty("lockKey", "TTLOCK:" + str(lock, "MAC"));
        }
        answer.addProperty("timestamp", now());
        answer.addProperty("cacheTill", now() + 86400);
        return answer;
    }

    private boolean hasAccess(JsonObject user, String nodeId, String doorId, String deviceId) {
        for (JsonElement m : user.getAsJsonArray("memberships")) {
            JsonObject membership = m.getAsJsonObject();
            if (!str(membership, "nodeId").equals(nodeId)
                    || (membership.has("endTime") && membership.get("endTime").getAsLong() < now())) {
                continue;
            }
            for (JsonElement d : findNode(nodeId).getAsJsonArray("doors")) {
                JsonObject door = d.getAsJsonObject();
                if (str(door, "doorId").equals(doorId)) {
                    for (String key : new String[]{"inAccessDevice", "outAccessDevice"}) {
                        if (door.has(key) && str(door.getAsJsonObject(key), "deviceId").equals(deviceId)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Answers for a signed-in user on a verified device, else the refusal. */
    private JsonObject authorized(JsonObject body, String device, java.util.function.Function<JsonObject, JsonObject> answer) {
        JsonObject user = user(body);
        if (user == null) {
            return expired();
        }
        JsonObject refusal = restricted(user, device);
        return refusal != null ? refusal : answer.apply(user);
    }

    /**
     * A lock's records: SPAC records (a JSON array) and NORMAL records ("|"-separated lines) are
     * kept; a successful entry or exit of a user on a site that marks attendance is marked.
     */
    private JsonObject deviceLogs(JsonObject body, String device) {
        JsonObject lock = findDevice(str(body, "deviceId"));
        if (!lock.has("logs")) {
            lock.add("logs", new JsonArray());
        }
        String logs = str(body, "lockLogs");
        boolean attendance = markAttendance(str(body, "nodeId"));
        JsonArray marked = new JsonArray();
        if (logs.trim().startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(logs).getAsJsonArray()) {
                JsonObject entry = e.getAsJsonObject();
                lock.getAsJsonArray("logs").add(entry);
                String event = str(entry, "evt");
                boolean ok = !entry.has("err_code") || "NONE".equals(str(entry, "err_code"));
                if (attendance && ok && ("ENTRY_BLE".equals(event) || "EXIT_BLE".equals(event)) && entry.has("buffer")) {
                    byte[] key = Base64.getDecoder().decode(str(entry, "buffer"));
                    JsonObject mark = new JsonObject();
                    mark.addProperty("customUserId", java.nio.ByteBuffer.wrap(key, 0, 4).getInt());
                    mark.addProperty("deviceTimestamp", entry.getAsJsonObject("t").get("t").getAsLong() * 1000);
                    mark.addProperty("serverTimestamp", System.currentTimeMillis());
                    marked.add(mark);
                }
            }
        } else {
            for (String line : logs.split("\\|")) {
                if (!line.isEmpty()) {
                    lock.getAsJsonArray("logs").add(line);
                }
            }
        }
        console.println("[backend] " + lock.getAsJsonArray("logs").size() + " records stored for " + str(lock, "name"));
        JsonObject answer = success("Records stored");
        answer.add("markedLogs", marked);
        return answer;
    }

    private boolean markAttendance(String nodeId) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            for (JsonElement m : u.getAsJsonObject().getAsJsonArray("memberships")) {
                JsonObject membership = m.getAsJsonObject();
                if (nodeId.equals(str(membership, "nodeId")) && membership.has("markAttendance")
                        && membership.get("markAttendance").getAsBoolean()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The commands queued for a lock. */
    private JsonObject commands(JsonObject body) {
        JsonObject answer = success(null);
        JsonObject lock = findDevice(str(body, "deviceId"));
        answer.add("commandsData", lock.has("commands") ? lock.getAsJsonArray("commands").deepCopy() : new JsonArray());
        return answer;
    }

    /** Takes the commands a lock has carried out off its queue. */
    private JsonObject executed(JsonObject body) {
        JsonObject lock = findDevice(str(body, "deviceId"));
        JsonArray done = JsonParser.parseString(str(body, "commandsData")).getAsJsonArray();
        JsonArray queue = lock.has("commands") ? lock.getAsJsonArray("commands") : new JsonArray();
        JsonArray left = new JsonArray();
        for (JsonElement c : queue) {
            if (!isDone(c.getAsJsonObject(), done)) {
                left.add(c);
            }
        }
        lock.add("commands", left);
        console.println("[backend] " + (queue.size() - left.size()) + " commands done on " + str(lock, "name"));
        return success("Commands recorded");
    }

    private static boolean isDone(JsonObject command, JsonArray done) {
        for (JsonElement d : done) {
            JsonObject report = d.getAsJsonObject();
            String type = str(command, "type");
            if (!type.equals(str(report, "type"))) {
                continue;
            }
            if (type.equals("OAC")) {
                if (str(command.getAsJsonObject("OACData"), "OACId").equals(str(report, "OACId"))) {
                    return true;
                }
            } else if (type.equals("RF")) {
                if (str(command.getAsJsonObject("RFData"), "RFCardDeviceDataId").equals(str(report, "RFCardDeviceDataId"))) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /** A newer firmware for the lock's type, when the server has one. */
    private JsonObject firmwareCheck(JsonObject body) {
        String name = str(body, "deviceName");
        String type = name.startsWith("SPAC") ? "SPAC" : "BSRLWK";
        JsonObject latest = data.getAsJsonObject("firmware").getAsJsonObject(type);
        JsonObject answer = success(null);
        boolean newer = !str(latest, "DFI").equals(str(body, "DFI"));
        answer.addProperty("updateNeeded", newer);
        if (newer) {
            answer.addProperty("appUrl", baseUrl() + "firmware/" + type + "/app.zip");
            answer.addProperty("bootloaderUrl", baseUrl() + "firmware/" + type + "/bootloader.zip");
        }
        return answer;
    }

    /** The members of a site. */
    private JsonObject members(String nodeId) {
        JsonArray memberships = new JsonArray();
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            for (JsonElement m : user.getAsJsonArray("memberships")) {
                if (nodeId.equals(str(m.getAsJsonObject(), "nodeId"))) {
                    JsonObject info = new JsonObject();
                    for (String key : new String[]{"userId", "firstName", "lastName"}) {
                        info.add(key, user.get(key));
                    }
                    JsonObject membership = new JsonObject();
                    membership.addProperty("UDId", "UD" + user.get("customUserId").getAsInt());
                    membership.add("userInfo", info);
                    memberships.add(membership);
                }
            }
        }
        JsonObject answer = success(null);
        answer.add("memberships", memberships);
        return answer;
    }

    /**
     * Registers a factory-new lock and hands out its name and keys (a NORMAL lock's name, master
     * password, secret base and lock key; a SPAC lock's keys and settings). A lock the server
     * already knows is refused.
     */
    private JsonObject addDevice(JsonObject body, JsonObject user) {
        JsonArray devices = data.getAsJsonArray("devices");
        for (JsonElement d : devices) {
            JsonObject known = d.getAsJsonObject();
            if (str(body, "BLEName").equals(str(known, "name")) || (body.has("MAC") && str(body, "MAC").equalsIgnoreCase(str(known, "MAC")))) {
                return failure("This device is already registered");
            }
        }
        int number = devices.size() + 1;
        JsonObject lock = new JsonObject();
        JsonObject answer = new JsonObject();
        lock.addProperty("deviceId", "DEV" + number);
        lock.addProperty("customDeviceId", 5000 + number);
        lock.addProperty("ownerUserId", str(user, "userId"));
        lock.addProperty("masterPassword", String.format("%06d", random.nextInt(1_000_000)));
        if (body.has("MAC")) {
            lock.add("MAC", body.get("MAC"));
        }
        String type = str(body, "type");
        if (type.equals("NORMAL_LOCK")) {
            lock.addProperty("type", "NORMAL");
            lock.addProperty("name", String.format("BSRLWK_%04d", number));
            lock.addProperty("secretBase", key());
            lock.addProperty("lockKey", key());
            answer.add("mk", lock.get("masterPassword"));
            answer.add("sk", lock.get("secretBase"));
            answer.add("lk", lock.get("lockKey"));
        } else if (type.equals("SPAC")) {
            lock.addProperty("type", "SPAC");
            lock.addProperty("name", String.format("SPAC_%04d", number));
            for (String k : new String[] {"keyAESCommunication", "keyBaseUnlock", "keyAESUnlock", "keyOAC"}) {
                lock.addProperty(k, key());
                answer.add(k.equals("keyAESCommunication") ? "KeyAESCommunication" : k, lock.get(k));
            }
            answer.add("masterPassword", lock.get("masterPassword"));
            JsonObject config = devices.get(0).getAsJsonObject().getAsJsonObject("config").deepCopy();
            lock.add("config", config);
            for (Map.Entry<String, JsonElement> setting : appSettings(config).entrySet()) {
                answer.add(setting.getKey(), setting.getValue());
            }
        } else if (type.equals("PLATFORM_LOCK")) {
            lock.addProperty("type", "PLATFORM");
            lock.add("name", body.get("BLEName"));
            lock.add("lockData", body.get("lockData"));
        } else {
            return failure("Unknown device type " + type);
        }
        devices.add(lock);
        console.println("[backend] " + str(user, "firstName") + " added " + str(lock, "name") + " (" + str(lock, "customDeviceId") + ")");
        answer.addProperty("success", true);
        answer.add("name", lock.get("name"));
        answer.add("deviceId", lock.get("deviceId"));
        answer.add("customDeviceId", lock.get("customDeviceId"));
        answer.add("type", lock.get("type"));
        return answer;
    }

    private String key() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append("0123456789ABCDEF".charAt(random.nextInt(16)));
        }
        return key.toString();
    }

    /** The names the server keeps a SPAC lock's settings under, with the names the app reads them by. */
    private static final String[][] SETTING_NAMES = {{"tZPolatiry", "TZPolatiry"}, {"tZHour", "TZHour"}, {"tZMin", "TZMin"},
            {"bac", "BAC"}, {"bts", "BTS"}, {"aith", "AITH"}, {"bps", "BPS"}, {"ea", "EA"}, {"goa", "GOA"}, {"goad", "GOAD"},
            {"ud", "UD"}, {"ufd", "UFD"}, {"tsd", "TSD"}, {"tsi", "TSI"}, {"tsc", "TSC"}, {"pswd", "PSWD"},
            {"eswd", "ESWD"}, {"lrd", "LRD"}, {"ptd", "PTD"}};

    /** A SPAC lock's settings under the names the app reads; the others keep their names. */
    private static JsonObject appSettings(JsonObject config) {
        JsonObject settings = config.deepCopy();
        for (String[] name : SETTING_NAMES) {
            if (settings.has(name[0])) {
                settings.add(name[1], settings.remove(name[0]));
            }
        }
        return settings;
    }

    /** A SPAC lock's configuration and keys, under the names the app reads. */
    private JsonObject settings(JsonObject body) {
        JsonObject lock = findDevice(str(body, "deviceId"));
        JsonObject answer = appSettings(lock.getAsJsonObject("config"));
        answer.addProperty("success", true);
        answer.add("type", lock.get("type"));
        answer.add("name", lock.get("name"));
        answer.add("KeyAESCommunication", lock.get("keyAESCommunication"));
        answer.add("keyBaseUnlock", lock.get("keyBaseUnlock"));
        answer.add("keyAESUnlock", lock.get("keyAESUnlock"));
        answer.add("keyOAC", lock.get("keyOAC"));
        answer.add("masterPassword", lock.get("masterPassword"));
        answer.add("customDeviceId", lock.get("customDeviceId"));
        return answer;
    }

    /** A lock of the seed data, with its keys. */
    public JsonObject findDevice(String deviceId) {
        for (JsonElement d : data.getAsJsonArray("devices")) {
            if (str(d.getAsJsonObject(), "deviceId").equals(deviceId)) {
                return d.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("unknown device " + deviceId);
    }

    // ---- helpers ----

    private JsonObject sendOtp(String purpose, JsonObject user, JsonObject body) {
        String id = loginId(body);
        if (id == null || (user == null && !purpose.equals("register"))) {
            return failure("No account uses this mobile number/email");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(purpose + "|" + id, new Otp(code, now() + OTP_SECONDS));
        lastOtpSent.put(id, code);
        console.println("[backend] OTP for " + purpose + " sent to " + id + ": " + code);
        return success("We have sent a 6 digit OTP to " + id);
    }

    private boolean takeOtp(String purpose, String id, String code) {
        Otp otp = otps.get(purpose + "|" + id);
        if (otp == null || code == null || otp.expires < now() || !otp.code.equals(code)) {
            return false;
        }
        otps.remove(purpose + "|" + id);
        return true;
    }

    private boolean deviceAllowed(JsonObject user, String device) {
        return !user.get("deviceRestriction").getAsBoolean()
                || (device != null && user.getAsJsonArray("verifiedDevices").contains(new Gson().toJsonTree(device)));
    }

    private JsonObject restricted(JsonObject user, String device) {
        if (deviceAllowed(user, device)) {
            return null;
        }
        JsonObject answer = failure("This device is not verified for your account");
        answer.addProperty("deviceRestricted", true);
        return answer;
    }

    private JsonObject session(JsonObject user) {
        String access = UUID.randomUUID().toString();
        tokens.put(access, new Token(user, now() + ACCESS_TOKEN_SECONDS));
        JsonObject answer = success("Logged in");
        for (String key : new String[]{"userId", "customUserId", "firstName", "lastName", "mobileNo", "emailId"}) {
            if (user.has(key)) {
                answer.add(key, user.get(key));
            }
        }
        answer.addProperty("AT", access);
        answer.addProperty("RT", UUID.randomUUID().toString());
        return answer;
    }

    /** The user whose access token the body carries, or null for an unknown or expired token. */
    JsonObject user(JsonObject body) {
        Token token = tokens.get(str(body, "AT"));
        return token == null || token.expires < now() ? null : token.user;
    }

    public JsonObject findUser(String id) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (id != null && (id.equalsIgnoreCase(str(user, "emailId")) || id.equals(str(user, "mobileNo")))) {
                return user;
            }
        }
        return null;
    }

    JsonObject findNode(String nodeId) {
        for (JsonElement n : data.getAsJsonArray("nodes")) {
            if (n.getAsJsonObject().get("nodeId").getAsString().equals(nodeId)) {
                return n.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("unknown node " + nodeId);
    }

    private JsonObject existing(JsonObject body) {
        return findUser(loginId(body));
    }

    private static String loginId(JsonObject body) {
        return body.has("emailId") ? str(body, "emailId") : str(body, "mobileNo");
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonObject success(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (message != null) {
            answer.addProperty("message", message);
        }
        return answer;
    }

    static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        return answer;
    }

    static JsonObject expired() {
        JsonObject answer = failure("Your session has expired. Please sign in again.");
        answer.addProperty("ATExpired", true);
        return answer;
    }
}
