/*
 * Stand-in for the app's backend (hub, business API: accounts, devices, messages), which can't be
 * had here. JDK only; it listens on 127.0.0.1 and does the real work on in-memory state, answering
 * in the envelope the app's client reads: {"ok":1,"code":200,"msg":"","data":...}; a refused call
 * gets ok=0 with a code and msg; a bad or missing token on a call that needs one gets HTTP 401.
 *
 * Start:      java stubs/server/StandInServer.java 8080
 * In-process: try (StandInServer s = StandInServer.start(0)) { s.url() ... }
 *
 * No SMS or mail goes out: a verification code is printed on stdout ("[code] <account> <scene>
 * <code>") and kept in state (sentCode). Devices report alarms through POST /stand-in/device/alarm
 * {uuid, tag}, standing in for the camera side. Later parts add their endpoints in routes().
 */

package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer implements AutoCloseable {

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend listening on " + s.url());
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    // ---- in-memory state ----
    static final class Account { int id; String username, pwd, nickname, areaCode; }
    static final class Device { long id; String uuid, name, type; int ownerId; long boundAt; }
    static final class Message { long id; String uuid, tag; long ts; }

    private final Map<String, Account> accounts = new HashMap<>();       // by username
    private final Map<String, Account> tokens = new HashMap<>();         // token -> account
    private final Map<String, String> codes = new HashMap<>();           // username|scene -> code
    private final Map<Long, Device> devices = new LinkedHashMap<>();     // by id, bind order
    private final List<Message> messages = new ArrayList<>();
    private int nextUserId = 10001;
    private long nextDeviceId = 1, nextMessageId = 1;
    private final SecureRandom random = new SecureRandom();

    interface Handler { Object handle(Call c) throws ApiError; }

    static final class Call {
        final Map<String, Object> body;
        Account user;
        String token;
        Call(Map<String, Object> body) { this.body = body; }
        String str(String key) { Object v = body.get(key); return v == null ? "" : String.valueOf(v).trim(); }
        long num(String key, long def) {
            try { return (long) Double.parseDouble(str(key)); } catch (NumberFormatException e) { return def; }
        }
    }

    static final class ApiError extends Exception {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> authed = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;

    private StandInServer(int port) throws IOException {
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    /** The verification code last sent to this account for this scene (REGISTER, FORGET, BIND). */
    public synchronized String sentCode(String username, String scene) { return codes.get(username + "|" + scene); }

    @Override
    public void close() { server.stop(0); pool.shutdownNow(); }

    private void routes() {
        open.put("/v1/hub", this::hub);
        open.put("/app/user/captcha/send", this::sendCode);
        open.put("/app/user/captcha/verify", this::verifyCode);
        open.put("/app/user/register", this::register);
        open.put("/app/user/forget", this::resetPassword);
        open.put("/app/user/login", this::login);
        authed.put("/app/third_party/check_token", c -> userInfo(c.user));
        authed.put("/app/user/query", c -> userInfo(c.user));
        authed.put("/app/user/logout", this::logout);
        authed.put("/app/user/change_pwd", this::changePassword);
        authed.put("/app/user/password/verify", this::verifyPassword);
        authed.put("/app/device/list/detail", this::deviceList);
        authed.put("/app/device/detail", this::deviceDetail);
        authed.put("/app/device/bind", this::bind);
        authed.put("/device/alter", this::rename);
        authed.put("/device/unbind", this::unbind);
        authed.put("/app/v1/device/service", c -> perDevice(c, this::serviceStatus));
        authed.put("/app/v1/device/position", c -> new LinkedHashMap<>()); // no device has reported a position
        authed.put("/app/user/query/alarm_msg", this::messageList);
        authed.put("/app/user/delete/alarm_msg", this::deleteMessages);
        open.put("/stand-in/device/alarm", this::deviceAlarm);
        authed.put("/app/v1/alarm_msg/filter", this::messageFilters);
        authed.put("/app/alarm_msg/tip", this::messageTip);
        authed.put("/app/user/push/update", this::pushUpdate);
        open.put("/stand-in/push/outbox", this::pushOutbox);
        authed.put("/app/callstate/report", this::callStateReport);
        authed.put("/app/v1/device/live-time", this::liveTime);
        authed.put("/app/ai/affirm/should", this::aiAffirmShould);
        authed.put("/app/ai/affirm", this::aiAffirm);
        authed.put("/app/wiki-home-page/get", this::wikiHomePage);
        authed.put("/app/manual/correct/ai_label", this::correctAiLabel);
    }

    // ---- hub ----
    private Object hub(Call c) {
        Map<String, Object> m = new LinkedHashMap<>();
        String self = url();
        m.put("api", self);
        m.put("openapi", self);
        m.put("region", c.str("region").isEmpty() ? "local" : c.str("region"));
        m.put("reg", self);
        m.put("h5", self);
        m.put("stat", self);
        return m;
    }

    // ---- accounts ----
    private Object sendCode(Call c) throws ApiError {
        String username = required(c, "username");
        String scene = c.str("scene").isEmpty() ? "REGISTER" : c.str("scene");
        boolean exists = accounts.containsKey(username);
        if ("REGISTER".equals(scene) && exists) throw new ApiError(10001, "account already registered");
        if ("FORGET".equals(scene) && !exists) throw new ApiError(10002, "account not registered");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(username + "|" + scene, code);
        System.out.println("[code] " + username + " " + scene + " " + code);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("captcha", false); // no robot check asked
        m.put("exist", exists);
        return m;
    }

    private void checkCode(String username, String scene, String code) throws ApiError {
        String sent = codes.get(username + "|" + scene);
        if (sent == null || !sent.equals(code)) throw new ApiError(10004, "wrong verification code");
    }

    private Object verifyCode(Call c) throws ApiError {
        checkCode(required(c, "username"), c.str("scene"), c.str("captcha"));
        return "";
    }

    private Object register(Call c) throws ApiError {
        String username = required(c, "username");
        String pwd = required(c, "pwd");
        if (accounts.containsKey(username)) throw new ApiError(10001, "account already registered");
        checkCode(username, "REGISTER", c.str("captcha"));
        codes.remove(username + "|REGISTER");
        Account a = new Account();
        a.id = nextUserId++;
        a.username = username;
        a.pwd = pwd;
        a.nickname = username;
        a.areaCode = c.str("area_code");
        accounts.put(username, a);
        return userInfo(a);
    }

    private Object resetPassword(Call c) throws ApiError {
        String username = required(c, "username");
        String pwd = required(c, "pwd");
        Account a = accounts.get(username);
        if (a == null) throw new ApiError(10002, "account not registered");
        checkCode(username, "FORGET", c.str("captcha"));
        codes.remove(username + "|FORGET");
        a.pwd = pwd;
        return userInfo(a);
    }

    private Object login(Call c) throws ApiError {
        Account a = accounts.get(c.str("username"));
        if (a == null || !a.pwd.equals(c.str("pwd"))) throw new ApiError(10003, "wrong account or password");
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.put(token.toString(), a);
        Map<String, Object> m = userInfo(a);
        m.put("id", String.valueOf(a.id));
        m.put("token", token.toString());
        m.put("access_token", token.toString());
        return m;
    }

    private Map<String, Object> userInfo(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", a.id);
        m.put("username", a.username);
        m.put("nickname", a.nickname);
        m.put("area_code", a.areaCode);
        m.put("device_num", String.valueOf(devices.values().stream().filter(d -> d.ownerId == a.id).count()));
        return m;
    }

    private Object logout(Call c) {
        tokens.values().removeIf(t -> t == c.user);
        return new LinkedHashMap<>();
    }

    private Object changePassword(Call c) throws ApiError {
        if (!c.user.pwd.equals(c.str("old"))) throw new ApiError(10003, "wrong password");
        c.user.pwd = required(c, "new");
        return new LinkedHashMap<>();
    }

    private Object verifyPassword(Call c) throws ApiError {
        if (!c.user.pwd.equals(c.str("pwd"))) throw new ApiError(10003, "wrong password");
        return new LinkedHashMap<>();
    }

    // ---- devices ----
    private Device ownDevice(Call c) throws ApiError {
        String key = c.str("device_id").isEmpty() ? c.str("uuid") : c.str("device_id");
        for (Device d : devices.values()) {
            if (d.ownerId == c.user.id && (String.valueOf(d.id).equals(key) || d.uuid.equals(key))) return d;
        }
        throw new ApiError(50404, "device not found");
    }

    private Map<String, Object> deviceJson(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id);
        m.put("uuid", d.uuid);
        m.put("name", d.name);
        m.put("device_type", d.type);
        m.put("bind_type", 1);
        m.put("actived", 1);
        m.put("is_online", 0); // nothing reports the device online yet
        m.put("p2p_id", d.uuid);
        m.put("start_time", d.boundAt);
        return m;
    }

    private Object deviceList(Call c) {
        int page = (int) Math.max(1, c.num("page", 1)), limit = (int) Math.max(1, c.num("limit", 100));
        List<Object> all = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.ownerId != c.user.id) continue;
            if (!c.str("uuid").isEmpty() && !d.uuid.equals(c.str("uuid"))) continue;
            if (!c.str("name").isEmpty() && !d.name.contains(c.str("name"))) continue;
            all.add(deviceJson(d));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", all.size());
        int from = Math.min(all.size(), (page - 1) * limit);
        m.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))));
        return m;
    }

    private Object deviceDetail(Call c) throws ApiError {
        Device d = ownDevice(c);
        Map<String, Object> m = deviceJson(d);
        m.put("model", d.type);
        return m;
    }

    private Object bind(Call c) throws ApiError {
        String uuid = required(c, "uuid");
        Device found = null;
        for (Device d : devices.values()) if (d.uuid.equals(uuid)) found = d;
        if (found != null && found.ownerId != c.user.id) throw new ApiError(51934, "device bound by another account");
        if (found == null) {
            found = new Device();
            found.id = nextDeviceId++;
            found.uuid = uuid;
            found.name = uuid;
            found.type = c.str("device_type");
            found.ownerId = c.user.id;
            found.boundAt = System.currentTimeMillis() / 1000;
            devices.put(found.id, found);
        }
        Map<String, Object> m = deviceJson(found);
        m.put("iccid", "");
        m.put("auth_status", 0);
        m.put("is_notice_free_combo", 0);
        return m;
    }

    private Object rename(Call c) throws ApiError {
        Device d = ownDevice(c);
        String name = required(c, "name");
        d.name = name;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("device_id", d.id);
        m.put("name", d.name);
        return m;
    }

    private Object unbind(Call c) throws ApiError {
        Device d = ownDevice(c);
        devices.remove(d.id);
        messages.removeIf(msg -> msg.uuid.equals(d.uuid));
        return "";
    }

    interface DeviceValue { Object of(Device d); }

    /** Answers a {uuid: "a,b,"} query with a map uuid -> value for the caller's devices among them. */
    private Object perDevice(Call c, DeviceValue value) {
        Set<String> asked = new HashSet<>(Arrays.asList(c.str("uuid").split(",")));
        Map<String, Object> m = new LinkedHashMap<>();
        for (Device d : devices.values()) {
            if (d.ownerId == c.user.id && asked.contains(d.uuid)) m.put(d.uuid, value.of(d));
        }
        return m;
    }

    /** Services of a device: none in use and none bought (nothing is sold here). */
    private Object serviceStatus(Device d) {
        Map<String, Object> bought = new LinkedHashMap<>();
        for (String service : new String[]{"storage", "ai", "sim", "car"}) bought.put(service, false);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("is_directional", false);
        m.put("is_super_ai", false);
        m.put("bought", bought);
        return m;
    }

    // ---- messages ----
    private Device deviceByUuid(String uuid) {
        for (Device d : devices.values()) if (d.uuid.equals(uuid)) return d;
        return null;
    }

    private Object deviceAlarm(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null) throw new ApiError(50404, "device not found");
        Message msg = new Message();
        msg.id = nextMessageId++;
        msg.uuid = d.uuid;
        msg.tag = required(c, "tag");
        msg.ts = c.num("start_ts", System.currentTimeMillis() / 1000);
        messages.add(msg);
        onAlarm(d, msg);
        return Map.of("msg_id", msg.id);
    }

    private Set<String> csv(String s) {
        Set<String> out = new HashSet<>();
        for (String p : s.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    private Object messageList(Call c) {
        Set<String> ids = csv(c.str("device_id"));
        Set<String> types = new HashSet<>();
        if (c.body.get("message_type") instanceof List) for (Object t : (List<?>) c.body.get("message_type")) types.add(String.valueOf(t));
        long from = c.num("start_timestamp", 0), to = c.num("end_timestamp", Long.MAX_VALUE);
        int page = (int) Math.max(1, c.num("page", 1)), limit = (int) Math.max(1, c.num("limit", 30));
        List<Object> items = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = messages.size() - 1; i >= 0; i--) { // newest first
            Message msg = messages.get(i);
            Device d = deviceByUuid(msg.uuid);
            if (d == null || d.ownerId != c.user.id) continue;
            if (!ids.isEmpty() && !ids.contains(String.valueOf(d.id))) continue;
            if (!types.isEmpty() && !types.contains(msg.tag)) continue;
            if (msg.ts < from || msg.ts > to) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("msg_id", String.valueOf(msg.id));
            m.put("device_id", d.id);
            m.put("uuid", d.uuid);
            m.put("name", d.name);
            m.put("tag", msg.tag);
            m.put("tag_name", eventType(msg.tag) == null ? msg.tag : eventType(msg.tag)[1]);
            m.put("start_ts", msg.ts);
            m.put("start_time", f.format(new Date(msg.ts * 1000)));
            m.put("is_ai_tag", isAiTag(msg.tag));
            if (isAiTag(msg.tag)) m.put("requestid", requestId(msg));
            items.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total_items", items.size());
        int start = Math.min(items.size(), (page - 1) * limit);
        m.put("items", new ArrayList<>(items.subList(start, Math.min(items.size(), start + limit))));
        return m;
    }

    private Object deleteMessages(Call c) {
        Iterator<Message> it = messages.iterator();
        Set<String> ids = csv(c.str("msg_id")), uuids = csv(c.str("uuid")), types = csv(c.str("message_type"));
        long from = c.num("start_ts", 0), to = c.num("end_ts", Long.MAX_VALUE);
        boolean byScope = "2".equals(c.str("del_type"));
        while (it.hasNext()) {
            Message msg = it.next();
            Device d = deviceByUuid(msg.uuid);
            if (d == null || d.ownerId != c.user.id) continue;
            boolean hit = byScope
                    ? (uuids.isEmpty() || uuids.contains(msg.uuid)) && (types.isEmpty() || types.contains(msg.tag))
                            && msg.ts >= from && msg.ts <= to
                    : ids.contains(String.valueOf(msg.id));
            if (hit) it.remove();
        }
        return "";
    }

    // ---- message filters, push and doorbell calls ----
    /** Event types the server names: tag, name, whether an AI recognises it. */
    private static final String[][] EVENT_TYPES = {
            {"doorbell", "Doorbell call", "0"}, {"body", "Person", "1"}, {"motion", "Motion", "0"},
            {"pet", "Pet", "1"}, {"car", "Vehicle", "1"}, {"bird", "Bird", "1"}, {"face", "Face", "1"},
            {"sound", "Sound", "0"}, {"cry", "Crying", "1"}, {"tumble", "Fall", "1"}};
    /** How long an answered call may last, in seconds. */
    static final long TALK_SECONDS = 180;

    static final class CallState { long ringTs; String answeredBy; long answeredAt; final Set<String> rejectedBy = new HashSet<>(); }

    private final Map<Integer, String[]> pushIds = new HashMap<>();                 // user id -> {channel, push id}
    private final Map<String, List<Object>> pushOutbox = new HashMap<>();           // push id -> pushes not yet fetched
    private final Map<String, CallState> calls = new HashMap<>();                   // uuid -> call in progress
    private final Map<String, Boolean> aiFeedback = new HashMap<>();                // request id -> accurate
    private final Map<String, String> aiLabels = new HashMap<>();                   // uuid|image -> label

    private static String[] eventType(String tag) {
        for (String[] t : EVENT_TYPES) if (t[0].equals(tag)) return t;
        return null;
    }

    static boolean isAiTag(String tag) {
        String[] t = eventType(tag);
        return t != null && "1".equals(t[2]);
    }

    private static String requestId(Message msg) { return "ai-" + msg.id; }

    /** Filters of the caller's devices among {uuid: "a,b"}: the event types their messages hold. */
    private Object messageFilters(Call c) {
        Set<String> uuids = csv(c.str("uuid"));
        Set<String> tags = new HashSet<>();
        for (Message msg : messages) {
            Device d = deviceByUuid(msg.uuid);
            if (d != null && d.ownerId == c.user.id && uuids.contains(msg.uuid)) tags.add(msg.tag);
        }
        List<Object> out = new ArrayList<>();
        for (String[] t : EVENT_TYPES) if (tags.remove(t[0])) out.add(filterJson(t[0], t[1], "1".equals(t[2])));
        for (String tag : new java.util.TreeSet<>(tags)) out.add(filterJson(tag, tag, false));
        return out;
    }

    private static Map<String, Object> filterJson(String tag, String name, boolean ai) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tag", tag);
        m.put("tag_name", name);
        m.put("tag_type", "alarm");
        m.put("ai_type", ai);
        return m;
    }

    /** The AI offer over one device's messages: shown when an AI event type is chosen, as no AI service is bought here. */
    private Object messageTip(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null || d.ownerId != c.user.id) throw new ApiError(50404, "device not found");
        boolean ai = false;
        for (String tag : csv(c.str("tag"))) ai |= isAiTag(tag);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("switch", ai ? 1 : 0);
        if (ai) {
            m.put("tip", "AI recognition is not active on " + d.name);
            m.put("icon", "");
            m.put("btn_text", "Get AI");
            m.put("url", url() + "/webview/ai-service?device_id=" + d.id);
        }
        return m;
    }

    private Object pushUpdate(Call c) {
        pushIds.put(c.user.id, new String[]{c.str("push_channel"), c.str("push_id")});
        return "";
    }

    /** Stands in for the push vendors' cloud: hands out (and forgets) the pushes queued for a push id. */
    private Object pushOutbox(Call c) throws ApiError {
        List<Object> out = pushOutbox.remove(required(c, "push_id"));
        return out == null ? new ArrayList<>() : out;
    }

    /** An alarm is pushed to its owner's registered push id; a doorbell alarm also starts ringing. */
    private void onAlarm(Device d, Message msg) {
        if ("doorbell".equals(msg.tag)) {
            CallState call = new CallState();
            call.ringTs = msg.ts;
            calls.put(d.uuid, call);
        }
        String[] push = pushIds.get(d.ownerId);
        if (push == null || push[1].isEmpty()) return;
        String[] type = eventType(msg.tag);
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("msg_id", String.valueOf(msg.id));
        extra.put("device_id", d.id);
        extra.put("uuid", d.uuid);
        extra.put("user_id", d.ownerId);
        extra.put("alert_type", 0);
        extra.put("message_type", "alarm");
        extra.put("tag", msg.tag);
        extra.put("tag_name", type == null ? msg.tag : type[1]);
        extra.put("start_ts", msg.ts);
        extra.put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(msg.ts * 1000)));
        extra.put("is_ai_tag", isAiTag(msg.tag));
        if (isAiTag(msg.tag)) extra.put("requestid", requestId(msg));
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("channel", push[0]);
        p.put("title", d.name);
        p.put("summary", type == null ? msg.tag : type[1]);
        p.put("extra", Json.write(extra));
        pushOutbox.computeIfAbsent(push[1], k -> new ArrayList<>()).add(p);
    }

    private CallState ownCall(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null || d.ownerId != c.user.id) throw new ApiError(50404, "device not found");
        return calls.computeIfAbsent(d.uuid, k -> new CallState());
    }

    /** {uuid, state: answered | hangup | rejected}: the first client to answer takes the call; its hang-up ends it. */
    private Object callStateReport(Call c) throws ApiError {
        CallState call = ownCall(c);
        String state = required(c, "state");
        switch (state) {
            case "answered":
                if (call.answeredBy != null && !call.answeredBy.equals(c.token)) throw new ApiError(40901, "answered by another client");
                if (call.answeredBy == null) { call.answeredBy = c.token; call.answeredAt = System.currentTimeMillis() / 1000; }
                break;
            case "hangup":
                if (c.token.equals(call.answeredBy)) calls.remove(c.str("uuid"));
                break;
            case "rejected":
                call.rejectedBy.add(c.token);
                break;
            default:
                throw new ApiError(400, "unknown state " + state);
        }
        return new LinkedHashMap<>();
    }

    /** {uuid: "a,b"} -> uuid -> the moment (s) talk ends; -2 when another client answered the call. */
    private Object liveTime(Call c) {
        Map<String, Object> m = new LinkedHashMap<>();
        long now = System.currentTimeMillis() / 1000;
        for (String uuid : csv(c.str("uuid"))) {
            Device d = deviceByUuid(uuid);
            if (d == null || d.ownerId != c.user.id) continue;
            CallState call = calls.get(uuid);
            if (call != null && call.answeredBy != null) {
                m.put(uuid, call.answeredBy.equals(c.token) ? call.answeredAt + TALK_SECONDS : -2L);
            } else {
                m.put(uuid, now + TALK_SECONDS);
            }
        }
        return m;
    }

    private Message aiMessage(Call c) throws ApiError {
        String requestId = required(c, "request_id");
        for (Message msg : messages) {
            Device d = deviceByUuid(msg.uuid);
            if (d != null && d.ownerId == c.user.id && isAiTag(msg.tag) && requestId.equals(requestId(msg))) return msg;
        }
        throw new ApiError(50404, "no AI result " + requestId);
    }

    /** Asks for feedback on an AI result once: until it has been given. */
    private Object aiAffirmShould(Call c) throws ApiError {
        Message msg = aiMessage(c);
        if (aiFeedback.containsKey(requestId(msg))) throw new ApiError(40902, "feedback already given");
        return new LinkedHashMap<>();
    }

    private Object aiAffirm(Call c) throws ApiError {
        Message msg = aiMessage(c);
        aiFeedback.put(requestId(msg), Boolean.parseBoolean(c.str("accurate")));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("should", false);
        return m;
    }

    /** {birds: [...]} -> bird name -> its encyclopedia page. */
    private Object wikiHomePage(Call c) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (c.body.get("birds") instanceof List) {
            for (Object b : (List<?>) c.body.get("birds")) {
                String name = String.valueOf(b).trim();
                if (!name.isEmpty()) m.put(name, "https://en.wikipedia.org/wiki/" + name.replace(' ', '_'));
            }
        }
        return m;
    }

    private Object correctAiLabel(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null || d.ownerId != c.user.id) throw new ApiError(50404, "device not found");
        aiLabels.put(d.uuid + "|" + c.str("image_path"), required(c, "label"));
        return new LinkedHashMap<>();
    }

    // ---- HTTP ----
    private static String required(Call c, String key) throws ApiError {
        String v = c.str(key);
        if (v.isEmpty()) throw new ApiError(400, key + " is required");
        return v;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Map<String, Object> env = new LinkedHashMap<>();
        String path = ex.getRequestURI().getPath();
        try {
            Call c = new Call(readBody(ex));
            String token = c.str("token");
            if (token.isEmpty() && ex.getRequestHeaders().getFirst("Authorization") != null) {
                token = ex.getRequestHeaders().getFirst("Authorization").replaceFirst("^Bearer ", "").trim();
            }
            if (token.isEmpty()) token = query(ex).getOrDefault("token", "");
            c.token = token;
            synchronized (this) {
                Handler h = open.get(path);
                if (h == null && (h = authed.get(path)) != null) {
                    c.user = tokens.get(token);
                    if (c.user == null) {
                        status = 401;
                        throw new ApiError(401, "token invalid or missing");
                    }
                }
                if (h == null) {
                    status = 404;
                    throw new ApiError(404, "no such endpoint: " + path);
                }
                Object data = h.handle(c);
                env.put("ok", 1);
                env.put("code", 200);
                env.put("msg", "");
                env.put("data", data);
            }
        } catch (ApiError e) {
            env.put("ok", 0);
            env.put("code", e.code);
            env.put("msg", e.getMessage());
            env.put("data", null);
        } catch (RuntimeException e) {
            status = 500;
            env.put("ok", 0);
            env.put("code", 500);
            env.put("msg", String.valueOf(e));
            env.put("data", null);
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + status + " " + env.get("code"));
        byte[] out = Json.write(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readBody(HttpExchange ex) throws ApiError {
        String text;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            text = b.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ApiError(400, "unreadable body");
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> body = new LinkedHashMap<>();
        if (type.contains("x-www-form-urlencoded")) {
            body.putAll(form(text));
        } else if (!text.trim().isEmpty() && !type.contains("multipart")) {
            Object v;
            try { v = Json.read(text); } catch (RuntimeException e) { throw new ApiError(400, "bad json: " + e.getMessage()); }
            if (v instanceof Map) body.putAll((Map<String, Object>) v);
        }
        return body;
    }

    /** A small JSON reader and writer: objects become LinkedHashMap, arrays ArrayList, numbers Double or Long. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object read(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw p.error("trailing text");
            return v;
        }

        private RuntimeException error(String what) { return new IllegalArgumentException(what + " at " + i); }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            ws();
            if (i >= s.length()) throw error("unexpected end");
            char ch = s.charAt(i);
            if (ch == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (ch == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (ch == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw error("unexpected '" + ch + "'");
            String n = s.substring(start, i);
            return n.matches("-?\\d+") && n.length() < 19 ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private void expect(char ch) {
            if (i >= s.length() || s.charAt(i) != ch) throw error("expected '" + ch + "'");
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char ch = s.charAt(i++);
                if (ch == '"') return b.toString();
                if (ch != '\\') { b.append(ch); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof Iterable) {
                b.append('[');
                boolean first = true;
                for (Object o : (Iterable<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                String str = v.toString();
                b.append('"');
                for (int k = 0; k < str.length(); k++) {
                    char ch = str.charAt(k);
                    switch (ch) {
                        case '"': b.append("\\\""); break;
                        case '\\': b.append("\\\\"); break;
                        case '\n': b.append("\\n"); break;
                        case '\r': b.append("\\r"); break;
                        case '\t': b.append("\\t"); break;
                        default:
                            if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                            else b.append(ch);
                    }
                }
                b.append('"');
            }
        }
    }
}
