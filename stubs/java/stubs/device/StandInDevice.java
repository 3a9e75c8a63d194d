/*
 * Stand-in camera (see DeviceHost): plays the device's side of the protocol the app speaks, on
 * this machine, with its own state. Control messages on channel 0 are [type int LE][size int LE]
 * + payload both ways; media go out as a 16-byte header + payload on the channels the start
 * commands name. It answers login (32770 -> 32771), live start/stop (511/767 video, 768/769
 * audio), quality (800), talk (818/848 -> error-response type 1, 849 stop, audio in on the
 * channel 818 names), the SD-card record list (32768 -> 32769) and play control (794 -> 795 and
 * a playback stream on channels 3/4), and the settings commands of DeviceSettings. Its SD card
 * holds one-minute segments recorded continuously since recordingSince, plus the event clips
 * recordEvent adds.
 */
package stubs.device;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StandInDevice {
    public static final byte RECORD_CONTINUOUS = 0;
    public static final byte RECORD_MOTION = 1;
    public static final byte RECORD_BODY = 2;
    public static final byte RECORD_SOUND = 3;

    static final int SEGMENT_SECONDS = 60;

    public final String did;
    public final String uid;
    public final DeviceSettings settings = new DeviceSettings();
    private final String password;
    private final boolean lowPower;
    private final long recordingSince;
    private final List<Record> events = new ArrayList<>();

    private DeviceSession talker;
    private final AtomicLong talkSamples = new AtomicLong();
    private volatile int talkLevel;

    /**
     * @param did            the P2P id the app connects to
     * @param uid            the device uuid (relay sessions and low-power passwords use it)
     * @param password       the view password a login must carry (ignored when lowPower: the
     *                       password is then "epochSeconds base64(HMAC-MD5(epochSeconds, uid))")
     * @param recordingSince when continuous SD-card recording began (epoch ms)
     */
    public StandInDevice(String did, String uid, String password, boolean lowPower, long recordingSince) {
        this.did = did;
        this.uid = uid;
        this.password = password;
        this.lowPower = lowPower;
        this.recordingSince = recordingSince;
    }

    /**
     * Stores an event clip of durationSeconds that began at startMillis, as the camera does on a
     * motion, body or sound trigger.
     */
    public synchronized void recordEvent(long startMillis, int durationSeconds, byte type) {
        events.add(new Record(startMillis, durationSeconds, type));
    }

    /** The camera's own log, as its web service hands it out (GET /getlog): start, recording, events. */
    public synchronized String log() {
        StringBuilder log = new StringBuilder("device " + uid + " p2p " + did + (lowPower ? " low-power" : "") + "\n");
        log.append("recording since ").append(recordingSince).append('\n');
        for (Record r : events) log.append("event type ").append(r.type).append(" at ").append(r.start).append(" for ").append(r.durationSeconds).append(" s\n");
        return log.toString();
    }

    /**
     * Five seconds of recording from startMillis as the camera uploads it to cloud storage: MJPEG
     * frames (4 a second) one after another, each behind a 16-byte big-endian header [1] media
     * type 12, [2..3] key frame 1, [4..7] length, [8..11] timestamp (ms of the camera's clock,
     * counted from recordingSince), [12..15] 0 (not encrypted).
     */
    public byte[] cloudFile(long startMillis) {
        return cloudFile(startMillis, null);
    }

    /**
     * The same, each frame encrypted with the device's desKey (the des_key of its list entry)
     * when given: DES/ECB over the frame zero-padded to whole blocks, [12..15] 1 (encrypted).
     */
    public byte[] cloudFile(long startMillis, String desKey) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < 20; i++) {
            long at = startMillis + i * 250L;
            byte[] jpeg = MediaMaker.jpegFrame(640, 360, at, i);
            if (desKey != null) {
                try {
                    javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DES/ECB/NoPadding");
                    des.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(desKey.getBytes(StandardCharsets.UTF_8), 8), "DES"));
                    jpeg = des.doFinal(Arrays.copyOf(jpeg, (jpeg.length + 7) / 8 * 8));
                } catch (java.security.GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(16);
            header.put(1, (byte) 12).putShort(2, (short) 1).putInt(4, jpeg.length).putInt(8, (int) (at - recordingSince)).putInt(12, desKey == null ? 0 : 1);
            out.write(header.array(), 0, 16);
            out.write(jpeg, 0, jpeg.length);
        }
        return out.toByteArray();
    }

    /**
     * Audio samples the speaker has played from talk-back.
     */
    public long talkSamplesPlayed() {
        return talkSamples.get();
    }

    /**
     * Mean level of the last talk-back frame played.
     */
    public int lastTalkLevel() {
        return talkLevel;
    }

    DeviceSession open(DeviceLink link) {
        return new DeviceSession(this, link);
    }

    boolean checkPassword(String given) {
        // a camera on battery or solar power logs in as a low-power one, as its attrs tell the app
        if (!lowPower && settings.power == null) {
            return password.equals(given);
        }
        int space = given.indexOf(' ');
        if (space <= 0) {
            return false;
        }
        String time = given.substring(0, space);
        long seconds;
        try {
            seconds = Long.parseLong(time);
        } catch (NumberFormatException e) {
            return false;
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - seconds) > 300) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(uid.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(time.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(given.substring(space + 1).trim());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            return false;
        }
    }

    synchronized boolean acquireTalk(DeviceSession session) {
        if (talker != null && talker != session) {
            return false;
        }
        talker = session;
        return true;
    }

    synchronized void releaseTalk(DeviceSession session) {
        if (talker == session) {
            talker = null;
        }
    }

    synchronized boolean isTalker(DeviceSession session) {
        return talker == session;
    }

    void played(int samples, int level) {
        talkSamples.addAndGet(samples);
        talkLevel = level;
    }

    /**
     * Everything on the card that overlaps [from, to], oldest first: the continuous segments up to
     * now and the event clips.
     */
    synchronized List<Record> records(long from, long to) {
        List<Record> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (long start = recordingSince; start < now; start += SEGMENT_SECONDS * 1000L) {
            int seconds = (int) Math.min(SEGMENT_SECONDS, (now - start) / 1000);
            if (seconds > 0) {
                Record r = new Record(start, seconds, RECORD_CONTINUOUS);
                if (r.overlaps(from, to)) {
                    out.add(r);
                }
            }
        }
        for (Record r : events) {
            if (r.overlaps(from, to)) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparingLong(r -> r.start));
        return out;
    }

    static final class Record {
        final long start;
        final int durationSeconds;
        final byte type;

        Record(long start, int durationSeconds, byte type) {
            this.start = start;
            this.durationSeconds = durationSeconds;
            this.type = type;
        }

        long end() {
            return start + durationSeconds * 1000L;
        }

        boolean overlaps(long from, long to) {
            return start <= to && end() >= from;
        }
    }

    /** Width of the main live picture last sent: 640, or 320 at the lower qualities (800). */
    public volatile int liveWidth;

    /**
     * The red of the colour field that a lens films, by the start command's camera index: 20, and
     * 200 for the second lens (index 1, on the mini channel 6) of a camera that reports two
     * channels (MultiChannels 2-composed).
     */
    int lensRed(int camera) {
        return camera == 1 && "2-composed".equals(settings.features.get("MultiChannels")) ? 200 : 20;
    }

    // ---- pan/tilt: the head turns 10 steps a second while a direction (4097) is held ----

    private int panSteps;
    private int tiltSteps;
    private int moveX;
    private int moveY;
    private long movingSince;

    /**
     * A pan/tilt command (4097): 1 up, 2 down, 3 left, 6 right starts turning that way; any other
     * (0 stop) halts the head.
     */
    synchronized void ptz(int command) {
        settle();
        moveX = command == 6 ? 1 : command == 3 ? -1 : 0;
        moveY = command == 1 ? 1 : command == 2 ? -1 : 0;
        moveZ = command == 23 ? 1 : command == 24 ? -1 : 0;
    }

    /**
     * A short pan/tilt command (4096): the head turns by the given steps at once.
     */
    synchronized void ptzSteps(int x, int y) {
        settle();
        panSteps += x;
        tiltSteps += y;
    }

    private void settle() {
        long now = System.currentTimeMillis();
        long steps = movingSince == 0 ? 0 : (now - movingSince) / 100;
        panSteps += moveX * steps;
        tiltSteps += moveY * steps;
        zoom = Math.max(0, Math.min(1, zoom + moveZ * steps * ZOOM_STEP));
        movingSince = now - (movingSince == 0 ? 0 : (now - movingSince) % 100);
    }

    /** The head's pan position in steps, right positive. */
    public synchronized int pan() {
        settle();
        return panSteps;
    }

    /** The head's tilt position in steps, up positive. */
    public synchronized int tilt() {
        settle();
        return tiltSteps;
    }

    // ---- zoom (Cap-Zoom): the lens's level from 0 (widest) to 1 (longest); 23/24 held drive
    // it a step each 100 ms, a short command (4096) moves it by its z steps, 1032 sets it ----

    static final float ZOOM_STEP = 0.1f;
    private float zoom;
    private int moveZ;

    /** A position command (1032): x, y, z; the lens goes to z unless it is negative (keep). */
    synchronized void zoomTo(float level) {
        settle();
        if (level >= 0) {
            zoom = Math.min(1, level);
        }
    }

    synchronized void zoomSteps(int steps) {
        settle();
        zoom = Math.max(0, Math.min(1, zoom + steps * ZOOM_STEP));
    }

    /** The lens's zoom level, 0 to 1. */
    public synchronized float zoom() {
        settle();
        return zoom;
    }

    /** 1035: the head's position as floats x (pan), y (tilt), z (zoom level). */
    synchronized byte[] position() {
        settle();
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putFloat(panSteps).putFloat(tiltSteps).putFloat(zoom).array();
    }

    // ---- adding the device: the app hands it the home Wi-Fi and a bind token ----

    /** The stand-in server the device reports to once it is on the network (its base URL). */
    public volatile String serverUrl;
    /** The Wi-Fi the app told the device to join; null until then. */
    public volatile String joinedSsid;

    /**
     * Joins the Wi-Fi the app sent and reports the bind token to the server as the device does
     * once online (POST {serverUrl}/stand-in/device/match).
     */
    public void joinWifi(String ssid, String userId, String bindToken) throws IOException {
        joinedSsid = ssid;
        if (serverUrl == null) {
            return;
        }
        post("/stand-in/device/match", "{" + identity() + ",\"bind_token\":\"" + bindToken + "\",\"user_id\":\"" + userId + "\"}");
    }

    /**
     * Registers the camera's P2P id, view password, features and power source with the server, as
     * a camera does when it comes online; the server hands them to the app in the device list.
     */
    public void register(String serverUrl) throws IOException {
        this.serverUrl = serverUrl;
        post("/stand-in/device/p2p", "{" + identity() + "}");
    }

    /** uuid, P2P id, view password, features and power source, as the camera reports itself. */
    private String identity() {
        return "\"uuid\":\"" + uid + "\",\"p2p_id\":\"" + did + "\",\"password\":\"" + password
                + "\",\"abilities\":" + DeviceSettings.quote(settings.abilities())
                + (settings.power == null ? "" : ",\"power\":\"" + settings.power + "\"");
    }

    /** Reports a live view's length to the server, which counts a car's viewing time from it. */
    void watched(long millis) {
        if (serverUrl == null) {
            return;
        }
        new Thread(() -> {
            try {
                post("/stand-in/device/watched", "{\"uuid\":\"" + uid + "\",\"seconds\":" + millis / 1000 + "}");
            } catch (IOException ignored) {
                // the server is gone: nothing to count
            }
        }, "stand-in-device-watched").start();
    }

    private void post(String path, String body) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(serverUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().readAllBytes();
    }

    /** The Wi-Fi networks the camera sees (832, for changing its network from the settings). */
    public final List<String> wifiInRange = new ArrayList<>(List.of("home", "home-5g"));

    /**
     * 833: the network count (int LE), then per network its 32-byte name, mode 0, encryption 1,
     * signal 80 and 1 for the one the camera is on.
     */
    byte[] wifiScan() {
        ByteBuffer b = ByteBuffer.allocate(4 + wifiInRange.size() * 36).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(wifiInRange.size());
        for (String ssid : wifiInRange) {
            b.put(Arrays.copyOf(ssid.getBytes(StandardCharsets.UTF_8), 32)).put((byte) 0).put((byte) 1).put((byte) 80)
                    .put((byte) (ssid.equals(joinedSsid) ? 1 : 0));
        }
        return b.array();
    }

    // ---- the 8-byte date-time of the protocol, in the device's local zone ----

    static byte[] encodeTime(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        int year = cal.get(Calendar.YEAR);
        return new byte[]{(byte) year, (byte) (year >> 8), (byte) (cal.get(Calendar.MONTH) + 1),
                (byte) cal.get(Calendar.DAY_OF_MONTH), (byte) cal.get(Calendar.DAY_OF_WEEK),
                (byte) cal.get(Calendar.HOUR_OF_DAY), (byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND)};
    }

    static long decodeTime(byte[] b, int off) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        int year = (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
        cal.set(year, b[off + 2] - 1, b[off + 3], b[off + 5], b[off + 6], b[off + 7]);
        return cal.getTimeInMillis();
    }
}
