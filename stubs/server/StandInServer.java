/*
 * Stand-in for the app's backend (hub, business API: accounts, devices, messages), which can't be
 * had here. JDK only; it listens on 127.0.0.1 and does the real work on in-memory state, answering
 * in the envelope the app's client reads: {"ok":1,"code":200,"msg":"","data":...}; a refused call
 * gets ok=0 with a code and msg; a bad or missing token on a call that needs one gets HTTP 401.
 *
 * Start:      java stubs/server/StandInServer.java 8080 [account password [uuid p2pId devicePassword deviceType]]
 *             (an account and password given are registered at start, as if signed up before; a
 *             device given is bound to it, online, as if added before)
 * In-process: try (StandInServer s = StandInServer.start(0)) { s.url() ... }
 *
 * No SMS or mail goes out: a verification code is printed on stdout ("[code] <account> <scene>
 * <code>") and kept in state (sentCode). Devices report alarms through POST /stand-in/device/alarm
 * {uuid, tag}, standing in for the camera side. The endpoints are registered in routes().
 *
 * The long connection (socket.io over engine.io v3, websocket transport only) listens on its own
 * port (socketUrl(), handed out as the hub's "reg"); the server pushes add_device, unbind,
 * device_share, device_status and account_status (remote_login) to the user's connections.
 * WebRTC signalling: a call the app sends there (socket.io "message", type webrtc, to a device uuid)
 * goes to the camera through the stand-in device host (system property standin.device, default
 * 127.0.0.1:32108), and the camera's answer back to the user's connections as "webrtc".
 * Cloud recordings live in memory under the bucket "cloud-media": a device stand-in uploads through
 * POST /stand-in/device/cloud-upload, the app downloads with the temporary keys of /app/oss/token
 * (Aliyun OSS, S3 or COS path-style GET, checked against the issued security token). App logs go the
 * other way: the keys of /app/user/oss/token-for-app-log PUT them under app-log/{user_id}/.
 */

