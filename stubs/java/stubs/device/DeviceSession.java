/*
 * Part of the stand-in camera (see StandInDevice): one app session. Bytes arrive per channel as
 * streams (channel 0 control, the talk channel audio); replies and media leave through the
 * session's DeviceLink.
 */
package stubs.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class DeviceSession {
    static final int CODEC_MJPEG = 79;
    static final int CODEC_G711A = 138;
    static final int FRAME_INTERVAL_MS = 100;
    static final int AUDIO_INTERVAL_MS = 40;
    static final int RECORDS_PER_PACKET = 50;

    static final int PLAY_STOP = 1;
    static final int PLAY_FORWARD = 4;
    static final int PLAY_END = 7;
    static final int PLAY_START = 16;

    private final StandInDevice device;
    private final DeviceLink link;
    private final ScheduledExecutorService timer;
    private final Map<Integer, ByteArrayOutputStream> pending = new HashMap<>();
    private final Map<Integer, ScheduledFuture<?>> streams = new HashMap<>();
    private final Map<Integer, Long> liveSince = new HashMap<>();   // main live video channel -> its start (epoch ms)
    private final Map<Integer, Integer> quality = new HashMap<>();
    private volatile boolean loggedIn;
    private volatile int talkChannel = -1;
    private volatile boolean closed;
    private Playback playback;

    DeviceSession(StandInDevice device, DeviceLink link) {
        this.device = device;
        this.link = link;
        this.timer = Executors.newScheduledThreadPool(2, r -> {
            Thread t = new Thread(r, "stand-in-device-" + device.did);
            t.setDaemon(true);
            return t;
        });
    }

    boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Bytes from the app on one channel; they may hold part of a message or several.
     */
    synchronized void receive(int channel, byte[] bytes) {
        ByteArrayOutputStream buf = pending.computeIfAbsent(channel, c -> new ByteArrayOutputStream());
        buf.write(bytes, 0, bytes.length);
        byte[] all = buf.toByteArray();
        int used = channel == 0 ? parseControl(all) : parseMedia(channel, all);
        buf.reset();
        buf.write(all, used, all.length - used);
    }

    void closed() {
        synchronized (this) {
            closed = true;
            for (ScheduledFuture<?> f : streams.values()) {
                f.cancel(false);
            }
            streams.clear();
            for (long since : liveSince.values()) {
                device.watched(System.currentTimeMillis() - since);
            }
            liveSince.clear();
        }
        device.releaseTalk(this);
        timer.shutdownNow();
    }

    private int parseControl(byte[] b) {
        int pos = 0;
        while (b.length - pos >= 8) {
            int type = le32(b, pos);
            int size = le32(b, pos + 4);
            if (size < 0 || b.length - pos - 8 < size) {
                break;
            }
            byte[] payload = new byte[size];
            System.arraycopy(b, pos + 8, payload, 0, size);
            pos += 8 + size;
            handle(type, payload);
        }
        return pos;
    }

    private int parseMedia(int channel, byte[] b) {
        int pos = 0;
        while (b.length - pos >= 16) {
            int size = le32(b, pos + 8);
            if (size < 0 || b.length - pos - 16 < size) {
                break;
            }
            if (channel == talkChannel && device.isTalker(this)) {
                device.played(size, MediaMaker.alawLevel(b, pos + 16, size));
            }
            pos += 16 + size;
        }
        return pos;
    }

    private void handle(int type, byte[] p) {
        if (type == 32770) {
            login(p);
            return;
        }
        if (!loggedIn) {
            return;
        }
        switch (type) {
            case 511:
                startVideo(le32(p, 0), le32(p, 0) == 6, le32(p, 4));
                break;
            case 767:
                stopStream(le32(p, 0));
                break;
            case 768:
                startAudio(le32(p, 0));
                break;
            case 769:
                stopStream(le32(p, 0));
                break;
            case 800: // {int camera index, byte quality}
                quality.put(le32(p, 0), p.length > 4 ? p[4] & 0xff : 0);
                break;
            case 818: {
                boolean ok = device.acquireTalk(this);
                if (ok) {
                    talkChannel = le32(p, 0);
                }
                send(0, control(1, ints(818, ok ? 0 : 7)));
                break;
            }
            case 848:
                if (device.acquireTalk(this)) {
                    talkChannel = le32(p, 0);
                }
                break;
            case 849:
                device.releaseTalk(this);
                talkChannel = -1;
                break;
            case 32768:
                recordList(StandInDevice.decodeTime(p, 0), StandInDevice.decodeTime(p, 8));
                break;
            case 794:
                playControl(le32(p, 0), le32(p, 4), le32(p, 8), StandInDevice.decodeTime(p, 12));
                break;
            case 832:
                send(0, control(833, device.wifiScan()));
                break;
            case 836: { // the network the camera joined, zero-terminated in 32 bytes
                String ssid = device.joinedSsid == null ? "" : device.joinedSsid;
                send(0, control(837, java.util.Arrays.copyOf(ssid.getBytes(StandardCharsets.UTF_8), 32)));
                break;
            }
            case 4097:
                device.ptz(p.length > 0 ? p[0] & 0xff : 0);
                break;
            case 4096:
                device.ptzSteps(le32(p, 0), le32(p, 4));
                device.zoomSteps(le32(p, 8));
                break;
            case 1032: // {float x, y, z, int, int}: the lens zooms to z
                device.zoomTo(ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN).getFloat(8));
                break;
            case 1034:
                send(0, control(1035, device.position()));
                break;
            case 32774:
                setWifi(p);
                break;
            default:
                for (byte[] reply : device.settings.handle(device.uid, type, p)) {
                    send(0, reply);
                }
                break;
        }
    }

    private void login(byte[] p) {
        int end = 8;
        while (end < Math.min(p.length, 56) && p[end] != 0) {
            end++;
        }
        String given = new String(p, 8, Math.max(0, end - 8), StandardCharsets.UTF_8);
        loggedIn = device.checkPassword(given);
        send(0, control(32771, ints(loggedIn ? 0 : -1)));
    }

    // ---- live ----

    private synchronized void startVideo(int channel, boolean sub, int camera) {
        if (closed) {
            return;
        }
        stopStream(channel);
        final int[] seq = {0};
        final long startedAt = System.currentTimeMillis();
        streams.put(channel, timer.scheduleAtFixedRate(() -> {
            long now = System.currentTimeMillis();
            int q = quality.getOrDefault(camera, 0);
            boolean small = sub || q >= 3;
            byte[] jpeg = MediaMaker.jpegFrame(small ? 320 : 640, small ? 180 : 360, now, seq[0], device.lensRed(camera));
            if (!sub) {
                device.liveWidth = small ? 320 : 640;
            }
            seq[0]++;
            send(channel, frame(CODEC_MJPEG, sub ? 1 : 0, 1, seq[0], jpeg, (int) (now - startedAt)));
        }, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS));
        if (!sub) {
            liveSince.put(channel, startedAt);
        }
    }

    private synchronized void startAudio(int channel) {
        if (closed) {
            return;
        }
        stopStream(channel);
        final long[] sample = {0};
        final long startedAt = System.currentTimeMillis();
        streams.put(channel, timer.scheduleAtFixedRate(() -> {
            byte[] alaw = MediaMaker.alawToneFrame(sample[0]);
            sample[0] += alaw.length;
            send(channel, audio(alaw, (int) (System.currentTimeMillis() - startedAt)));
        }, 0, AUDIO_INTERVAL_MS, TimeUnit.MILLISECONDS));
    }

    private synchronized void stopStream(int channel) {
        ScheduledFuture<?> f = streams.remove(channel);
        if (f != null) {
            f.cancel(false);
        }
        Long since = liveSince.remove(channel);
        if (since != null) {
            device.watched(System.currentTimeMillis() - since);
        }
    }

    // ---- SD card ----

    private void recordList(long from, long to) {
        List<StandInDevice.Record> records = device.records(from, to);
        int total = records.size();
        int index = 0;
        int sent = 0;
        do {
            int count = Math.min(RECORDS_PER_PACKET, total - sent);
            ByteBuffer out = ByteBuffer.allocate(12 + 16 * count).order(ByteOrder.LITTLE_ENDIAN);
            out.putInt(0).putInt(total).put((byte) index).put((byte) (sent + count == total ? 1 : 0))
                    .put((byte) count).put((byte) 0);
            for (int i = sent; i < sent + count; i++) {
                StandInDevice.Record r = records.get(i);
                out.put(StandInDevice.encodeTime(r.start)).putInt(r.durationSeconds).put(r.type)
                        .put(new byte[3]);
            }
            send(0, control(32769, out.array()));
            sent += count;
            index++;
        } while (sent < total);
    }

    private synchronized void playControl(int channel, int op, int param, long at) {
        if (op == PLAY_START) {
            if (playback != null) {
                playback.stop();
            }
            List<StandInDevice.Record> records = device.records(at, Long.MAX_VALUE);
            if (records.isEmpty()) {
                send(0, control(795, ints(op, -1, 0)));
                return;
            }
            playback = new Playback(channel, records, Math.max(at, records.get(0).start));
            send(0, control(795, ints(op, channel, 0)));
            playback.start();
        } else if (op == PLAY_FORWARD) {
            if (playback != null) {
                playback.speedShift = Math.max(0, Math.min(4, param));
            }
            send(0, control(795, ints(op, 0, 0)));
        } else if (op == PLAY_STOP) {
            if (playback != null) {
                playback.stop();
                playback = null;
            }
            send(0, control(795, ints(op, 0, 0)));
        }
    }

    /**
     * Plays the card from a position: video on the channel after the control channel's value
     * (3), audio on the next (4), and a position marker (codec 0, size 0, timestamp = epoch
     * seconds) on the video channel each new second. Past the end of a clip it goes on at the
     * next one; after the last it sends 795 END.
     */
    private final class Playback {
        final int videoChannel;
        final int audioChannel;
        final List<StandInDevice.Record> records;
        volatile int speedShift;
        long position;
        int recordIndex;
        long streamMillis;
        long lastSecond = -1;
        long sample;
        int seq;
        ScheduledFuture<?> task;

        Playback(int channel, List<StandInDevice.Record> records, long position) {
            this.videoChannel = channel;
            this.audioChannel = channel + 1;
            this.records = records;
            this.position = position;
        }

        void start() {
            task = timer.scheduleAtFixedRate(this::tick, 0, AUDIO_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }

        void stop() {
            if (task != null) {
                task.cancel(false);
            }
        }

        /**
         * One 40 ms step of the device clock, which covers 40 << speedShift ms of the recording.
         */
        private void tick() {
            long step = (long) AUDIO_INTERVAL_MS << speedShift;
            while (recordIndex < records.size() && position >= records.get(recordIndex).end()) {
                recordIndex++;
                if (recordIndex < records.size()) {
                    position = Math.max(position, records.get(recordIndex).start);
                }
            }
            if (recordIndex >= records.size()) {
                stop();
                send(0, control(795, ints(PLAY_END, 0, 0)));
                return;
            }
            long second = position / 1000;
            if (second != lastSecond) {
                lastSecond = second;
                send(videoChannel, frame(0, 0, 0, 0, new byte[0], (int) second));
            }
            if (streamMillis % FRAME_INTERVAL_MS < AUDIO_INTERVAL_MS) {
                seq++;
                send(videoChannel, frame(CODEC_MJPEG, 0, 1, seq,
                        MediaMaker.jpegFrame(640, 360, position, seq), (int) streamMillis));
            }
            if (speedShift == 0) {
                byte[] alaw = MediaMaker.alawToneFrame(sample);
                sample += alaw.length;
                send(audioChannel, audio(alaw, (int) streamMillis));
            }
            streamMillis += AUDIO_INTERVAL_MS;
            position += step;
        }
    }

    // ---- adding: home Wi-Fi {ssid[64], key[64], user id int, bind token[48]} ----

    private void setWifi(byte[] p) {
        int result = 0;
        try {
            device.joinWifi(cString(p, 0, 64), String.valueOf(le32(p, 128)), cString(p, 132, 48));
        } catch (IOException e) {
            result = -1;
        }
        send(0, control(32775, ints(result)));
    }

    private static String cString(byte[] b, int off, int max) {
        int end = off;
        while (end < Math.min(b.length, off + max) && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, StandardCharsets.UTF_8);
    }

    // ---- wire ----

    private void send(int channel, byte[] message) {
        if (closed) {
            return;
        }
        try {
            link.send(channel, message);
        } catch (IOException e) {
            closed();
        }
    }

    static byte[] control(int type, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(type).putInt(payload.length).put(payload);
        return b.array();
    }

    /**
     * The 16-byte media header: codec, stream (0 main, 1 sub), flags (1 key frame), 0, record
     * flag, 24-bit sequence, size, timestamp; then the payload.
     */
    static byte[] frame(int codec, int stream, int flags, int seq, byte[] payload, int timestamp) {
        ByteBuffer b = ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) codec).put((byte) stream).put((byte) flags).put((byte) 0).put((byte) 1)
                .put((byte) seq).put((byte) (seq >> 8)).put((byte) (seq >> 16))
                .putInt(payload.length).putInt(timestamp).put(payload);
        return b.array();
    }

    /**
     * An audio frame: codec as a 16-bit value, flags 2 (8 kHz, 16-bit, mono), size, timestamp.
     */
    static byte[] audio(byte[] alaw, int timestamp) {
        ByteBuffer b = ByteBuffer.allocate(16 + alaw.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) CODEC_G711A).put((byte) 2).put((byte) 0).putInt(0)
                .putInt(alaw.length).putInt(timestamp).put(alaw);
        return b.array();
    }

    static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    static int le32(byte[] b, int off) {
        if (b.length < off + 4) {
            return 0;
        }
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }
}