package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer implements AutoCloseable {

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 2) synchronized (s) { s.newAccount(args[1], args[2], args[1]); }
        if (args.length > 6) synchronized (s) { s.addDevice(s.accounts.get(args[1]), args[3], args[4], args[5], args[6]); }
        System.out.println("stand-in backend listening on " + s.url());
    }

    /** A device bound to the account before the start: its uuid, P2P id, view password and type. */
    private void addDevice(Account owner, String uuid, String p2pId, String password, String type) {
        Device d = new Device();
        d.id = nextDeviceId++;
        d.uuid = uuid;
        d.name = uuid;
        d.type = type;
        d.ownerId = owner.id;
        d.boundAt = System.currentTimeMillis() / 1000;
        devices.put(d.id, d);
        p2pCredentials.put(uuid, new String[]{p2pId, password});
        deviceOpen.put(d.id, true);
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
    private final Map<String, Account> linked = new HashMap<>();         // channel|outside id -> account
    private final Map<String, String> lockPasswords = new HashMap<>();   // device uuid -> lock password hash
    private final Map<String, String> unlockTokens = new HashMap<>();    // device uuid -> last unlock token
    private final List<String[]> feedback = new ArrayList<>();           // {user id, question}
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
        String path = "", method = "POST";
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
    private final Map<String, Handler> authedPrefix = new LinkedHashMap<>(); // path prefix -> handler
    private final HttpServer server;
    private final ExecutorService pool;

    private StandInServer(int port) throws IOException {
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.createContext("/" + BUCKET + "/", this::storage);
        server.createContext(DEVICE_LOG_UPLOAD, this::deviceLogUpload);
        server.createContext("/webview/", this::webPage);
        server.createContext("/shop/", this::webPage);
        server.start();
        socketServer = new ServerSocket(port == 0 ? 0 : port + 1, 50, server.getAddress().getAddress());
        Thread accept = new Thread(this::acceptSockets, "stand-in-socket");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    /** The verification code last sent to this account for this scene (REGISTER, FORGET, BIND). */
    public synchronized String sentCode(String username, String scene) { return codes.get(username + "|" + scene); }

    @Override
    public void close() {
        server.stop(0);
        pool.shutdownNow();
        try { socketServer.close(); } catch (IOException ignored) { }
        for (SocketConn conn : socketConns) conn.close();
    }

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
        open.put("/app/user/openid/google", c -> socialLogin(c, "google"));
        open.put("/app/user/openid/line", c -> socialLogin(c, "line"));
        open.put("/app/user/openid/facebook", c -> socialLogin(c, "facebook"));
        open.put("/app/user/openid/wechat", this::wechatLogin);
        open.put("/app/user/bind/old", c -> bindWechat(c, false));
        open.put("/app/user/bind/new", c -> bindWechat(c, true));
        open.put("/app/country-code-phone-code", c -> countryCodes());
        authed.put("/personal/modifyname", this::modifyNickName);
        authed.put("/personal/questions", c -> helpQuestions());
        authed.put("/personal/feedback", this::feedback);
        authed.put("/app/user/device/set/pwd", this::setLockPassword);
        authed.put("/app/user/device/apply/unlock", this::applyUnlock);
        authed.put("/app/device/list/detail", this::deviceList);
        authed.put("/app/device/detail", this::deviceDetail);
        authed.put("/app/device/bind", this::bind);
        authed.put("/device/matching", this::matching);
        authed.put("/app/device/get_device_type", this::deviceType);
        authed.put("/app/device/get_bind_history", this::bindHistory);
        authed.put("/app/device/share/img", this::shareImage);
        authed.put("/app/user/timezone/set", this::setUserTimeZone);
        open.put("/stand-in/device/made", this::deviceMade);
        open.put("/stand-in/device/match", this::deviceMatch);
        authed.put("/v2/device/pre-bind", this::preBind);
        authedPrefix.put("/v2/device/pre-bind/status/", this::preBindStatus);
        authedPrefix.put("/v2/device/bind/", this::bindById);
        authed.put("/app/device/query/owner", this::deviceOwner);
        authed.put("/app/device-share", this::requestShareOfDevice);
        authed.put("/app/device/namelist", this::nameList);
        authed.put("/v2/auth/token", this::openApiToken);
        authed.put("/device/alter", this::rename);
        deviceListRoutes();
        guardLabRoutes();
        lockClipRoutes();
        settingsRoutes();
        authed.put("/device/unbind", this::unbind);
        authed.put("/app/v1/device/service", c -> perDevice(c, this::serviceStatus));
        authed.put("/app/v1/device/position", c -> new LinkedHashMap<>()); // no device has reported a position
        authed.put("/app/user/query/alarm_msg", this::messageList);
        authed.put("/app/user/delete/alarm_msg", this::deleteMessages);
        open.put("/stand-in/device/alarm", this::deviceAlarm);
        open.put("/stand-in/device/status", this::deviceStatus);
        // sharing: v1 (BizApi) and v2 (ShareApi) on one state
        authed.put("/app/device-share/code/verify", this::useShareCode);
        authed.put("/device/share", this::shareToAccount);
        authed.put("/device/share_list", this::shareUsers);
        authed.put("/device/unshare", this::unshareAccount);
        authedPrefix.put("/v2/share/code/", this::makeShareCode);     // GET /v2/share/code/{dev}/{expires}
        authed.put("/v2/share/code", this::shareCodeInfo);
        authed.put("/v2/share/using-code", this::useShareCode);
        authedPrefix.put("/v2/share/acceptance/", c -> answerShare(c, true));
        authedPrefix.put("/v2/share/rejection/", c -> answerShare(c, false));
        authedPrefix.put("/v2/share/quit/", this::quitShare);
        authedPrefix.put("/v2/share/cancel/", this::cancelShare);
        authedPrefix.put("/v2/share/application/", this::applyForShare);
        authedPrefix.put("/v2/share/", this::shares);                 // POST share with an account, GET list
        // cloud storage
        authed.put("/app/oss/token", this::ossToken);
        authed.put("/device/record_info", this::recordInfo);
        open.put("/stand-in/device/cloud-upload", this::cloudUpload);
        authed.put("/app/learning-assistance/video", this::learningVideos);
        // car: trips, position, fences and the fence-alarm settings
        open.put("/stand-in/device/gps", this::deviceGps);
        authed.put("/app/car_route/current_position", this::currentPosition);
        authed.put("/app/car_route/list", this::driveRecords);
        authed.put("/app/car_route/detail", this::driveRecordDetail);
        authed.put("/app/geofence/list", this::fenceList);
        authed.put("/app/geofence/create", this::saveFence);
        authed.put("/personal/index", this::notifyConfig);
        authed.put("/personal/new_edit", this::changeNotify);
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
        birdCarRoutes();
        authed.put("/app/bell/alarm/audio/list", this::alarmToneList);
        // developer tools and the v2 account module
        open.put("/open/exception_report", this::exceptionReport);
        authed.put("/app/user/oss/token-for-app-log", this::appLogToken);
        open.put("/v2/msg/send-code", this::v2SendCode);
        open.put("/msg/verify-code", c -> { c.body.put("captcha", c.str("code")); return verifyCode(c); });
        open.put("/v2/user/signup", c -> { c.body.put("captcha", c.str("code")); register(c); return new LinkedHashMap<>(); });
        open.put("/v2/user/pwd/reset", c -> { c.body.put("captcha", c.str("code")); resetPassword(c); return new LinkedHashMap<>(); });
        open.put("/v2/user/login", this::v2Login);
        authed.put("/v2/user/logout", this::logout);
        authed.put("/v2/user/pwd", this::v2ChangePassword);
        authed.put("/v2/user/nickname", c -> { c.user.nickname = required(c, "nickname"); return new LinkedHashMap<>(); });
        authed.put("/v2/user", this::v2User);
    }

    // ---- hub ----
    private Object hub(Call c) {
        Map<String, Object> m = new LinkedHashMap<>();
        String self = url();
        m.put("api", self);
        m.put("openapi", self);
        m.put("region", c.str("region").isEmpty() ? "local" : c.str("region"));
        m.put("reg", socketUrl());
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
        if (!c.str("channel").isEmpty()) return socialLogin(c, c.str("channel"));
        Account a = accounts.get(c.str("username"));
        if (a == null || !c.str("pwd").equals(a.pwd)) throw new ApiError(10003, "wrong account or password");
        return session(a);
    }

    /** Opens a session for the account: a fresh token, the user's info with id and token. */
    private Map<String, Object> session(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.put(token.toString(), a);
        emit(a.id, "account_status", Map.of("type", "remote_login", "time", System.currentTimeMillis() / 1000));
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
        if (!c.str("old").equals(c.user.pwd)) throw new ApiError(10003, "wrong password");
        c.user.pwd = required(c, "new");
        return new LinkedHashMap<>();
    }

    private Object verifyPassword(Call c) throws ApiError {
        if (!c.str("pwd").equals(c.user.pwd)) throw new ApiError(10003, "wrong password");
        return new LinkedHashMap<>();
    }

    // ---- account: sign-in services, WeChat binding, profile, help ----
    private Account newAccount(String username, String pwd, String nickname) {
        Account a = new Account();
        a.id = nextUserId++;
        a.username = username;
        a.pwd = pwd;
        a.nickname = nickname;
        a.areaCode = "";
        accounts.put(username, a);
        return a;
    }

    /**
     * Google, LINE and Facebook: the provider's token can't be checked with the provider from here,
     * so the token itself names the outside identity. Its first login opens an account for it.
     */
    private Object socialLogin(Call c, String channel) throws ApiError {
        String identity = required(c, "identity_token");
        Account a = linked.get(channel + "|" + identity);
        if (a == null) {
            a = newAccount(channel + "_" + nextUserId, null, channel + " user");
            linked.put(channel + "|" + identity, a);
        }
        return session(a);
    }

    /** WeChat: a code stands for the WeChat user; a bound one logs in, else its channel_id comes back for binding. */
    private Object wechatLogin(Call c) throws ApiError {
        String code = required(c, "code");
        Account a = linked.get("wechat|" + code);
        if (a == null) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("bind", false);
            m.put("channel_id", code);
            return m;
        }
        Map<String, Object> m = session(a);
        m.put("bind", true);
        m.put(a.username.contains("@") ? "email" : "phone", a.username);
        return m;
    }

    /** Binds a WeChat user (channel_id) to an account checked by a BIND code: an existing one, or a new one with pwd. */
    private Object bindWechat(Call c, boolean newAccount) throws ApiError {
        String username = required(c, "username");
        String channelId = required(c, "channel_id");
        if (!"wechat".equals(c.str("channel"))) throw new ApiError(400, "unknown channel");
        checkCode(username, "BIND", c.str("captcha"));
        Account a = accounts.get(username);
        if (newAccount) {
            if (a != null) throw new ApiError(10001, "account already registered");
            a = newAccount(username, required(c, "pwd"), username);
        } else if (a == null) {
            throw new ApiError(10002, "account not registered");
        }
        codes.remove(username + "|BIND");
        linked.put("wechat|" + channelId, a);
        return session(a);
    }

    private static final String[][] DIAL_CODES = {
            {"China", "86"}, {"United States", "1"}, {"United Kingdom", "44"}, {"Germany", "49"},
            {"France", "33"}, {"Japan", "81"}, {"Korea", "82"}, {"Thailand", "66"}, {"Vietnam", "84"},
            {"India", "91"}, {"Australia", "61"}, {"Brazil", "55"}};

    private Object countryCodes() {
        List<Object> list = new ArrayList<>();
        for (String[] d : DIAL_CODES) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", d[0]);
            m.put("pc", d[1]);
            list.add(m);
        }
        return list;
    }

    private Object modifyNickName(Call c) throws ApiError {
        c.user.nickname = required(c, "nickname");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("nickname", c.user.nickname);
        return m;
    }

    /** The help pages: {category, title, answer}; the first category is the FAQ. */
    private static final String[][] HELP = {
            {"FAQ", "How do I add a camera?", "Tap + on the device list and follow the steps for your camera."},
            {"FAQ", "I forgot my password", "Tap Forgot password on the login screen and reset it with a verification code."},
            {"Account", "How do I change my nickname?", "Open Account and safety, then tap the nickname."},
            {"Device", "The camera is offline", "Check that the camera is powered and its Wi-Fi is in range."}};

    private Object helpQuestions() {
        List<Object> faq = new ArrayList<>();
        Map<String, Object> types = new LinkedHashMap<>();
        for (String[] h : HELP) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", h[1]);
            item.put("answer", h[2]);
            if ("FAQ".equals(h[0])) faq.add(item);
            else ((List<Object>) types.computeIfAbsent(h[0], k -> new ArrayList<>())).add(item);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("FAQ", faq);
        m.put("Problem classification", types);
        return m;
    }

    private Object feedback(Call c) throws ApiError {
        String question = required(c, "question");
        feedback.add(new String[]{String.valueOf(c.user.id), question});
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", feedback.size());
        return m;
    }

    /** Feedback questions received so far, oldest first. */
    public synchronized List<String> feedbackQuestions() {
        List<String> out = new ArrayList<>();
        for (String[] f : feedback) out.add(f[1]);
        return out;
    }

    /** The door-lock password last set for the device, or null. */
    public synchronized String lockPassword(String uuid) { return lockPasswords.get(uuid); }

    /** The door-lock password of one of the caller's devices, kept as the app sends it (an HMAC). */
    private Object setLockPassword(Call c) throws ApiError {
        Device d = ownDevice(c);
        lockPasswords.put(d.uuid, required(c, "password"));
        return new LinkedHashMap<>();
    }

    /**
     * /app/user/device/apply/unlock {uuid}: a one-time token for unlocking a door lock the caller
     * can view, with the lock owner's user id; the app signs it with the lock password before
     * sending it to the lock.
     */
    private Object applyUnlock(Call c) throws ApiError {
        Device d = viewable(c, required(c, "uuid"));
        String token = hex(16);
        unlockTokens.put(d.uuid, token);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", token);
        m.put("owner_user_id", d.ownerId);
        return m;
    }

    /** The unlock token last handed out for the device, or null. */
    public synchronized String unlockToken(String uuid) { return unlockTokens.get(uuid); }

    // ---- devices ----
    private Device ownDevice(Call c) throws ApiError {
        String key = c.str("device_id").isEmpty() ? c.str("uuid") : c.str("device_id");
        for (Device d : devices.values()) {
            if (d.ownerId == c.user.id && (String.valueOf(d.id).equals(key) || d.uuid.equals(key))) return d;
        }
        throw new ApiError(50404, "device not found");
    }

    private Map<String, Object> deviceJson(Device d) {
        return deviceJson(d, d.ownerId);
    }

    /** The device as the account viewerId sees it: its own (bind_type 1) or shared to it (2). */
    private Map<String, Object> deviceJson(Device d, int viewerId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id);
        m.put("uuid", d.uuid);
        m.put("name", d.name);
        m.put("device_type", d.type);
        m.put("bind_type", d.ownerId == viewerId ? 1 : 2);
        m.put("actived", 1);
        Boolean open = deviceOpen.get(d.id); // as the device last reported it; a device that never reported is offline
        m.put("is_online", open == null ? 0 : 1);
        if (open != null) m.put("is_open", open ? 1 : 0);
        String[] credentials = p2pCredentials.get(d.uuid);
        m.put("p2p_id", credentials == null ? d.uuid : credentials[0]);
        m.put("password", devicePassword(d));
        m.put("des_key", desKey(d.uuid));
        // the stand-in devices answer over the P2P (PPCS) stand-in
        m.put("attrs", "{\"protocol\":\"ppcs\"" + (power(d).isEmpty() ? "" : ",\"power\":\"" + power(d) + "\"") + "}");
        if (credentials != null && credentials.length > 2 && !credentials[2].isEmpty()) m.put("abilities", credentials[2]);
        m.put("start_time", d.boundAt);
        deviceExtras(d, m);
        return m;
    }

    private Object deviceList(Call c) {
        int page = (int) Math.max(1, c.num("page", 1)), limit = (int) Math.max(1, c.num("limit", 100));
        List<Object> all = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.ownerId != c.user.id && !sharedWith(d, c.user.id)) continue;
            if (!c.str("uuid").isEmpty() && !d.uuid.equals(c.str("uuid"))) continue;
            if (!c.str("name").isEmpty() && !d.name.contains(c.str("name"))) continue;
            all.add(deviceJson(d, c.user.id));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", all.size());
        int from = Math.min(all.size(), (page - 1) * limit);
        m.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))));
        return m;
    }

    // ---- bird pictures and statistics, a car's viewing time ----
    private final Map<Long, String> birdNames = new HashMap<>();      // message id -> "name_score,name_score" the device recognised
    private final Map<String, Long> watchTimes = new HashMap<>();     // car uuid -> seconds of live view the car reported
    /** A primary car service's live-view allowance and its term, in seconds. */
    static final long PRIMARY_WATCH_SECONDS = 30 * 60, WATCH_TERM_SECONDS = 30 * 86400L;

    /** The device's bird events since a moment, each as its names -> score: the owner's correction, else what the device recognised. */
    private List<Map<String, Double>> birdEvents(Device d, long since) {
        List<Map<String, Double>> out = new ArrayList<>();
        for (Message msg : messages) {
            if (!msg.uuid.equals(d.uuid) || !"bird".equals(msg.tag) || msg.ts < since) continue;
            Map<String, Double> names = new LinkedHashMap<>();
            String[] images = messageImages.get(msg.id);
            String label = null;
            for (Map.Entry<String, String> e : aiLabels.entrySet()) {
                if (images != null && e.getKey().replaceFirst("\\?.*$", "").equals(d.uuid + "|" + images[1])) label = e.getValue();
            }
            if (label != null) names.put(label, 1.0);
            else for (String s : birdNames.getOrDefault(msg.id, "").split(",")) {
                String[] ns = s.trim().split("_");
                if (ns.length == 2) try { names.put(ns[0], Double.parseDouble(ns[1])); } catch (NumberFormatException ignored) { }
            }
            if (!names.isEmpty()) out.add(names);
        }
        return out;
    }

    /** /app/ai-relay/get {device_id}: where the app posts a picture to recognise, its token appended. */
    private Object aiRelays(Call c) throws ApiError {
        return List.of(Map.of("url", url() + "/app/ai-relay/recognize/" + ownDevice(c).id + "?token="));
    }

    /** A posted picture: the birds this device has seen, each with its best score, in the relay's message_list form. */
    private Object recognizeBird(Call c) throws ApiError {
        c.body.put("device_id", tail(c, "/app/ai-relay/recognize/"));
        Map<String, Double> best = new LinkedHashMap<>();
        for (Map<String, Double> names : birdEvents(ownDevice(c), 0)) names.forEach((n, s) -> best.merge(n, s, Math::max));
        List<Object> list = new ArrayList<>();
        StringBuilder found = new StringBuilder();
        best.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue()))
                .forEach(e -> found.append(found.length() == 0 ? "" : ",").append(e.getKey()).append('_').append(e.getValue()));
        if (found.length() > 0) list.add(Json.write(Map.of("birds", found.toString())));
        return Map.of("message_list", list);
    }

    /** /app/bird-recognition/stat {device_id, days}: the device's bird events of those days counted by their best name; with the AI service only. */
    private Object birdStat(Call c) throws ApiError {
        Device d = ownDevice(c);
        if (!boughtServices.getOrDefault(d.uuid, Map.of()).containsKey("ai")) throw new ApiError(50403, "no AI service");
        Map<String, Integer> counts = new LinkedHashMap<>();
        long since = System.currentTimeMillis() / 1000 - c.num("days", 15) * 86400;
        for (Map<String, Double> names : birdEvents(d, since)) {
            counts.merge(java.util.Collections.max(names.entrySet(), Map.Entry.comparingByValue()).getKey(), 1, Integer::sum);
        }
        List<Object> result = new ArrayList<>();
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", e.getKey());
            m.put("frequency", e.getValue());
            m.put("wikipedia", wikiLink(e.getKey()));
            result.add(m);
        });
        return Map.of("result", result);
    }

    private void birdCarRoutes() {
        authed.put("/app/ai-relay/get", this::aiRelays);
        authedPrefix.put("/app/ai-relay/recognize/", this::recognizeBird);
        authed.put("/app/bird-recognition/stat", this::birdStat);
        authed.put("/app/watch_time/query", this::watchTime);
        open.put("/stand-in/device/watched", this::watched);
    }

    private static String wikiLink(String bird) { return "https://en.wikipedia.org/wiki/" + bird.replace(' ', '_'); }

    /** The device side: {uuid, seconds}, a live view's length as the camera streamed it. */
    private Object watched(Call c) throws ApiError {
        watchTimes.merge(required(c, "uuid"), c.num("seconds", 0), Long::sum);
        return "";
    }

    /**
     * /app/watch_time/query {uuid}: a car's live-view allowance under a primary car service and
     * the seconds of it used, null without one.
     */
    private Object watchTime(Call c) throws ApiError {
        Device d = ownDevice(c);
        Map<String, Object> car = boughtServices.getOrDefault(d.uuid, Map.of()).get("car");
        if (car == null || !"primary".equals(car.get("level"))) return null;
        long now = System.currentTimeMillis() / 1000, boughtAt = ((Number) car.getOrDefault("bought_at", now)).longValue();
        long used = Math.min(PRIMARY_WATCH_SECONDS, watchTimes.getOrDefault(d.uuid, 0L));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", PRIMARY_WATCH_SECONDS);
        m.put("used", used);
        m.put("expiration_time", boughtAt + WATCH_TERM_SECONDS);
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
        // a Wi-Fi device that was made comes online once given a Wi-Fi (it then reports through
        // /stand-in/device/match); a 4G one is online through its SIM
        if (found == null && madeDevices.containsKey(uuid) && !madeDevices.get(uuid).contains("sim")) throw new ApiError(51933, "device not online");
        if (found == null) {
            found = new Device();
            found.id = nextDeviceId++;
            found.uuid = uuid;
            found.name = uuid;
            found.type = c.str("device_type").isEmpty() ? madeDevices.getOrDefault(uuid, "") : c.str("device_type");
            found.ownerId = c.user.id;
            found.boundAt = System.currentTimeMillis() / 1000;
            devices.put(found.id, found);
            emit(found.ownerId, "add_device", Map.of("device_id", found.id, "uuid", found.uuid));
        }
        Map<String, Object> m = deviceJson(found);
        m.put("iccid", simCards.getOrDefault(uuid, ""));
        m.put("auth_status", simCards.containsKey(uuid) ? 1 : 0); // 1: the SIM's owner is yet to be verified
        m.put("is_notice_free_combo", 0);
        return m;
    }

    // ---- device settings: a device's alert push switches, interval and do-not-disturb period ----
    private static final List<String> ALERT_TAGS = List.of("motion", "body", "sound", "doorbell");

    private void settingsRoutes() {
        authed.put("/app/alarm_msg/switcher", this::alarmSwitcher);
        authed.put("/app/device/show_thirdparty_push", this::thirdPartyPushInfo);
    }

    /**
     * /app/device/show_thirdparty_push {uuid, third_platform}: how to get the device's alerts on
     * that platform: a title, a text and the address of the code to scan.
     */
    private Object thirdPartyPushInfo(Call c) throws ApiError {
        Device d = viewable(c, required(c, "uuid"));
        String platform = required(c, "third_platform");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", d.name + " (" + platform + ")");
        m.put("content", "Scan the code in " + platform + " to get the alerts of " + d.name + ".");
        m.put("img_url", url() + "/webview/thirdparty-push?platform=" + platform + "&uuid=" + d.uuid);
        return m;
    }

    /**
     * /app/alarm_msg/switcher {uuid}: each alert type with its push switch, the push interval and
     * the do-not-disturb period, as /personal/new_edit last set them.
     */
    private Object alarmSwitcher(Call c) throws ApiError {
        Map<String, Object> m = notifyConfigOf(viewable(c, required(c, "uuid")).id);
        List<?> on = (List<?>) m.get("push_params");
        List<Object> items = new ArrayList<>();
        for (String tag : ALERT_TAGS) items.add(Map.of("tag", tag, "tag_name", eventType(tag)[1], "status", on.contains(tag)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("interval", m.get("push_interval"));
        out.put("push_params", on);
        out.put("item", items);
        out.put("undisturbed", m.getOrDefault("undisturbed", Map.of("on_off", "off", "start", "22:00", "end", "07:00")));
        return out;
    }

    // ---- adding a device: the device, given the app's bind token (QR code, hotspot, Bluetooth), reports it ----
    private final Map<String, Long> matches = new HashMap<>();           // bind token -> device id

    /** The device side: {uuid, bind_token, user_id[, device_type][, p2p_id, password]} once it is on the network. */
    private Object deviceMatch(Call c) throws ApiError {
        String uuid = required(c, "uuid"), token = required(c, "bind_token");
        if (!c.str("p2p_id").isEmpty()) deviceP2p(c);
        Account owner = null;
        for (Account a : accounts.values()) if (String.valueOf(a.id).equals(required(c, "user_id"))) owner = a;
        if (owner == null) throw new ApiError(50404, "user not found");
        Device d = deviceByUuid(uuid);
        if (d == null) {
            d = new Device();
            d.id = nextDeviceId++;
            d.uuid = uuid;
            d.name = uuid;
            d.type = c.str("device_type");
            d.ownerId = owner.id;
            d.boundAt = System.currentTimeMillis() / 1000;
            devices.put(d.id, d);
            emit(d.ownerId, "add_device", Map.of("device_id", d.id, "uuid", d.uuid));
        }
        matches.put(token, d.id);
        return "";
    }

    // ---- the type of a device by its uuid, as the factory recorded it ----
    private final Map<String, String> madeDevices = new HashMap<>();     // device uuid -> device type
    private final Set<String> resetNeeded = new HashSet<>();             // made devices to be reset before binding
    private final Map<String, String> simCards = new HashMap<>();        // 4G device uuid -> ICCID of its SIM card

    /** The device side: {uuid, device_type[, should_reset][, iccid]}, the label of a device that was made. */
    private Object deviceMade(Call c) throws ApiError {
        madeDevices.put(required(c, "uuid"), required(c, "device_type"));
        if (c.str("should_reset").equals("true")) resetNeeded.add(c.str("uuid"));
        if (!c.str("iccid").isEmpty()) simCards.put(c.str("uuid"), c.str("iccid"));
        return "";
    }

    /** {device_type, should_reset} of a bound or made device; 400 for a uuid no device carries. */
    private Object deviceType(Call c) throws ApiError {
        String uuid = required(c, "uuid");
        Device d = deviceByUuid(uuid);
        String type = d != null && !d.type.isEmpty() ? d.type : madeDevices.get(uuid);
        if (type == null) throw new ApiError(400, "not a device uuid");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("device_type", type);
        m.put("should_reset", d == null && resetNeeded.contains(uuid)); // until someone binds it
        return m;
    }

    private final Map<Integer, String[]> userZones = new HashMap<>();    // user id -> {offset, zone id} of the phone

    /** The phone's time zone, reported when adding a device starts: {time: offset, zone: id}. */
    private Object setUserTimeZone(Call c) throws ApiError {
        userZones.put(c.user.id, new String[]{required(c, "time"), required(c, "zone")});
        return "";
    }

    /** The app polls with its bind token until the device has reported it. */
    private Object matching(Call c) throws ApiError {
        Long id = matches.get(required(c, "bind_token"));
        Device d = id == null ? null : devices.get(id);
        if (d == null) throw new ApiError(50404, "device not matched yet");
        if (d.ownerId != c.user.id) throw new ApiError(51934, "device bound by another account");
        Map<String, Object> m = deviceJson(d);
        m.put("iccid", "");
        m.put("auth_status", 0);
        m.put("is_notice_free_combo", 0);
        return m;
    }

    // ---- binding flow v2 and its result screens: pre-bind token, its status, bind, owner, names ----
    private final Map<String, Integer> preBinds = new HashMap<>();       // pre-bind token -> user id

    /** A new bind token for the caller; the device reports it through /stand-in/device/match. */
    private Object preBind(Call c) {
        byte[] b = new byte[8];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        preBinds.put(token.toString(), c.user.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", token.toString());
        m.put("expires_in", "600");
        return m;
    }

    /** {device_id} once the device has reported the caller's pre-bind token. */
    private Object preBindStatus(Call c) throws ApiError {
        String token = tail(c, "/v2/device/pre-bind/status/");
        Integer user = preBinds.get(token);
        if (user == null || user != c.user.id) throw new ApiError(50404, "pre-bind token not found");
        Long id = matches.get(token);
        Device d = id == null ? null : devices.get(id);
        if (d == null) throw new ApiError(50404, "device not matched yet");
        if (d.ownerId != c.user.id) throw new ApiError(51934, "device bound by another account");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("device_id", String.valueOf(d.id));
        return m;
    }

    /** Binds (names) a device that reported itself with the caller's token. */
    private Object bindById(Call c) throws ApiError {
        Device d = ownDevice(c, tail(c, "/v2/device/bind/"));
        if (!c.str("name").isEmpty()) d.name = c.str("name");
        return deviceJson(d);
    }

    /** The owner's account of a device someone else has bound. */
    private Object deviceOwner(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null) throw new ApiError(50404, "device not found");
        Account owner = accountById(d.ownerId);
        if (owner == null) throw new ApiError(50404, "owner not found");
        return owner.username;
    }

    /** The picture that shows how an owner shares a device, for a device someone has bound. */
    private Object shareImage(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null) throw new ApiError(50404, "device not found");
        return url() + "/webview/images/device-share/" + (d.type.isEmpty() ? "camera" : d.type) + ".png";
    }

    /** {uuid, device_type} of each device the caller has bound, those unbound since included. */
    private Object bindHistory(Call c) {
        Map<String, Object> byUuid = new LinkedHashMap<>();
        List<Device> all = new ArrayList<>(unbound);
        all.addAll(devices.values());
        for (Device d : all) {
            if (d.ownerId == c.user.id) byUuid.put(d.uuid, Map.of("uuid", d.uuid, "device_type", d.type));
        }
        return new ArrayList<>(byUuid.values());
    }

    /** The caller asks the owner to share the device with them. */
    private Object requestShareOfDevice(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null) throw new ApiError(50404, "device not found");
        Share sh = addShare(d, c.user.id, 2, false);
        emit(d.ownerId, "device_share", Map.of("device_id", d.id, "uuid", d.uuid, "share_id", sh.id));
        return new LinkedHashMap<>(); // an empty object, as the app reads it
    }

    /** Names offered for a new device: the catalogue of its kind less those the caller already uses. */
    private Object nameList(Call c) {
        List<String> names = new ArrayList<>(c.str("device_type").contains("doorbell")
                ? Arrays.asList("Front door", "Back door", "Gate", "Garage")
                : Arrays.asList("Living room", "Bedroom", "Kitchen", "Baby room", "Front door", "Garage", "Yard", "Office"));
        for (Device d : devices.values()) if (d.ownerId == c.user.id) names.remove(d.name);
        return names;
    }

    /** The open API's session for the signed-in caller (AuthManager.requestToken). */
    private Object openApiToken(Call c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", c.user.id);
        m.put("expires_in", 7200);
        m.put("issue_at", System.currentTimeMillis() / 1000);
        m.put("token", c.token);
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

    private final List<Device> unbound = new ArrayList<>();               // devices unbound, for the bind history

    private Object unbind(Call c) throws ApiError {
        Device d = ownDevice(c);
        devices.remove(d.id);
        unbound.add(d);
        messages.removeIf(msg -> msg.uuid.equals(d.uuid));
        for (int user : viewers(d)) emit(user, "unbind", Map.of("device_id", d.id, "uuid", d.uuid));
        shares.removeIf(sh -> sh.deviceId == d.id);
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

    /** uuid -> service -> its data; the server sells nothing, so only test code writes it. */
    final Map<String, Map<String, Map<String, Object>>> boughtServices = new HashMap<>();

    /**
     * Services of a device: each one (storage, ai, sim, car) with its data once bought, null while
     * not.
     */
    private Map<String, Object> serviceStatus(Device d) {
        Map<String, Map<String, Object>> own = boughtServices.getOrDefault(d.uuid, Map.of());
        Map<String, Object> bought = new LinkedHashMap<>();
        Map<String, Object> m = new LinkedHashMap<>();
        for (String service : new String[]{"storage", "ai", "sim", "car"}) {
            bought.put(service, own.containsKey(service));
            m.put(service, own.get(service));
        }
        m.put("is_directional", false);
        m.put("is_super_ai", false);
        m.put("bought", bought);
        return m;
    }

    // ---- messages ----
    /** The key the device encrypts its recordings' frames with, as the camera side knows it. */
    public synchronized String desKey(String uuid) {
        return desKeys.computeIfAbsent(deviceByUuid(uuid).id, k -> hex(4));
    }

    private Device deviceByUuid(String uuid) {
        for (Device d : devices.values()) if (d.uuid.equals(uuid)) return d;
        return null;
    }

    private final Map<Long, String[]> messageImages = new HashMap<>(); // message id -> {ossid, image_path} of the pictures the device uploaded with it

    /** The device reports an event: {uuid, tag, start_ts[, ossid, image_path of its pictures in cloud storage][, subclass: the birds it recognised, "name_score,name_score"]}. */
    private Object deviceAlarm(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null) throw new ApiError(50404, "device not found");
        Message msg = new Message();
        msg.id = nextMessageId++;
        msg.uuid = d.uuid;
        msg.tag = required(c, "tag");
        msg.ts = c.num("start_ts", System.currentTimeMillis() / 1000);
        messages.add(msg);
        if (!c.str("image_path").isEmpty()) messageImages.put(msg.id, new String[]{c.str("ossid"), c.str("image_path")});
        if (!c.str("subclass").isEmpty()) birdNames.put(msg.id, c.str("subclass"));
        onAlarm(d, msg);
        return Map.of("msg_id", msg.id);
    }

    /** A message is paid (its cloud recording can be fetched) when the device's storage service is bought: 1, else 0. */
    private int isPay(Device d) {
        return boughtServices.getOrDefault(d.uuid, Map.of()).containsKey("storage") ? 1 : 0;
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
            m.put("nickname", d.name);
            m.put("tag", msg.tag);
            m.put("tag_name", eventType(msg.tag) == null ? msg.tag : eventType(msg.tag)[1]);
            m.put("start_ts", msg.ts);
            m.put("start_time", f.format(new Date(msg.ts * 1000)));
            m.put("is_ai_tag", isAiTag(msg.tag));
            if (isAiTag(msg.tag)) m.put("requestid", requestId(msg));
            if (birdNames.containsKey(msg.id)) m.put("subclass", birdNames.get(msg.id));
            m.put("is_pay", isPay(d));
            String[] images = messageImages.get(msg.id);
            if (images != null) {
                m.put("ossid", images[0]);
                m.put("image_path", signedUrl(images[1]));
            }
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

    /** The {push channel, push id} this account's app last uploaded, or null. */
    public synchronized String[] pushRegistration(String username) {
        Account a = accounts.get(username);
        return a == null ? null : pushIds.get(a.id);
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
        if (birdNames.containsKey(msg.id)) extra.put("subclass", birdNames.get(msg.id));
        extra.put("is_pay", isPay(d));
        extra.put("nickname", d.name);
        String[] images = messageImages.get(msg.id);
        if (images != null) {
            extra.put("ossid", images[0]);
            extra.put("image_path", signedUrl(images[1]));
        }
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

    /** Whether the client holding this token declined the doorbell's ring. */
    public synchronized boolean callDeclined(String uuid, String token) {
        CallState call = calls.get(uuid);
        return call != null && call.rejectedBy.contains(token);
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
                if (!name.isEmpty()) m.put(name, wikiLink(name));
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


    // ---- long connection: socket.io over engine.io v3, websocket transport only ----
    private final ServerSocket socketServer;
    private final List<SocketConn> socketConns = new CopyOnWriteArrayList<>();

    /** The socket.io URL the app connects to; the hub hands it out as "reg". */
    public String socketUrl() { return "ws://127.0.0.1:" + socketServer.getLocalPort() + "/socket.io/"; }

    final class SocketConn {
        final Socket socket;
        final int userId;
        private final OutputStream out;

        SocketConn(Socket socket, int userId) throws IOException {
            this.socket = socket;
            this.userId = userId;
            this.out = socket.getOutputStream();
        }

        synchronized void frame(int opcode, byte[] p) {
            try {
                ByteArrayOutputStream f = new ByteArrayOutputStream();
                f.write(0x80 | opcode);
                if (p.length < 126) {
                    f.write(p.length);
                } else if (p.length < 65536) {
                    f.write(126);
                    f.write(p.length >> 8);
                    f.write(p.length);
                } else {
                    f.write(127);
                    for (int k = 7; k >= 0; k--) f.write((int) ((long) p.length >> (8 * k)));
                }
                f.write(p);
                out.write(f.toByteArray());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void send(String text) { frame(1, text.getBytes(StandardCharsets.UTF_8)); }

        void close() {
            socketConns.remove(this);
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    /** Whether a long connection of this user is open. */
    public boolean socketOpen(int userId) { return socketConns.stream().anyMatch(conn -> conn.userId == userId); }

    /** Sends a socket.io event to every open connection of this user. */
    private void emit(int userId, String event, Object data) {
        String packet = "42" + Json.write(Arrays.asList(event, data));
        for (SocketConn conn : socketConns) if (conn.userId == userId) conn.send(packet);
    }

    /** A WebRTC call from the app, {from, to: device uuid, type: webrtc, message: {type: call, id, offer}}: the camera answers it. */
    private void webrtcCall(int userId, String packet) {
        Object text = ((List<?>) Json.read(packet)).get(1);
        Map<?, ?> signal = text instanceof String ? (Map<?, ?>) Json.read((String) text) : Map.of();
        Map<?, ?> call = signal.get("message") instanceof Map ? (Map<?, ?>) signal.get("message") : Map.of();
        if (!"webrtc".equals(signal.get("type")) || !"call".equals(call.get("type"))) return;
        String uuid = String.valueOf(signal.get("to"));
        String at = System.getProperty("standin.device", "127.0.0.1:32108");
        try (Socket device = new Socket(at.substring(0, at.lastIndexOf(':')), Integer.parseInt(at.substring(at.lastIndexOf(':') + 1)))) {
            DataOutputStream out = new DataOutputStream(device.getOutputStream());
            DataInputStream in = new DataInputStream(device.getInputStream());
            out.writeUTF("SGNL");
            out.writeUTF(uuid);
            out.writeUTF(new String(Base64.getDecoder().decode(String.valueOf(call.get("offer"))), StandardCharsets.UTF_8));
            out.flush();
            if (in.readInt() != 0) return;
            String answer = Base64.getEncoder().encodeToString(in.readUTF().getBytes(StandardCharsets.UTF_8));
            emit(userId, "webrtc", Map.of("from", uuid, "to", String.valueOf(signal.get("from")), "type", "webrtc",
                    "message", Map.of("type", "answer", "id", String.valueOf(call.get("id")), "sdp", answer)));
        } catch (IOException e) {
            System.out.println("SOCKET webrtc call to " + uuid + " not answered: " + e);
        }
    }

    private void acceptSockets() {
        while (!socketServer.isClosed()) {
            try {
                Socket s = socketServer.accept();
                Thread t = new Thread(() -> serveSocket(s), "stand-in-socket-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveSocket(Socket s) {
        SocketConn conn = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0 || head.size() > 16384) { s.close(); return; }
                head.write(b);
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            String[] request = lines[0].split(" ");
            Map<String, String> headers = new HashMap<>();
            for (int k = 1; k < lines.length; k++) {
                int i = lines[k].indexOf(':');
                if (i > 0) headers.put(lines[k].substring(0, i).trim().toLowerCase(), lines[k].substring(i + 1).trim());
            }
            String target = request.length > 1 ? request[1] : "";
            int q = target.indexOf('?');
            Map<String, String> query = form(q < 0 ? null : target.substring(q + 1));
            String key = headers.get("sec-websocket-key");
            if (!target.startsWith("/socket.io/") || key == null || !"websocket".equals(query.get("transport"))) {
                s.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                s.close();
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            int userId;
            try { userId = Integer.parseInt(query.getOrDefault("user_id", "0")); } catch (NumberFormatException e) { userId = 0; }
            conn = new SocketConn(s, userId);
            socketConns.add(conn);
            System.out.println("SOCKET open user_id=" + userId);
            conn.send("0" + Json.write(Map.of("sid", hex(8), "upgrades", List.of(), "pingInterval", 25000, "pingTimeout", 60000)));
            conn.send("40"); // joined the default namespace
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) break;
                long len = b1 & 0x7f;
                if (len == 126) len = in.readUnsignedShort();
                else if (len == 127) len = in.readLong();
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] p = new byte[(int) len];
                in.readFully(p);
                if ((b1 & 0x80) != 0) for (int k = 0; k < p.length; k++) p[k] ^= mask[k % 4];
                int opcode = b0 & 0x0f;
                if (opcode == 8) { conn.frame(8, new byte[0]); break; }
                if (opcode == 9) { conn.frame(10, p); continue; }
                if (opcode != 1) continue;
                String packet = new String(p, StandardCharsets.UTF_8);
                if (packet.startsWith("2")) conn.send("3" + packet.substring(1));           // ping -> pong
                else if (packet.startsWith("1") || packet.startsWith("41")) break;           // close, disconnect
                else if (packet.startsWith("42")) System.out.println("SOCKET user_id=" + userId + " sent " + packet.substring(2));
                if (packet.startsWith("42[\"message\"")) webrtcCall(userId, packet.substring(2));
            }
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            // the connection dropped
        } finally {
            if (conn != null) {
                conn.close();
                System.out.println("SOCKET closed user_id=" + conn.userId);
            } else {
                try { s.close(); } catch (IOException ignored) { }
            }
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder out = new StringBuilder();
        for (byte x : b) out.append(String.format("%02x", x));
        return out.toString();
    }

    private final Map<Long, Boolean> deviceOpen = new HashMap<>(); // device id -> switched on, as last reported

    /** A device reports it was switched on or off: {uuid, type: DEVICE_OPEN | DEVICE_SHUTDOWN}. */
    private Object deviceStatus(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null) throw new ApiError(50404, "device not found");
        String type = required(c, "type");
        if (!type.equals("DEVICE_OPEN") && !type.equals("DEVICE_SHUTDOWN")) throw new ApiError(400, "type is DEVICE_OPEN or DEVICE_SHUTDOWN");
        deviceOpen.put(d.id, type.equals("DEVICE_OPEN"));
        for (int user : viewers(d)) emit(user, "device_status", Map.of("device_id", d.id, "uuid", d.uuid, "type", type));
        return "";
    }

    // ---- sharing ----
    // share_type: 0 taken with a share code, 1 shared to an account, 2 asked for by the user
    static final class Share { long id, deviceId, at; int userId, type; boolean accepted; }
    static final class ShareCode { String code; long deviceId, createdAt, expiresAt; int ownerId; }

    private final List<Share> shares = new ArrayList<>();
    private final Map<String, ShareCode> shareCodes = new HashMap<>();
    private long nextShareId = 1;

    private boolean sharedWith(Device d, int userId) {
        for (Share sh : shares) if (sh.deviceId == d.id && sh.userId == userId && sh.accepted) return true;
        return false;
    }

    /** The owner and the accounts the device is shared with. */
    private List<Integer> viewers(Device d) {
        List<Integer> out = new ArrayList<>();
        out.add(d.ownerId);
        for (Share sh : shares) if (sh.deviceId == d.id && sh.accepted) out.add(sh.userId);
        return out;
    }

    private Device ownDevice(Call c, String key) throws ApiError {
        for (Device d : devices.values()) {
            if (String.valueOf(d.id).equals(key) || d.uuid.equals(key)) {
                if (d.ownerId != c.user.id) throw new ApiError(50723, "device is not yours");
                return d;
            }
        }
        throw new ApiError(50404, "device not found");
    }

    private Account accountById(int id) {
        for (Account a : accounts.values()) if (a.id == id) return a;
        return null;
    }

    private static String tail(Call c, String prefix) { return c.path.substring(prefix.length()); }

    private Share addShare(Device d, int userId, int type, boolean accepted) throws ApiError {
        if (d.ownerId == userId) throw new ApiError(50726, "can't share a device with its owner");
        for (Share sh : shares) {
            if (sh.deviceId == d.id && sh.userId == userId) {
                if (accepted && !sh.accepted) { sh.accepted = true; sh.type = type; }
                return sh;
            }
        }
        Share sh = new Share();
        sh.id = nextShareId++;
        sh.deviceId = d.id;
        sh.userId = userId;
        sh.type = type;
        sh.accepted = accepted;
        sh.at = System.currentTimeMillis() / 1000;
        shares.add(sh);
        return sh;
    }

    private void notifyShare(Device d, int userId) {
        Map<String, Object> data = Map.of("device_id", d.id, "uuid", d.uuid);
        emit(d.ownerId, "device_share", data);
        emit(userId, "device_share", data);
    }

    private void dropShare(Share sh) {
        shares.remove(sh);
        Device d = devices.get(sh.deviceId);
        if (d != null && sh.accepted) emit(sh.userId, "unbind", Map.of("device_id", d.id, "uuid", d.uuid));
    }

    /** GET /v2/share/code/{device}/{expires_in seconds}: a code "SC://uuid:..." another account can use. */
    private Object makeShareCode(Call c) throws ApiError {
        String[] parts = tail(c, "/v2/share/code/").split("/");
        Device d = ownDevice(c, parts[0]);
        long expiresIn = parts.length > 1 ? Long.parseLong(parts[1]) : 600;
        if (expiresIn <= 0) throw new ApiError(400, "expires_in must be positive");
        ShareCode sc = new ShareCode();
        sc.code = "SC://" + d.uuid + ":" + hex(6);
        sc.deviceId = d.id;
        sc.ownerId = c.user.id;
        sc.createdAt = System.currentTimeMillis() / 1000;
        sc.expiresAt = sc.createdAt + expiresIn;
        shareCodes.put(sc.code, sc);
        return Map.of("code", sc.code);
    }

    private ShareCode liveCode(Call c) throws ApiError {
        ShareCode sc = shareCodes.get(required(c, "code"));
        if (sc == null || devices.get(sc.deviceId) == null) throw new ApiError(50801, "share code not found");
        if (sc.expiresAt < System.currentTimeMillis() / 1000) throw new ApiError(50802, "share code expired");
        return sc;
    }

    private Object shareCodeInfo(Call c) throws ApiError {
        ShareCode sc = liveCode(c);
        Account owner = accountById(sc.ownerId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("created_at", sc.createdAt);
        m.put("expired_at", sc.expiresAt);
        m.put("device", List.of(devices.get(sc.deviceId).name));
        m.put("nickname", owner == null ? "" : owner.nickname);
        m.put("user_id", sc.ownerId);
        return m;
    }

    /** v1 /app/device-share/code/verify and v2 /v2/share/using-code: the caller takes the device. */
    private Object useShareCode(Call c) throws ApiError {
        ShareCode sc = liveCode(c);
        Device d = devices.get(sc.deviceId);
        addShare(d, c.user.id, 0, true);
        notifyShare(d, c.user.id);
        return Map.of("status", true, "device_id", d.id);
    }

    /** v1 /device/share {account, device_id}: shared at once. */
    private Object shareToAccount(Call c) throws ApiError {
        Device d = ownDevice(c, required(c, "device_id"));
        Account to = accounts.get(required(c, "account"));
        if (to == null) throw new ApiError(50725, "account not registered");
        addShare(d, to.id, 1, true);
        notifyShare(d, to.id);
        return Map.of("account", to.username);
    }

    private Map<String, Object> shareUser(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(a.username.contains("@") ? "email" : "phone", a.username);
        return m;
    }

    /** v1 /device/share_list {device_id}: the accounts that took the device. */
    private Object shareUsers(Call c) throws ApiError {
        if (c.str("device_id").isEmpty()) throw new ApiError(50721, "device_id is empty");
        Device d = ownDevice(c, c.str("device_id"));
        List<Object> out = new ArrayList<>();
        for (Share sh : shares) {
            Account a = accountById(sh.userId);
            if (sh.deviceId == d.id && sh.accepted && a != null) out.add(shareUser(a));
        }
        return out;
    }

    /** v1 /device/unshare {account, device_id}. */
    private Object unshareAccount(Call c) throws ApiError {
        Device d = ownDevice(c, required(c, "device_id"));
        Account a = accounts.get(required(c, "account"));
        List<Object> out = new ArrayList<>();
        for (Share sh : new ArrayList<>(shares)) {
            if (a != null && sh.deviceId == d.id && sh.userId == a.id) {
                dropShare(sh);
                out.add(Map.of("account", a.username));
            }
        }
        if (out.isEmpty()) throw new ApiError(50724, "device is not shared with this account");
        return out;
    }

    /** /v2/share/{device}: GET lists the shares, POST {username} invites an account. */
    private Object shares(Call c) throws ApiError {
        Device d = ownDevice(c, tail(c, "/v2/share/"));
        if ("GET".equals(c.method)) {
            List<Object> items = new ArrayList<>();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (Share sh : shares) {
                if (sh.deviceId != d.id) continue;
                Account a = accountById(sh.userId);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("share_id", sh.id);
                m.put("share_time", f.format(new Date(sh.at * 1000)));
                m.put("share_type", sh.type);
                m.put("nickname", a == null ? "" : a.nickname);
                m.put("user_id", sh.userId);
                m.put("accepted", sh.accepted);
                items.add(m);
            }
            return Map.of("items", items);
        }
        Account to = accounts.get(required(c, "username"));
        if (to == null) throw new ApiError(50725, "account not registered");
        Share sh = addShare(d, to.id, 1, false);
        if (!sh.accepted) emit(to.id, "device_share", Map.of("device_id", d.id, "uuid", d.uuid, "share_id", sh.id));
        return "";
    }

    /** /v2/share/{acceptance|rejection}/{share_id}: the invited account, or the owner for an application. */
    private Object answerShare(Call c, boolean accept) throws ApiError {
        String id = tail(c, accept ? "/v2/share/acceptance/" : "/v2/share/rejection/");
        for (Share sh : new ArrayList<>(shares)) {
            if (!String.valueOf(sh.id).equals(id) || sh.accepted) continue;
            Device d = devices.get(sh.deviceId);
            int answerer = sh.type == 2 ? d.ownerId : sh.userId;
            if (answerer != c.user.id) throw new ApiError(50727, "not yours to answer");
            if (accept) {
                sh.accepted = true;
                notifyShare(d, sh.userId);
            } else {
                shares.remove(sh);
            }
            return "";
        }
        throw new ApiError(50728, "no pending share " + id);
    }

    /** DELETE /v2/share/quit/{device}: the caller gives a shared device back. */
    private Object quitShare(Call c) throws ApiError {
        String key = tail(c, "/v2/share/quit/");
        for (Share sh : new ArrayList<>(shares)) {
            Device d = devices.get(sh.deviceId);
            if (sh.userId == c.user.id && d != null && (String.valueOf(d.id).equals(key) || d.uuid.equals(key))) {
                shares.remove(sh);
                emit(d.ownerId, "device_share", Map.of("device_id", d.id, "uuid", d.uuid));
                return "";
            }
        }
        throw new ApiError(50724, "device is not shared with you");
    }

    /** POST /v2/share/cancel/{device} {share_id, share_type}: the owner takes a share back. */
    private Object cancelShare(Call c) throws ApiError {
        Device d = ownDevice(c, tail(c, "/v2/share/cancel/"));
        long id = c.num("share_id", -1);
        for (Share sh : new ArrayList<>(shares)) {
            if (sh.deviceId == d.id && sh.id == id) {
                dropShare(sh);
                return "";
            }
        }
        throw new ApiError(50728, "no share " + id);
    }

    /** POST /v2/share/application/{device}: the caller asks the owner for the device. */
    private Object applyForShare(Call c) throws ApiError {
        String key = tail(c, "/v2/share/application/");
        for (Device d : devices.values()) {
            if (String.valueOf(d.id).equals(key) || d.uuid.equals(key)) {
                Share sh = addShare(d, c.user.id, 2, false);
                emit(d.ownerId, "device_share", Map.of("device_id", d.id, "uuid", d.uuid, "share_id", sh.id));
                return "";
            }
        }
        throw new ApiError(50404, "device not found");
    }

    // ---- cloud storage ----
    static final String BUCKET = "cloud-media";
    static final long STORAGE_KEY_SECONDS = 3600;
    static final class StorageKey { String prefix; long expiresAt; boolean write; }

    private final Map<String, byte[]> objects = new HashMap<>();          // object key -> bytes
    private final Map<String, String> providers = new HashMap<>();        // root path -> oss_type
    private final Map<String, String> recordTags = new HashMap<>();       // root path -> event tag
    private final Map<String, StorageKey> storageKeys = new HashMap<>();  // security token -> key

    /** Ends every storage key handed out so far, as their expiry would. */
    public synchronized void expireStorageKeys() { for (StorageKey k : storageKeys.values()) k.expiresAt = 0; }

    private Device viewable(Call c, String key) throws ApiError {
        for (Device d : devices.values()) {
            if (String.valueOf(d.id).equals(key) || d.uuid.equals(key)) {
                if (d.ownerId != c.user.id && !sharedWith(d, c.user.id)) throw new ApiError(50723, "device is not yours");
                return d;
            }
        }
        throw new ApiError(50404, "device not found");
    }

    /**
     * /device/record_info {device_id, start_timestamp, end_timestamp (s)}: the device's cloud
     * recordings in that range, one per ossid, spanning the 5-second files it uploaded; those
     * uploaded with an event tag under "event", the others under "normal".
     */
    private Object recordInfo(Call c) throws ApiError {
        Device d = viewable(c, required(c, "device_id"));
        long from = c.num("start_timestamp", 0) * 1000, to = c.num("end_timestamp", Long.MAX_VALUE / 1000) * 1000;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, long[]> spans = recordSpans(d, from, to);
        List<Object> normal = new ArrayList<>(), event = new ArrayList<>();
        for (Map.Entry<String, long[]> e : spans.entrySet()) {
            String tag = recordTags.getOrDefault(e.getKey(), "");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("device_id", d.id);
            m.put("uuid", d.uuid);
            m.put("ossid", e.getKey().substring(d.uuid.length() + 1));
            m.put("start_time", f.format(new Date(e.getValue()[0])));
            m.put("end_time", f.format(new Date(e.getValue()[1])));
            m.put("tag", tag);
            (tag.isEmpty() ? normal : event).add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("normal", normal);
        m.put("event", event);
        return m;
    }

    /** The device's recordings between from and to (ms): root -> {first file, last file + 5 s}. */
    private Map<String, long[]> recordSpans(Device d, long from, long to) {
        SimpleDateFormat path = new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss");
        Map<String, long[]> spans = new java.util.TreeMap<>();
        for (String key : objects.keySet()) {
            int cut = key.indexOf('/', d.uuid.length() + 1);
            if (!key.startsWith(d.uuid + "/") || !key.endsWith(".data") || cut < 0) continue;
            long t;
            try { t = path.parse(key.substring(cut + 1, key.length() - 5)).getTime(); } catch (java.text.ParseException e) { continue; }
            if (t < from || t > to) continue;
            long[] span = spans.computeIfAbsent(key.substring(0, cut), k -> new long[]{Long.MAX_VALUE, 0});
            span[0] = Math.min(span[0], t);
            span[1] = Math.max(span[1], t + 5000);
        }
        return spans;
    }

    /** /app/learning-assistance/video {device_id, start_ts, end_ts (s)}: the lamp's recorded study sessions. */
    private Object learningVideos(Call c) throws ApiError {
        Device d = viewable(c, required(c, "device_id"));
        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, long[]> e : recordSpans(d, c.num("start_ts", 0) * 1000, c.num("end_ts", Long.MAX_VALUE / 1000) * 1000).entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uuid", d.uuid);
            m.put("ossid", e.getKey().substring(d.uuid.length() + 1));
            m.put("start_ts", e.getValue()[0] / 1000);
            m.put("end_ts", e.getValue()[1] / 1000);
            m.put("tag_msg", recordTags.getOrDefault(e.getKey(), ""));
            items.add(m);
        }
        return items;
    }

    /** /app/oss/token {device_id, ossid}: temporary keys that read the device's recordings. */
    private Object ossToken(Call c) throws ApiError {
        Device d = viewable(c, required(c, "device_id"));
        String root = d.uuid + "/" + required(c, "ossid");
        StorageKey k = new StorageKey();
        k.prefix = root + "/";
        k.expiresAt = System.currentTimeMillis() / 1000 + STORAGE_KEY_SECONDS;
        String token = hex(24);
        storageKeys.put(token, k);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("endPoint", url());
        m.put("AccessKeyId", "STS." + hex(8));
        m.put("AccessKeySecret", hex(16));
        m.put("SecurityToken", token);
        m.put("Expiration", iso.format(new Date(k.expiresAt * 1000)));
        m.put("expiration_int", k.expiresAt);
        m.put("bucket", BUCKET);
        m.put("rootPath", root);
        m.put("regionId", "local");
        m.put("oss_type", providers.getOrDefault(root, "aliyun"));
        return m;
    }

    /**
     * The camera side uploads a recording: {uuid, ossid, path ("yyyy/MM/dd/HH/mm-ss.data"),
     * data (base64), provider (aliyun | ctyun | tencent, kept for the device's storage), tag (the
     * event that started the recording, if any)}.
     */
    private Object cloudUpload(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null) throw new ApiError(50404, "device not found");
        String root = d.uuid + "/" + required(c, "ossid");
        byte[] data;
        try { data = Base64.getDecoder().decode(required(c, "data")); } catch (IllegalArgumentException e) { throw new ApiError(400, "data is not base64"); }
        objects.put(root + "/" + required(c, "path"), data);
        if (!c.str("provider").isEmpty()) providers.put(root, c.str("provider"));
        if (!c.str("tag").isEmpty()) recordTags.put(root, c.str("tag"));
        return Map.of("size", data.length);
    }

    private final byte[] signingSecret = new byte[32];
    { random.nextBytes(signingSecret); }

    /** The signature of a link that reads one stored object until expires (s). */
    private String signature(String key, long expires) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(signingSecret, "HmacSHA256"));
            StringBuilder out = new StringBuilder();
            for (byte b : mac.doFinal((key + "\n" + expires).getBytes(StandardCharsets.UTF_8))) out.append(String.format("%02x", b));
            return out.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A picture's link that a plain GET reads, as signed storage links are: an object of the
     * bucket on this host gets Expires and Signature; any other link stays as it is.
     */
    private String signedUrl(String link) {
        String prefix = url() + "/" + BUCKET + "/";
        if (!link.startsWith(prefix)) return link;
        String key = URLDecoder.decode(link.substring(prefix.length()), StandardCharsets.UTF_8);
        long expires = System.currentTimeMillis() / 1000 + STORAGE_KEY_SECONDS;
        return link + "?Expires=" + expires + "&Signature=" + signature(key, expires);
    }

    /** The read key a signed link stands for, or null when its signature does not match. */
    private StorageKey signedKey(String key, Map<String, String> query) {
        long expires;
        try { expires = Long.parseLong(query.getOrDefault("Expires", "")); } catch (NumberFormatException e) { return null; }
        if (!signature(key, expires).equals(query.get("Signature"))) return null;
        StorageKey k = new StorageKey();
        k.prefix = key;
        k.expiresAt = expires;
        return k;
    }

    /** GET /cloud-media/{key} (PUT with a writing key), path style, by Aliyun OSS, S3 or COS clients with a security token. */
    private void storage(HttpExchange ex) throws IOException {
        String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(BUCKET.length() + 2), StandardCharsets.UTF_8);
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        if (token == null) token = ex.getRequestHeaders().getFirst("x-amz-security-token");
        if (token == null) token = ex.getRequestHeaders().getFirst("x-cos-security-token");
        int status;
        String code = null;
        byte[] body = new byte[0];
        byte[] upload = ex.getRequestMethod().equals("PUT") ? ex.getRequestBody().readAllBytes() : null;
        synchronized (this) {
            StorageKey k = token == null ? signedKey(key, query(ex)) : storageKeys.get(token);
            if (k == null) { status = 403; code = "InvalidAccessKeyId"; }
            else if (k.expiresAt < System.currentTimeMillis() / 1000) { status = 403; code = "SecurityTokenExpired"; }
            else if (!key.startsWith(k.prefix)) { status = 403; code = "AccessDenied"; }
            else if (upload != null && k.write) { status = 200; objects.put(key, upload); body = upload; }
            else if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) { status = 405; code = "MethodNotAllowed"; }
            else if (!objects.containsKey(key)) { status = 404; code = "NoSuchKey"; }
            else { status = 200; body = objects.get(key); }
        }
        String requestId = hex(8);
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        ex.getResponseHeaders().set("x-amz-request-id", requestId);
        if (status == 200) {
            try {
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02x", b));
                ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            } catch (java.security.NoSuchAlgorithmException ignored) { }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
                    + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/xml");
        }
        System.out.println(ex.getRequestMethod() + " /" + BUCKET + "/" + key + " -> " + status);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (upload != null && status == 200) body = new byte[0]; // a stored upload answers with its ETag only
        ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { if (!head) os.write(body); }
    }

    // ---- car: fixes reported by the device, trips, position, fences and fence alarms ----
    static final long TRIP_GAP_SECONDS = 300;
    static final class Fix { double lat, lng, speed, direction; long ts; }
    static final class Trip { long id, deviceId; final List<Fix> fixes = new ArrayList<>(); }
    static final class Fence { long id, deviceId; String center; int radius, on; }

    private final List<Trip> trips = new ArrayList<>();
    private final Map<Long, Fence> fences = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> notifyConfigs = new HashMap<>(); // device id -> config
    private long nextTripId = 1, nextFenceId = 1;

    private Trip lastTrip(Device d) {
        for (int i = trips.size() - 1; i >= 0; i--) if (trips.get(i).deviceId == d.id) return trips.get(i);
        return null;
    }

    /**
     * The car reports a fix: {uuid, lat, lng, speed (m/s), direction, ts (s)}. A fix more than
     * TRIP_GAP_SECONDS after the last one starts a new trip.
     */
    private Object deviceGps(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null) throw new ApiError(50404, "device not found");
        Fix f = new Fix();
        f.lat = Double.parseDouble(required(c, "lat"));
        f.lng = Double.parseDouble(required(c, "lng"));
        f.speed = Double.parseDouble(c.str("speed").isEmpty() ? "0" : c.str("speed"));
        f.direction = Double.parseDouble(c.str("direction").isEmpty() ? "0" : c.str("direction"));
        f.ts = c.num("ts", System.currentTimeMillis() / 1000);
        Trip t = lastTrip(d);
        if (t == null || f.ts - t.fixes.get(t.fixes.size() - 1).ts > TRIP_GAP_SECONDS) {
            t = new Trip();
            t.id = nextTripId++;
            t.deviceId = d.id;
            trips.add(t);
        }
        t.fixes.add(f);
        return Map.of("car_route_id", t.id);
    }

    private Device carDevice(Call c) throws ApiError {
        return viewable(c, required(c, "uuid"));
    }

    private Object currentPosition(Call c) throws ApiError {
        Trip t = lastTrip(carDevice(c));
        if (t == null) throw new ApiError(50404, "the car has reported no position");
        Fix f = t.fixes.get(t.fixes.size() - 1);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("latitude", f.lat);
        m.put("longitude", f.lng);
        m.put("direction", f.direction);
        m.put("speed", f.speed);
        m.put("gps_signal", System.currentTimeMillis() / 1000 - f.ts > TRIP_GAP_SECONDS ? "weak" : "strong");
        return m;
    }

    static double meters(Fix a, Fix b) {
        double r = 6371000, dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    /** A trip: start and end as local date-times, durations in seconds, distance in km, speeds in m/s. */
    private Map<String, Object> tripJson(Device d, Trip t, boolean gps) {
        Fix first = t.fixes.get(0), last = t.fixes.get(t.fixes.size() - 1);
        double distance = 0, max = 0;
        for (int i = 0; i < t.fixes.size(); i++) {
            max = Math.max(max, t.fixes.get(i).speed);
            if (i > 0) distance += meters(t.fixes.get(i - 1), t.fixes.get(i));
        }
        long seconds = last.ts - first.ts;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("uuid", d.uuid);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // as every car screen reads these
        m.put("start_time_unix", time.format(new Date(first.ts * 1000)));
        m.put("end_time_unix", time.format(new Date(last.ts * 1000)));
        m.put("start_addr", String.format("%.5f,%.5f", first.lat, first.lng));
        m.put("end_addr", String.format("%.5f,%.5f", last.lat, last.lng));
        m.put("total_time", seconds);
        m.put("max_speed", max);
        m.put("aver_speed", seconds > 0 ? distance / seconds : 0);
        m.put("distance", distance / 1000);
        m.put("image_path", "");
        if (gps) {
            List<Object> set = new ArrayList<>();
            for (Fix f : t.fixes) set.add(Map.of("latitude", f.lat, "longitude", f.lng, "speed", f.speed, "direction", f.direction));
            m.put("gps_set", set);
        }
        return m;
    }

    /** {uuid, page, limit}: the car's trips, newest first. */
    private Object driveRecords(Call c) throws ApiError {
        Device d = carDevice(c);
        int page = (int) Math.max(1, c.num("page", 1)), limit = (int) Math.max(1, c.num("limit", 10));
        List<Object> all = new ArrayList<>();
        for (int i = trips.size() - 1; i >= 0; i--) if (trips.get(i).deviceId == d.id) all.add(tripJson(d, trips.get(i), false));
        int from = Math.min(all.size(), (page - 1) * limit);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", all.size());
        m.put("items", new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))));
        return m;
    }

    /** {uuid, car_route_id, need_gps}: one trip, with its track when need_gps is 1. */
    private Object driveRecordDetail(Call c) throws ApiError {
        Device d = carDevice(c);
        long id = c.num("car_route_id", -1);
        for (Trip t : trips) if (t.id == id && t.deviceId == d.id) return tripJson(d, t, "1".equals(c.str("need_gps")));
        throw new ApiError(50404, "no such trip");
    }

    private Map<String, Object> fenceJson(Fence f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", f.id);
        m.put("center", f.center);
        m.put("radius", f.radius);
        m.put("switch", f.on);
        return m;
    }

    private Object fenceList(Call c) throws ApiError {
        Device d = carDevice(c);
        List<Object> items = new ArrayList<>();
        for (Fence f : fences.values()) if (f.deviceId == d.id) items.add(fenceJson(f));
        return Map.of("items", items);
    }

    /** {uuid, center "lng,lat", radius (m), switch 0|1, id (to change one)}. */
    private Object saveFence(Call c) throws ApiError {
        Device d = carDevice(c);
        String center = required(c, "center");
        if (center.split(",").length != 2) throw new ApiError(400, "center is \"lng,lat\"");
        long radius = c.num("radius", 0);
        if (radius <= 0) throw new ApiError(400, "radius must be positive");
        Fence f = c.str("id").isEmpty() ? null : fences.get(c.num("id", -1));
        if (f != null && f.deviceId != d.id) throw new ApiError(50404, "no such fence");
        if (f == null) {
            f = new Fence();
            f.id = nextFenceId++;
            f.deviceId = d.id;
            fences.put(f.id, f);
        }
        f.center = center;
        f.radius = (int) radius;
        f.on = (int) c.num("switch", 0);
        return fenceJson(f);
    }

    private Map<String, Object> notifyConfigOf(long deviceId) {
        return notifyConfigs.computeIfAbsent(deviceId, id -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("is_push", 1);
            m.put("push_interval", 0);
            m.put("push_params", new ArrayList<>());
            return m;
        });
    }

    /** /personal/index {device_id}: the device's push settings. */
    private Object notifyConfig(Call c) throws ApiError {
        Device d = viewable(c, required(c, "device_id"));
        return notifyConfigOf(d.id);
    }

    /** /personal/new_edit {device_id, is_push, push_interval, push_params}. */
    private Object changeNotify(Call c) throws ApiError {
        Device d = viewable(c, required(c, "device_id"));
        Map<String, Object> m = notifyConfigOf(d.id);
        if (!c.str("is_push").isEmpty()) m.put("is_push", c.num("is_push", 1));
        if (!c.str("push_interval").isEmpty()) m.put("push_interval", c.num("push_interval", 0));
        if (c.body.get("push_params") instanceof List) m.put("push_params", new ArrayList<>((List<?>) c.body.get("push_params")));
        if (c.body.get("undisturbed") instanceof Map) m.put("undisturbed", c.body.get("undisturbed"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("push_params", m.get("push_params"));
        out.put("tag", "");
        out.put("status", c.num("is_push", 1) == 1);
        return out;
    }

    // ---- developer tools: exception reports, app-log upload keys; the v2 account calls ----
    private final List<Map<String, Object>> exceptionReports = new ArrayList<>();

    /** The reports received so far, oldest first. */
    public synchronized List<Map<String, Object>> exceptionReports() { return new ArrayList<>(exceptionReports); }

    /** /open/exception_report {title, detail, level, source, ...} or an event's fields: kept in arrival order. */
    private Object exceptionReport(Call c) {
        Map<String, Object> report = new LinkedHashMap<>(c.body);
        report.remove("token");
        exceptionReports.add(report);
        System.out.println("[exception] " + report.getOrDefault("level", "EVENT") + " " + report.getOrDefault("title", report.get("event")));
        return Map.of("id", exceptionReports.size());
    }

    /** The keys of the stored objects under this prefix (app logs, recordings), sorted. */
    public synchronized List<String> objectKeys(String prefix) {
        List<String> keys = new ArrayList<>();
        for (String key : objects.keySet()) if (key.startsWith(prefix)) keys.add(key);
        keys.sort(null);
        return keys;
    }

    /**
     * Device logs reported from the tool box: a form post whose part "file" is named
     * {uuid}_app_get.log; the answer is {"success":1} (0 when no such part came), not the envelope.
     */
    static final String DEVICE_LOG_UPLOAD = "/device_log_upload.php";
    private final Map<String, String> deviceLogs = new HashMap<>();                 // uuid -> log

    public synchronized String deviceLog(String uuid) { return deviceLogs.get(uuid); }

    private void deviceLogUpload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int success = 0;
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            for (String part : body.split("--" + Pattern.quote(type.substring(b + 9)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"file\"; filename=\"(.+)_app_get\\.log\"").matcher(part);
                if (split < 0 || !name.find() || name.start() > split) continue;
                String log = part.substring(split + 4);
                synchronized (this) { deviceLogs.put(name.group(1), log.endsWith("\r\n") ? log.substring(0, log.length() - 2) : log); }
                success = 1;
            }
        }
        System.out.println("POST " + DEVICE_LOG_UPLOAD + " -> 200 success " + success);
        byte[] out = ("{\"success\":" + success + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Temporary keys that write the user's app logs under app-log/{user_id}/ in the bucket. */
    private Object appLogToken(Call c) {
        StorageKey k = new StorageKey();
        String root = "app-log/" + c.user.id;
        k.prefix = root + "/";
        k.expiresAt = System.currentTimeMillis() / 1000 + STORAGE_KEY_SECONDS;
        k.write = true;
        String token = hex(24);
        storageKeys.put(token, k);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("endPoint", url());
        m.put("AccessKeyId", "STS." + hex(8));
        m.put("AccessKeySecret", hex(16));
        m.put("SecurityToken", token);
        m.put("Expiration_int", k.expiresAt);
        m.put("bucket", BUCKET);
        m.put("rootPath", root);
        return m;
    }

    private Object v2SendCode(Call c) throws ApiError {
        Map<?, ?> sent = (Map<?, ?>) sendCode(c);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("expires_in", 600);
        m.put("robot_check", false);
        m.put("account_exist", sent.get("exist"));
        return m;
    }

    private Object v2Login(Call c) throws ApiError {
        Map<?, ?> in = (Map<?, ?>) login(c);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", in.get("user_id"));
        m.put("expires_in", 30L * 24 * 3600);
        m.put("access_token", in.get("access_token"));
        return m;
    }

    private Object v2ChangePassword(Call c) throws ApiError {
        if (!c.user.pwd.equals(c.str("old_pwd"))) throw new ApiError(10003, "wrong password");
        c.user.pwd = required(c, "new_pwd");
        return new LinkedHashMap<>();
    }

    /** GET: the signed-in user; DELETE: the account goes, with its sign-ins and its devices. */
    private Object v2User(Call c) {
        if ("DELETE".equals(c.method)) {
            accounts.remove(c.user.username);
            tokens.values().removeIf(a -> a == c.user);
            devices.values().removeIf(d -> d.ownerId == c.user.id);
            return new LinkedHashMap<>();
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", c.user.id);
        m.put("nickname", c.user.nickname);
        return m;
    }

    // ---- home screen: device list extras, time zones, firmware, notices ----
    /** Time zones a device can be set to: offset, name. */
    private static final String[][] TIME_ZONES = {
            {"-08:00", "America/Los_Angeles"}, {"-05:00", "America/New_York"}, {"+00:00", "Europe/London"},
            {"+01:00", "Europe/Berlin"}, {"+08:00", "Asia/Shanghai"}, {"+09:00", "Asia/Tokyo"}};

    private final Map<Long, String[]> deviceZones = new HashMap<>();        // device id -> {time, zone}
    private final Map<Long, String> firmware = new HashMap<>();             // device id -> installed version
    private final Map<String, String[]> firmwareCatalog = new HashMap<>();  // device type -> {version_no, version_code, content}
    private final Map<String, int[]> batteries = new HashMap<>();           // uuid -> {qoe, charging}
    private final Map<String, Integer> workOrderReplies = new HashMap<>();  // uuid -> unread replies
    private final Map<Long, String> devicePasswords = new HashMap<>();      // device id -> view password
    private final Map<Long, String> desKeys = new HashMap<>();              // device id -> key of its recordings' frames
    private final Map<String, String[]> p2pCredentials = new HashMap<>();   // uuid -> {p2p id, view password} the device reported
    private final Set<Long> simAuthClosed = new HashSet<>();
    private String urgencyNotice = "";
    private Map<String, Object> popUp;                                       // offered to the device list, if any
    private long appVersion;

    // ---- AI guard, smart speakers and the laboratory ----
    /** A device's guard schedule: switch, check interval (hours), daily hours (HH:mm). */
    static final class Guard { int on, interval = 1; String start = "08:00", end = "20:00"; }
    private static final int GUARD_MAX_INTERVAL = 12;
    /** The trial features the server offers a device: value, label, description. */
    private static final String[][] LAB_FEATURES = {
            {"night-color", "Colour night vision", "Colour at night"},
            {"smart-zoom", "Smart zoom", "Follows people"},
            {"low-bitrate", "Data saver", "Lower bit rate"}};

    private final Map<Long, Guard> guards = new HashMap<>();                   // device id -> guard schedule
    private final Map<Long, Map<String, String>> speakers = new HashMap<>();   // device id -> speaker name -> its page
    private final Map<Long, Set<String>> labJoined = new HashMap<>();          // device id -> trial features joined

    private void guardLabRoutes() {
        authed.put("/app/guard/display", this::guardDisplay);
        authed.put("/app/guard/info", c -> guardJson(guards.computeIfAbsent(ownDevice(c).id, k -> new Guard())));
        authed.put("/app/guard/set", this::setGuard);
        authed.put("/app/device/smart-speakers", this::smartSpeakers);
        open.put("/stand-in/device/smart-speaker", this::linkSpeaker);
        authed.put("/app/laboratory", this::laboratory);
        authed.put("/app/laboratory/status", c -> labStatus(ownDevice(c)));
        authed.put("/app/laboratory/join", c -> joinLab(c, true));
        authed.put("/app/laboratory/quit", c -> joinLab(c, false));
    }

    /** The guard looks at the camera every few hours, so it shows for the owner's mains-powered devices only. */
    private Object guardDisplay(Call c) throws ApiError {
        Device d = viewable(c, required(c, "uuid"));
        boolean battery = d.type.contains("lp") || !power(d).isEmpty();
        return Map.of("display", d.ownerId == c.user.id && !battery);
    }

    private static Map<String, Object> guardJson(Guard g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("switch", g.on);
        m.put("interval", g.interval);
        m.put("max_interval", GUARD_MAX_INTERVAL);
        m.put("start", g.start);
        m.put("end", g.end);
        return m;
    }

    /** {switch, uuid, interval, start, end}: hours as H:mm or HH:mm, kept as HH:mm; empty ones keep the stored hours. */
    private Object setGuard(Call c) throws ApiError {
        Guard g = guards.computeIfAbsent(ownDevice(c).id, k -> new Guard());
        int interval = (int) c.num("interval", g.interval);
        if (interval < 1 || interval > GUARD_MAX_INTERVAL) throw new ApiError(400, "interval out of range");
        String start = c.str("start").isEmpty() || "null".equals(c.str("start")) ? g.start : hhmm(c.str("start"));
        String end = c.str("end").isEmpty() || "null".equals(c.str("end")) ? g.end : hhmm(c.str("end"));
        g.on = c.num("switch", 0) == 1 ? 1 : 0;
        g.interval = interval;
        g.start = start;
        g.end = end;
        return new LinkedHashMap<>();
    }

    private static String hhmm(String time) throws ApiError {
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(time);
        if (!m.matches() || Integer.parseInt(m.group(1)) > 23 || Integer.parseInt(m.group(2)) > 59) throw new ApiError(400, "bad time " + time);
        return String.format("%02d:%s", Integer.parseInt(m.group(1)), m.group(2));
    }

    /** {device_id}: the smart speakers the device is linked to, each with its page. */
    private Object smartSpeakers(Call c) throws ApiError {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> s : speakers.getOrDefault(ownDevice(c).id, Map.of()).entrySet()) {
            out.add(Map.of("name", s.getKey(), "url", s.getValue()));
        }
        return out;
    }

    /** Stands in for the owner linking the device in a smart speaker's app: {uuid, name}. */
    private Object linkSpeaker(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null) throw new ApiError(50404, "device not found");
        String name = required(c, "name");
        speakers.computeIfAbsent(d.id, k -> new LinkedHashMap<>())
                .put(name, url() + "/webview/smart-speaker/" + name.toLowerCase().replaceAll("[^a-z0-9]+", "-") + "?uuid=" + d.uuid);
        return "";
    }

    /** {uuid}: the trial features, each with whether the device has joined it. */
    private Object laboratory(Call c) throws ApiError {
        Map<String, Object> status = labStatus(ownDevice(c));
        List<Object> features = new ArrayList<>();
        for (String[] f : LAB_FEATURES) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("value", f[0]);
            m.put("label", f[1]);
            m.put("description", f[2]);
            m.put("status", status.get(f[0]));
            features.add(m);
        }
        return Map.of("features", features);
    }

    private Map<String, Object> labStatus(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String[] f : LAB_FEATURES) m.put(f[0], labJoined.getOrDefault(d.id, Set.of()).contains(f[0]));
        return m;
    }

    /** {uuid, feature}: the device joins or quits a trial feature. */
    private Object joinLab(Call c, boolean join) throws ApiError {
        Device d = ownDevice(c);
        String feature = required(c, "feature");
        if (Arrays.stream(LAB_FEATURES).noneMatch(f -> f[0].equals(feature))) throw new ApiError(400, "no trial feature " + feature);
        Set<String> joined = labJoined.computeIfAbsent(d.id, k -> new HashSet<>());
        if (join) joined.add(feature); else joined.remove(feature);
        return new LinkedHashMap<>();
    }

    private void deviceListRoutes() {
        authed.put("/device/timezone_list", this::timeZoneList);
        authed.put("/device/set_timezone", this::setTimeZone);
        authed.put("/version/version_list", this::firmwareVersion);
        authed.put("/version/version_update", this::firmwareUpdate);
        open.put("/stand-in/firmware", this::publishFirmware);
        authed.put("/app/v1/device/work-order", c -> perDevice(c, this::workOrder));
        authed.put("/app/work_order/count/unread", this::unreadWorkOrders);
        open.put("/stand-in/work-order/reply", this::workOrderReply);
        authed.put("/app/v1/device/battery", this::batteryLevels);
        open.put("/stand-in/device/battery", this::reportBattery);
        authed.put("/app/device/can_bind_thirdparty_push", this::thirdPartyPush);
        authed.put("/app/user/urgency/notice", c -> Map.of("urgency_notice", urgencyNotice));
        open.put("/stand-in/urgency-notice", c -> { urgencyNotice = c.str("text"); return ""; });
        authed.put("/app/system/pop-ups", this::popUps);
        open.put("/stand-in/pop-up", this::setPopUp);
        authed.put("/app/user/get_config", c -> globalConfig());
        authed.put("/device/getpassword", this::devicePassword);
        open.put("/stand-in/device/p2p", this::deviceP2p);
        authed.put("/app/iccid/auth_close_tips", c -> { simAuthClosed.add(ownDevice(c).id); return new LinkedHashMap<>(); });
        authed.put("/version/app_info", c -> Map.of("version_no", appVersion));
        open.put("/stand-in/app-version", c -> { appVersion = c.num("version_no", 0); return ""; });
        open.put("/app/privacy/detail/url", c -> url() + "/webview/privacy?language=" + c.str("language"));
        open.put("/app/protocol/detail/url", c -> url() + "/webview/agreement?language=" + c.str("language"));
    }

    // ---- alarm tones: the server's tones, each file made on request as a WAV in the codec asked for ----
    private final Map<String, String[]> alarmTones = new LinkedHashMap<>(); // id -> name, description, notes in Hz (0 rest)
    {
        alarmTones.put("1", new String[]{"Beep", "Four short beeps", "1000,0,1000,0,1000,0,1000,0"});
        alarmTones.put("2", new String[]{"Siren", "Rising and falling", "600,800,1000,1200,1000,800"});
        alarmTones.put("3", new String[]{"Chime", "Two notes", "880,880,660,660"});
    }

    /**
     * The tones with a url for each file format and codec the request names that a WAV holds (wav;
     * g711, pcm), at the volume asked for; tones that none fits are left out.
     */
    private Object alarmToneList(Call c) {
        int volume = (int) Math.max(1, Math.min(4, c.num("volume_level", 1)));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String[]> t : alarmTones.entrySet()) {
            List<String> urls = new ArrayList<>();
            for (String format : c.str("file_format").split(";")) {
                for (String codec : c.str("audio_format").split(";")) {
                    if (!format.equals("wav") || !codec.equals("g711") && !codec.equals("pcm")) continue;
                    String key = "bell/alarm/" + t.getKey() + "-" + codec + "-" + volume + ".wav";
                    objects.computeIfAbsent(key, k -> toneWav(t.getValue()[2], codec.equals("g711"), volume));
                    urls.add(signedUrl(url() + "/" + BUCKET + "/" + key));
                }
            }
            if (urls.isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", t.getKey());
            m.put("name", t.getValue()[0]);
            m.put("description", t.getValue()[1]);
            m.put("urls", urls);
            m.put("is_personal", false);
            out.add(m);
        }
        return out;
    }

    /** A mono 8 kHz WAV of the notes, a quarter second each: 16-bit PCM, or G.711 A-law. */
    private static byte[] toneWav(String notes, boolean aLaw, int volume) {
        String[] hz = notes.split(",");
        int n = hz.length * 2000, bytes = aLaw ? 1 : 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n * bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * bytes).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) (aLaw ? 6 : 1)).putShort((short) 1).putInt(8000).putInt(8000 * bytes)
                .putShort((short) bytes).putShort((short) (bytes * 8)).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * bytes);
        for (int i = 0; i < n; i++) {
            int sample = (int) (volume * 8000 * Math.sin(2 * Math.PI * Integer.parseInt(hz[i / 2000]) * i / 8000.0));
            if (aLaw) b.put(aLaw(sample)); else b.putShort((short) sample);
        }
        return b.array();
    }

    /** G.711 A-law of a 16-bit sample. */
    private static byte aLaw(int sample) {
        int v = sample >> 3, mask = 0xD5, seg = 0;
        if (v < 0) { mask = 0x55; v = -v - 1; }
        while (seg < 8 && v > (0x20 << seg) - 1) seg++;
        if (seg == 8) return (byte) (0x7F ^ mask);
        return (byte) (((seg << 4) | ((seg < 2 ? v >> 1 : v >> seg) & 0xF)) ^ mask);
    }

    /**
     * What the device list reads beyond the basics: the installed firmware and whether a newer one
     * is published, the time zone, the device's latest picture, whether a lock password is stored,
     * and the services bought for it.
     */
    private void deviceExtras(Device d, Map<String, Object> m) {
        m.put("current_version", firmware.getOrDefault(d.id, ""));
        String[] latest = firmwareCatalog.get(d.type);
        m.put("is_upgrade", latest != null && !latest[0].equals(firmware.get(d.id)) ? 1 : 0);
        String[] zone = deviceZones.get(d.id);
        m.put("timezone", zone == null ? "" : zone[1]);
        for (int i = messages.size() - 1; i >= 0; i--) {
            String[] images = messageImages.get(messages.get(i).id);
            if (messages.get(i).uuid.equals(d.uuid) && images != null) {
                m.put("image_path", signedUrl(images[1]));
                break;
            }
        }
        m.put("has_doorlock_pwd", lockPasswords.containsKey(d.uuid));
        Map<String, Object> services = serviceStatus(d);
        m.put("server_data", services.get("storage"));
        m.put("ai_server_data", services.get("ai"));
        m.put("car_server_data", services.get("car"));
    }

    /**
     * The device reports the P2P id and view password it registered with the P2P service, its
     * features and its power source: {uuid, p2p_id, password[, abilities][, power]}.
     */
    private Object deviceP2p(Call c) throws ApiError {
        p2pCredentials.put(required(c, "uuid"), new String[]{required(c, "p2p_id"), required(c, "password"), c.str("abilities"), c.str("power")});
        return "";
    }

    // ---- lock-bell users and a passive bell's cloud clip ----
    private final Map<String, Map<Long, String[]>> lockUsers = new HashMap<>(); // lock uuid -> user id -> {username, user_type}

    private void lockClipRoutes() {
        authed.put("/app/lockbell/users", this::lockBellUsers);
        authed.put("/app/lockbell/user/update", this::updateLockBellUser);
        open.put("/stand-in/lockbell/user", this::reportLockBellUser);
        authed.put("/app/user/query/video/event", this::videoEvent);
    }

    /** The lock reports one of its users: {uuid, user_id, user_type, username}; a name given in the app is kept. */
    private Object reportLockBellUser(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null) throw new ApiError(50404, "device not found");
        String type = required(c, "user_type");
        lockUsers.computeIfAbsent(d.uuid, k -> new java.util.TreeMap<>())
                .computeIfAbsent(Long.parseLong(required(c, "user_id")), k -> new String[]{c.str("username"), ""})[1] = type;
        return "";
    }

    private Object lockBellUsers(Call c) throws ApiError {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Long, String[]> e : lockUsers.getOrDefault(ownDevice(c).uuid, Map.of()).entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", e.getKey());
            m.put("username", e.getValue()[0]);
            m.put("user_type", e.getValue()[1]);
            out.add(m);
        }
        return out;
    }

    private Object updateLockBellUser(Call c) throws ApiError {
        String[] user = lockUsers.getOrDefault(ownDevice(c).uuid, Map.of()).get(c.num("user_id", -1));
        if (user == null) throw new ApiError(50404, "no such user on this lock");
        user[0] = required(c, "username");
        return new LinkedHashMap<>();
    }

    /** {device_id, start_timestamp (s)}: the cloud recording holding that moment, its times in epoch seconds. */
    private Object videoEvent(Call c) throws ApiError {
        Device d = ownDevice(c);
        long at = c.num("start_timestamp", -1) * 1000;
        for (Map.Entry<String, long[]> e : recordSpans(d, 0, Long.MAX_VALUE).entrySet()) {
            if (e.getValue()[0] - 5000 > at || at > e.getValue()[1]) continue; // a recording may start up to one file after its event
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ossid", e.getKey().substring(d.uuid.length() + 1));
            m.put("start_time", String.valueOf(e.getValue()[0] / 1000));
            m.put("end_time", String.valueOf(e.getValue()[1] / 1000));
            return m;
        }
        throw new ApiError(50404, "no cloud recording at " + at / 1000);
    }

    private Object timeZoneList(Call c) throws ApiError {
        String[] current = deviceZones.get(ownDevice(c).id);
        List<Object> out = new ArrayList<>();
        for (String[] z : TIME_ZONES) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("time", z[0]);
            m.put("zone", z[1]);
            m.put("selected", current != null && current[1].equals(z[1]) ? 1 : 0);
            out.add(m);
        }
        return out;
    }

    private Object setTimeZone(Call c) throws ApiError {
        Device d = ownDevice(c);
        for (String[] z : TIME_ZONES) {
            if (z[1].equals(c.str("zone")) && z[0].equals(c.str("time"))) {
                deviceZones.put(d.id, z);
                return "";
            }
        }
        throw new ApiError(400, "unknown time zone " + c.str("time") + " " + c.str("zone"));
    }

    /** The firmware update codes the app names: 60011 no device id ... 60015 no such version. */
    private Device firmwareDevice(Call c) throws ApiError {
        String id = c.str("device_id");
        if (id.isEmpty()) throw new ApiError(60011, "device_id is empty");
        Device d = null;
        for (Device x : devices.values()) if (String.valueOf(x.id).equals(id)) d = x;
        if (d == null) throw new ApiError(60012, "device not found");
        if (d.ownerId != c.user.id) throw new ApiError(60013, "device is not yours");
        return d;
    }

    private Object firmwareVersion(Call c) throws ApiError {
        Device d = firmwareDevice(c);
        String[] latest = firmwareCatalog.get(d.type);
        if (latest == null) throw new ApiError(60015, "no firmware for this device");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("version_no", latest[0]);
        m.put("version_code", latest[1]);
        m.put("content", latest[2]);
        return m;
    }

    private Object firmwareUpdate(Call c) throws ApiError {
        Device d = firmwareDevice(c);
        if (c.str("version_no").isEmpty()) throw new ApiError(60014, "version_no is empty");
        // the app's common parameters put its own version code in version_no, so the device
        // takes the release offered for it
        String[] latest = firmwareCatalog.get(d.type);
        if (latest == null) throw new ApiError(60015, "no such version");
        firmware.put(d.id, latest[0]); // the device installs it at once
        return "";
    }

    /** Stands in for the vendor releasing firmware for a device type. */
    private Object publishFirmware(Call c) throws ApiError {
        firmwareCatalog.put(required(c, "device_type"), new String[]{required(c, "version_no"), c.str("version_code"), c.str("content")});
        return "";
    }

    private Object workOrder(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("url", url() + "/webview/work-order?uuid=" + d.uuid);
        m.put("id", d.id);
        m.put("count", workOrderReplies.getOrDefault(d.uuid, 0));
        m.put("enabled", true);
        return m;
    }

    private Object unreadWorkOrders(Call c) {
        int count = 0;
        for (Device d : devices.values()) if (d.ownerId == c.user.id) count += workOrderReplies.getOrDefault(d.uuid, 0);
        return Map.of("count", count);
    }

    /** Stands in for customer service answering a work order about a device. */
    private Object workOrderReply(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null) throw new ApiError(50404, "device not found");
        workOrderReplies.merge(d.uuid, 1, Integer::sum);
        return "";
    }

    /** {uuid: "a,b"} -> uuid -> the last charge reported by each of the caller's devices among them. */
    private Object batteryLevels(Call c) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String uuid : csv(c.str("uuid"))) {
            Device d = deviceByUuid(uuid);
            int[] b = batteries.get(uuid);
            if (d == null || d.ownerId != c.user.id || b == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("qoe", b[0]);
            m.put("charging", b[1]);
            m.put("low_battery", b[0] < 20 ? 1 : 0);
            out.put(uuid, m);
        }
        return out;
    }

    /** Stands in for a battery device reporting its charge. */
    private Object reportBattery(Call c) throws ApiError {
        Device d = deviceByUuid(required(c, "uuid"));
        if (d == null) throw new ApiError(50404, "device not found");
        batteries.put(d.uuid, new int[]{(int) c.num("qoe", 0), (int) c.num("charging", 0)});
        return "";
    }

    /** {uuids: "a,b"} -> uuid -> the push channels a device can be bound to; every device offers WeChat. */
    private Object thirdPartyPush(Call c) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String uuid : csv(c.str("uuids"))) {
            Device d = deviceByUuid(uuid);
            if (d != null && d.ownerId == c.user.id) m.put(uuid, List.of("wechat"));
        }
        return m;
    }

    private Object popUps(Call c) {
        if (popUp != null && (popUp.get("scene").equals("") || popUp.get("scene").equals(c.str("scene")))) return popUp;
        return Map.of("show", false);
    }

    /** Stands in for the operator offering a pop-up on the device list; an empty url withdraws it. */
    private Object setPopUp(Call c) {
        if (c.str("content_url").isEmpty()) {
            popUp = null;
            return "";
        }
        popUp = new LinkedHashMap<>();
        popUp.put("show", true);
        popUp.put("content_url", c.str("content_url"));
        popUp.put("popup_height", c.str("popup_height"));
        popUp.put("can_close", !"false".equals(c.str("can_close")));
        popUp.put("scene", c.str("scene"));
        return "";
    }

    /** GET /webview/* and /shop/*: the app's web pages (agreement, share, services, pop-ups), each a plain page naming itself. */
    private void webPage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String title = path.substring(path.lastIndexOf('/') + 1).replace('-', ' ').replace('_', ' ');
        if (title.isEmpty()) title = path.substring(1, path.indexOf('/', 1));
        title = title.replace("&", "&amp;").replace("<", "&lt;");
        byte[] out = ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1></body></html>\n").getBytes(StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + path + " -> 200 page");
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Links of the app's web pages, all served by this host. */
    private Object globalConfig() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("work_order_link", url() + "/webview/work-order");
        m.put("storageServiceDetail", url() + "/webview/cloud-storage");
        m.put("about_us_link", url() + "/webview/about");
        m.put("contact_us_link", url() + "/webview/contact");
        m.put("guidelineWhileAddingDevice", url() + "/webview/docs/help/add-device-help-video");
        m.put("storage_service_buy", url() + "/shop/index");
        m.put("ai_service_buy", url() + "/shop/ai");
        m.put("sim_service_buy", url() + "/shop/sim");
        m.put("timezone", url() + "/webview/timezone");
        m.put("show_contact_us", true);
        m.put("show_about_us", true);
        return m;
    }

    /** The power source the device registered (battery, solar), empty for mains. */
    private String power(Device d) {
        String[] credentials = p2pCredentials.get(d.uuid);
        return credentials != null && credentials.length > 3 ? credentials[3] : "";
    }

    /** The view password the device reported to the P2P service, else one the server gives it. */
    private String devicePassword(Device d) {
        String[] credentials = p2pCredentials.get(d.uuid);
        if (credentials != null) return credentials[1];
        return devicePasswords.computeIfAbsent(d.id, k -> String.format("%08d", random.nextInt(100_000_000)));
    }

    /** /device/getpassword {device_id}: the whole device item, with its view password. */
    private Object devicePassword(Call c) throws ApiError {
        Device d = ownDevice(c);
        Map<String, Object> m = deviceJson(d);
        m.put("tg_relay", "");
        m.put("gps_model", lastTrip(d) != null ? 1 : 0); // a car that has reported GPS fixes has a GPS module
        return m;
    }

    // ---- HTTP ----
    private static String required(Call c, String key) throws ApiError {
        String v = c.str(key);
        if (v.isEmpty()) throw new ApiError(400, key + " is required");
        return v;
    }

    /** The handler of a call that needs a signed-in user: by exact path, else by path prefix. */
    private Handler authedHandler(String path) {
        Handler h = authed.get(path);
        if (h != null) return h;
        for (Map.Entry<String, Handler> e : authedPrefix.entrySet()) if (path.startsWith(e.getKey())) return e.getValue();
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Map<String, Object> env = new LinkedHashMap<>();
        String path = ex.getRequestURI().getPath();
        try {
            Call c = new Call(readBody(ex));
            c.path = path;
            c.method = ex.getRequestMethod();
            String token = c.str("token");
            if (token.isEmpty() && ex.getRequestHeaders().getFirst("Authorization") != null) {
                token = ex.getRequestHeaders().getFirst("Authorization").replaceFirst("^Bearer ", "").trim();
            }
            if (token.isEmpty()) token = query(ex).getOrDefault("token", "");
            if (token.isEmpty()) token = sessionCookie(ex);
            c.token = token;
            synchronized (this) {
                Handler h = open.get(path);
                if (h == null && (h = authedHandler(path)) != null) {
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
        // a new session also goes out as a cookie: form posts (feedback, log upload) carry no token field
        if (env.get("data") instanceof Map && ((Map<?, ?>) env.get("data")).get("access_token") != null) {
            ex.getResponseHeaders().add("Set-Cookie", "token=" + ((Map<?, ?>) env.get("data")).get("access_token") + "; Path=/");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static String sessionCookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("token")) return kv[1];
            }
        }
        return "";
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
