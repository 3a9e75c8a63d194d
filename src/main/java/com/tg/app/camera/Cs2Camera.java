/*
 * Connects to a camera over a PPCS peer-to-peer session and moves its data over numbered channels.
 * startConnect picks a connect mode byte from the device type and flags, opens the session through
 * connectP2p and then checks the session, starts the IO-control thread and sends the password. It
 * also turns each failure code into a connection state. Every read goes through readPPCS, which
 * loops on PPCS_Read until the requested length is gathered. findAVFrames and
 * recvIOCtrlFromDeviceHandle parse video frames and control messages on top of it. The shared
 * sessionID field is negative whenever no session is open: sessionClose and sessionForceClose
 * reset it to -1, and startConnect returns at once while it is non-negative.
 */
package com.tg.app.camera;

import android.os.Handler;
import android.text.TextUtils;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_NetInfo;
import com.p2p.pppp_api.st_PPCS_Session;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.app.util.EventTracker;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.AVFrames;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the PPCS transport behind the P2pCamera hooks for reading, writing, clearing buffers,
 * parsing frames and closing sessions, and reuses the base class's connection-state fields and
 * listeners.
 */
public class Cs2Camera extends P2pCamera {
    /**
     * Passed to PPCS_Initialize as MaxNumSess and SessAliveSec inside the JSON init string built
     * by initIOTC.
     */
    static final int DEFAULT_MAXNUMSESS = 128;
    static final int DEFAULT_SESSALIVESEC = 8;
    /**
     * Set by initIOTC when PPCS_Initialize returns 0 or -2. Both constructors skip initialization
     * once it is true, so the library is set up only once per process.
     */
    public static boolean initOK;

    /**
     * Each mode byte is passed as the bEnableLanSearch argument of the PPCS connect calls.
     * startConnect chooses one of them per attempt.
     */
    private byte defaultMode = 0b1111011;
    private byte altMode = (byte) 0b1111101;
    private byte lanMode = 0b0111111;

    private byte fallbackMode = 0b1011110;
    private int packetSize = 2048;
    private byte doorbellMode = 0b1111100;
    private byte battery4GMode = (byte) 0b1111101;
    private byte batteryWifiMode = (byte) 0b1111110;
    private byte reconnectMode = (byte) 0b1111111;

    /**
     * Set by readPPCS when a retryable read error happens while the state is still CONNECTING. The
     * next startConnect then starts from fallbackMode instead of defaultMode.
     */
    private boolean useFallback = false;
    /**
     * Holds the most recent non-error PPCS_Read return value, which may be the timeout code -3.
     */
    private int lastReadResult = 1;
    private int unusedCounter = 0;

    /**
     * Uses fixed p2p id, auth key and token strings, and initializes the PPCS library on first
     * use.
     */
    public Cs2Camera(String pUid) {
        super(pUid, "YOUR_P2P_ID", "YOUR_AUTH_KEY", "YOUR_AUTH_TOKEN");
        if (!initOK) {
            initIOTC();
        }
    }

    public Cs2Camera(String pUid, String pP2pId, String pAuthKey, String pAuthToken) {
        super(pUid, pP2pId, pAuthKey, pAuthToken);
        if (!initOK) {
            initIOTC();
        }

    }

    /**
     * With an empty p2pPlatform this calls PPCS_Connect. With a "ppcs:" prefix it connects through
     * the server string left after removing the prefix, so "ppcs:abc" yields "abc". Any other
     * platform leaves sessionID unchanged.
     */
    private void connectP2p(byte enableLanSearch, boolean isLanMode) {
        TgLogger.infoFormat(getTag(), "Camera-log uuid:%s connect  ppcsConnect bEnableLanSearch:%d  %s  sessionID = %d", uid, enableLanSearch, Thread.currentThread().getName(), sessionID);
        setEnableLanSearch(enableLanSearch);
        TgLogger.infoWithProcess(getTag(), "Camera-log p2pPlatform = " + p2pPlatform);
        String serverAddr = null;
        if (TextUtils.isEmpty(p2pPlatform)) {
            sessionID = PPCS_APIs.PPCS_Connect(p2pid, enableLanSearch, 0);
        } else if (p2pPlatform.startsWith("ppcs:")) {
            serverAddr = p2pPlatform.replace("ppcs:", "");
            sessionID = PPCS_APIs.PPCS_ConnectByServer(p2pid, enableLanSearch, 0, serverAddr);
        }
        TgLogger.infoFormat(getTag(), "Camera-log sessionID = %d", sessionID);

        // A negative sessionID is an error code. The network is probed so the upload can include
        // this device's WAN address along with the mode byte and the status text.
        if (sessionID < 0) {
            st_PPCS_NetInfo strNetInfo = new st_PPCS_NetInfo();
            PPCS_APIs.PPCS_NetworkDetect(strNetInfo, 0);
            HashMap<String, String> p2pLog = new HashMap<>();
            // On -3 with a server address, one more connect is made with reconnectMode. Its result
            // is only logged as checkRet and never replaces sessionID.
            if (sessionID == -3) {
                if (!TextUtils.isEmpty(serverAddr)) {
                    int checkRet = PPCS_APIs.PPCS_ConnectByServer(p2pid, reconnectMode, 0, serverAddr);
                    p2pLog.put("checkRet", String.valueOf(checkRet));
                }
            }
            p2pLog.put("bEnableLanSearch", String.valueOf(enableLanSearch));
            p2pLog.put("MyWanIP", strNetInfo.getMyWanIP());
            p2pLog.put("error", getP2pStatus(sessionID));
            String error_type;
            // startConnect passes false on its first attempt and true on its retry, so the two
            // attempts are reported under different error types.
            if (isLanMode) {
                error_type = "p2p_error";
            } else {
                error_type = "p2p_connect";
            }
            p2pLog.put("p2pType", "ppcs");
            uploadP2pFailed(error_type, p2pLog);
        }
    }

    /**
     * Static and given an explicit id so it can run on a background thread after the instance
     * field has already been reset to -1.
     */
    private static void closeSessionById(int sessionID) {
        TgLogger.debug("CameraLog#Cs2", "sessionClose sessionID = " + sessionID);
        PPCS_APIs.PPCS_Close(sessionID);
    }

    /**
     * Kept in a field so that the same Runnable instance both posted by lowPowerWakeUp and removed
     * by reconnectCheck matches in the main handler's queue.
     */
    private final Runnable reconnectCheckTask = this::runReconnectCheck;

    /**
     * While there is no session and the platform names a ppcs server, another connect with
     * reconnectMode is sent and its result is ignored. Otherwise any still-pending posts of the
     * check are cancelled.
     */
    private void reconnectCheck() {
        if (sessionID < 0 && p2pPlatform != null && p2pPlatform.startsWith("ppcs:")) {
            String ppcsServer = p2pPlatform.replace("ppcs:", "");
            PPCS_APIs.PPCS_ConnectByServer(p2pid, reconnectMode, 0, ppcsServer);
        } else
            ThreadUtils.getMainHandler().removeCallbacks(reconnectCheckTask);
    }

    /**
     * The posted task runs on the main thread, so the blocking connect call is moved onto a new
     * thread.
     */
    private void runReconnectCheck() {
        new Thread(this::reconnectCheck).start();
    }


    /**
     * Posts the check three times at i * 4000 ms, which gives delays of 0, 4000 and 8000 ms.
     */
    private void lowPowerWakeUp() {
        TgLogger.debug(getTag(), "lowPowerDeviceWakeUp");
        int time = 4000;
        for (int i = 0; i < 3; i++) {
            Handler handler = ThreadUtils.getMainHandler();
            handler.postDelayed(reconnectCheckTask, i * time);
        }
    }

    public static void uninitIOTC(){
        PPCS_APIs.PPCS_DeInitialize();
    }

    /**
     * Wraps the init string in JSON together with the session limits. If building the JSON throws,
     * the bare string is passed instead. A result of -2 is accepted as initialized, the same as 0.
     */
    public static void initIOTC() {
        String initString = "EEGDFHBIKAJNGBJNEMGNFPECHPNFHGNMGCFEBOCGAAJHLNKJDJAPCEPMGHLGJBLNAJMOKCDKONMDBJCCJHMD";
        JSONObject object = new JSONObject();
        try {
            object.put("InitString", "EEGDFHBIKAJNGBJNEMGNFPECHPNFHGNMGCFEBOCGAAJHLNKJDJAPCEPMGHLGJBLNAJMOKCDKONMDBJCCJHMD");
            object.put("SessAliveSec", DEFAULT_SESSALIVESEC);
            object.put("MaxNumSess", DEFAULT_MAXNUMSESS);
            initString = object.toString().trim();
        } catch (JSONException e) {

        }
        int nRet = PPCS_APIs.PPCS_Initialize(initString.getBytes());
        if (nRet == 0 || -2 == nRet) {
            initOK = true;

        }
    }

    @Override
    protected String getTag() {
        return "CameraLog#Cs2";
    }

    /**
     * Drains a channel by reading up to 5120 bytes with a 50 ms timeout until a read returns fewer
     * bytes or fails. For example, reads of 5120, 5120 and 300 bytes stop after the third.
     */
    @Override
    protected void clearBuffer(int channel) {
        if (sessionID >= 0) {
            int[] readSize = new int[1];
            int size = 5120;
            int ret = 0;
            do {
                byte[] buffer = new byte[size];
                readSize[0] = size;
                ret = PPCS_APIs.PPCS_Read(sessionID, (byte) channel, buffer, readSize, 50);
                TgLogger.debugFormat(getTag(), "ThreadCS2Video channel:%d clearBuffer  ret :%d %d", channel, ret, readSize[0]);
                if (ret < 0) {
                    break;
                }
                TgLogger.debugFormat(getTag(), "ThreadCS2Video channel:%d clearBuffer :%d", channel, readSize[0]);
            } while (readSize[0] >= size);
        }

    }

    /**
     * Reads 256 bytes and scans from index 16, so a whole 16-byte header can sit before a 00 00 00
     * 01 start code. A candidate must be video with a size from 0 to 1048576 bytes. Rejected
     * candidates clear iFrameFirst and the scan goes on. If none is found, pos stays -1 and the
     * 256 bytes are dropped.
     */
    @Override
    protected void findAVFrames(int channel) {
        byte[] bs = readPPCS((byte) channel, 256);
        if (bs != null) {
            int pos = -1;
            // Look for the 00 00 00 01 start code preceded by a 16-byte frame header
            for (int i = 16; i < bs.length - 3; i++) {
                if (bs[i] == 0 && bs[i + 1] == 0 && bs[i + 2] == 0 && bs[i + 3] == 1) {
                    byte[] headerBuf = new byte[16];
                    System.arraycopy(bs, i - headerBuf.length, headerBuf, 0, headerBuf.length);
                    AVFrames avFrames = parseFrameHeader(headerBuf);
                    int frameSize = readFrameSize(headerBuf);
                    TgLogger.debugFormat(getTag(), "ThreadCS2Video2 sessionID:%d  channel:%d ,nCodecId:%x ,  recvSize :%d timestamp :%s  frameType：%d  %s", sessionID, channel, avFrames.getMediaCodec(), frameSize, avFrames.getTimestamp(), avFrames.getFlags(), Thread.currentThread().getName());
                    if (!avFrames.isVideoMediaFormat() || frameSize < 0 || frameSize > 1048576) {
                        iFrameFirst = false;
                    } else {
                        pos = i - headerBuf.length;
                        break;
                    }
                }
            }

            // From pos on the bytes are whole frames, header then payload; the last one may run
            // past the end of bs, and its rest is read from the channel.
            while (pos >= 0 && pos < bs.length) {
                byte[] packet = new byte[16];
                // The header itself may be split. With pos 250 in a 256-byte buffer, 6 bytes come
                // from bs and the other 10 are read from the channel.
                int inBuffer = Math.min(packet.length, bs.length - pos);
                System.arraycopy(bs, pos, packet, 0, inBuffer);
                if (inBuffer < packet.length) {
                    byte[] remainBytes = readPPCS((byte) channel, packet.length - inBuffer);
                    if (remainBytes == null) {
                        return;
                    }
                    System.arraycopy(remainBytes, 0, packet, inBuffer, remainBytes.length);
                }
                // Once the header is complete, pos points at the payload. It can already be past
                // bs.length, as in the 250 case where it becomes 266.
                pos += packet.length;

                AVFrames avFrames = parseFrameHeader(packet);
                int frameSize = readFrameSize(packet);
                TgLogger.debugFormat(getTag(), "ThreadCS2Video3 sessionID:%d  channel:%d ,nCodecId:%x ,  recvSize :%d timestamp :%s  frameType：%d  %s", sessionID, channel, avFrames.getMediaCodec(), frameSize, avFrames.getTimestamp(), avFrames.getFlags(), Thread.currentThread().getName());
                // After the first frame has been accepted, a bad header ends the whole call rather
                // than resuming the scan.
                if (!avFrames.isVideoMediaFormat() || frameSize < 0 || frameSize > 1048576) {
                    iFrameFirst = false;
                    return;
                }
                // Frames read on channel 3 are marked as playback frames.
                if (channel == 3) {
                    avFrames.setPlayback(true);
                }
                byte[] frame = new byte[frameSize];
                // have is clamped to at least 0 and the copy start to bs.length, so a pos past the
                // end copies nothing. For example, with pos 116 in 256 bytes and frameSize 500,
                // 140 bytes are copied and 360 are read from the channel.
                int have = Math.max(0, Math.min(frameSize, bs.length - pos));
                System.arraycopy(bs, Math.min(pos, bs.length), frame, 0, have);
                if (have < frameSize) {
                    byte[] rest = readPPCS((byte) channel, frameSize - have);
                    if (rest == null) {
                        return;
                    }
                    System.arraycopy(rest, 0, frame, have, rest.length);
                }
                // Moving pos past the frame ends the loop once the data leaves bs. The next call
                // starts fresh with its own 256-byte read.
                pos += frameSize;
                deliverFrame(avFrames, frame, channel);
            }
        }
    }


    /**
     * The frame size is a little-endian int at byte offset 8 of the header.
     */
    private int readFrameSize(byte[] headerBuf) {
        return ByteUtils.bytesToIntLEAt(headerBuf, 8);
    }

    /**
     * Header layout: byte 0 is the codec, byte 1 the subtype, byte 2 the flag, bytes 5 to 7 a
     * 24-bit little-endian sort number, and bytes 12 to 15 a little-endian timestamp. For example,
     * bytes 5 to 7 of 01 02 00 give sortNo 513.
     */
    private AVFrames parseFrameHeader(byte[] bs) {
        int nCodecFormat = bs[0] & 0xff;
        int sub_type = (bs[1] & 0xff);
        int flag = bs[2] & 0xff;
        int sortNo = (bs[5] & 0xff) | (bs[6] & 0xff) << 8 | (bs[7] & 0xff) << 16;

        int timeStamp = ByteUtils.bytesToIntLEAt(bs, 12);
        AVFrames avFrames = new AVFrames(flag, null, timeStamp);
        avFrames.setMediaCodec(nCodecFormat);
        avFrames.setSortNo(sortNo);
        avFrames.setSubType(sub_type);
        return avFrames;
    }

    /**
     * Frames are dropped once reading on their channel has stopped. Flag 1 sets iFrameFirst.
     * Subtype 0 goes to the main video callback, subtype 1 to the sub-video callback, and any
     * other subtype is not delivered.
     */
    private void deliverFrame(AVFrames avFrames, byte[] data, int channel) {
        if (avFrames == null || !isReadChannelRuning(channel)) {
            return;
        }
        avFrames.setData(data);

        if (avFrames.getFlags() == 1) {
            iFrameFirst = true;
        }
        if (cameraAVListener != null) {
            if (avFrames.getSubType() == 0) {
                cameraAVListener.receiveVideoData(avFrames);
            } else if (avFrames.getSubType() == 1) {
                cameraAVListener.receiveSubVideoData(avFrames);
            }
        }
    }

    /**
     * startConnect retries once with lanMode or fallbackMode when the first attempt ends with
     * either of these codes. If the retry ends the same way, it quits the thread.
     */
    private boolean isServerRedirect() {
        return sessionID == -3 || sessionID == -24;
    }

    /**
     * readPPCS treats these read codes as a timed-out session, and startConnect quits its thread
     * when the connect result is one of them.
     */
    private boolean isRetryableError(int ret) {
        return ret == -13 ||
                ret == -12;
    }

    /**
     * Prints the PPCS network-detection result to standard output, including the NAT type for
     * codes 0 to 3.
     */
    public void networkDetect() {
        st_PPCS_NetInfo NetInfo = new st_PPCS_NetInfo();
        System.out.println("--------------------------NetInfo----------------------------------");
        PPCS_APIs.PPCS_NetworkDetect(NetInfo, 0);
        System.out.println(String.format("Internet Reachable      : %s\n", NetInfo.getbFlagInternet() == 1 ? "YES" : "NO"));
        System.out.println(String.format("P2P Server IP resolved : %s\n", NetInfo.getbFlagHostResolved() == 1 ? "YES" : "NO"));
        String serverHello = String.format("P2P Server Hello Ack    : %s\n", NetInfo.getbFlagServerHello() == 1 ? "YES" : "NO");
        System.out.println(serverHello);
        String nat = serverHello;
        switch (NetInfo.getNAT_Type()) {
            case 0:
                nat = "Local NAT Type            : UnKnow";
                break;
            case 1:
                nat = "Local NAT Type  : IP-Restricted Cone";
                break;
            case 2:
                nat = "Local NAT Type  : Port-Restricted Cone";
                break;
            case 3:
                nat = "Local NAT Type            : Symmetric";
                break;
        }
        System.out.println(nat);
        System.out.println(NetInfo.getMyWanIP());
        System.out.println(NetInfo.getMyLanIP());
        System.out.println("--------------------------------------------------------------");
    }

    /**
     * After the base class stops its threads, the low-power retry flag is cleared. A disconnect is
     * reported only if the state was not already DISCONNECTED, which avoids a duplicate
     * notification.
     */
    @Override
    protected synchronized void quitThread(boolean needPost) {
        super.quitThread(needPost);
        TgLogger.logStackTrace(getTag());
        isLPReconnect = false;
        TgLogger.infoWithProcess(getTag(), "quitThread " + sessionID);
        if (connectionState != CONNECTION_STATE_DISCONNECTED) {
            connectionState = CONNECTION_STATE_DISCONNECTED;
            receiveUpdateConnectStates(CONNECTION_STATE_DISCONNECTED);
        }
    }

    /**
     * Mode precedence, from lowest to highest: default or fallback, then the battery type, then
     * passive doorbell, then LAN search. For example, a battery Wi-Fi doorbell with LAN search
     * enabled connects with lanMode.
     */
    @Override
    public void startConnect() {
        TgLogger.infoWithProcess(getTag(), "startConnect device_type " + device_type);
        TgLogger.infoWithProcess(getTag(), "startConnect enableLanSearch " + enableLanSearch);
        if (sessionID >= 0) {
            return;
        }
        byte mode = defaultMode;
        if (useFallback) {
            mode = fallbackMode;
        }

        if (DeviceTypeHelper.isBattery4GDevice(device_type)) {
            mode = battery4GMode;
        } else if (DeviceTypeHelper.isBatteryWifiDevice(device_type)) {
            mode = batteryWifiMode;
        }

        if (DeviceTypeHelper.isPassiveDoorBellDevice(device_type)) {
            mode = doorbellMode;
        }

        if (enableLanSearch) {
            mode = lanMode;
        }

        if (lowPowerDevice) {
            lowPowerWakeUp();
        }

        // Low-power wake-up checks are posted first so they can run alongside this blocking
        // connect.
        connectP2p(mode, false);

        if (isServerRedirect()) {
            if (enableLanSearch) {
                connectP2p(lanMode, true);
            } else {
                connectP2p(fallbackMode, true);
            }
        }

        TgLogger.infoWithProcess(getTag(), "[startConnect] sessionID = " + sessionID);

        if (sessionID >= 0) {
            isLPReconnect = false;
            // The session is used only while the state is still CONNECTING. Otherwise the freshly
            // opened session is handed to disconnect.
            if (connectionState == CONNECTION_STATE_CONNECTING) {
                st_PPCS_Session sInfo = new st_PPCS_Session();
                int ret = PPCS_APIs.PPCS_Check(sessionID, sInfo);
                if (ret == 0) {
                    myWanIP = sInfo.getMyWanIP();
                    remoteIp = sInfo.getRemoteIP();
                    remotePort = sInfo.getRemotePort();
                    // this.mode is the field, unlike the local mode byte. A PPCS_Check mode of 0
                    // is recorded as "P2P" and any other mode as "RLY".
                    this.mode = sInfo.getMode() == 0 ? "P2P" : "RLY";
                    HashMap<String, String> p2pLog = new HashMap<>();
                    // The log's bEnableLanSearch entry records the local mode byte used for this
                    // attempt.
                    p2pLog.put("bEnableLanSearch", String.valueOf(mode));
                    p2pLog.put("p2pType", "ppcs");
                    uploadP2pConnected(p2pLog);
                    if (!isRunningRecvIOCtrlThread) {
                        createIOCtrlThread();
                    }
                    sendPwd();
                }
            } else {
                disconnect();
            }
        } else if (sessionID == -17) {
            connectionState = CONNECTION_STATE_REACH_MAX_CONNECTIONS;
            receiveUpdateConnectStates(CONNECTION_STATE_REACH_MAX_CONNECTIONS);
            quitThread(false);
        } else if (isServerRedirect() || isRetryableError(sessionID)) {
            quitThread(false);
        } else if (isLowPowerReconnect() && !isLPReconnect) {
            isLPReconnect = true;
            connectionState = CONNECTION_STATE_SESSION_CLOSED_TIMEOUT;
            receiveUpdateConnectStates(CONNECTION_STATE_SESSION_CLOSED_TIMEOUT);
            super.quitThread(false);

        } else {
            connectionState = CONNECTION_STATE_CONNECT_FAILED;
            receiveUpdateConnectStates(CONNECTION_STATE_CONNECT_FAILED);
        }
    }

    private boolean isLowPowerReconnect() {
        return lowPowerDevice && sessionID == -6;
    }

    @Override
    protected byte[] readP2PData(byte channel, int len) {
        return readPPCS(channel, len);
    }


    /**
     * Returns exactly len bytes unless the channel stops running, in which case the array may be
     * only partly filled. It returns null on a non-timeout error or when allocation runs out of
     * memory.
     */
    byte[] readPPCS(byte channel, int len) {
        try {
            byte[] packer = new byte[len];
            int b_off = 0;
            while (len > 0 && isReadChannelRuning(channel)) {
                int[] size = new int[1];
                // Each read asks only for the bytes still missing, so it never takes data
                // belonging to the next message. For example, with len 16 and a first read of 10
                // bytes, len drops to 6 and b_off becomes 10.
                byte[] bs = new byte[len];
                size[0] = len;

                int ret = PPCS_APIs.PPCS_Read(sessionID, channel, bs, size, timeout_ms);
                int recvSize = size[0];
                // -3 is a read timeout, which is not treated as a failure
                if (ret < 0 && ret != -3) {
                    TgLogger.debugFormat(getTag(), "readPPCS channel:%d  ret = %d  %s", channel, ret, Thread.currentThread().getName());
                    // A retryable error reports a session timeout and stops the threads. The
                    // session is closed here unless an outside listener is registered.
                    if (isRetryableError(ret)) {
                        if (connectionState == CONNECTION_STATE_CONNECTING) {
                            useFallback = true;
                            String str = String.format("PPCS_SESSION_CLOSED_TIMEOUT：SID[%d] p2p:%s uuid:%s", sessionID, p2pid, uid, mode);
                            EventTracker.recordEvent("p2p_transport", str);
                        }
                        connectionState = CONNECTION_STATE_SESSION_CLOSED_TIMEOUT;
                        receiveUpdateConnectStates(CONNECTION_STATE_SESSION_CLOSED_TIMEOUT);
                        super.quitThread(false);
                        if (!hasOutSideListener()) {
                            sessionClose();
                        }
                        return null;
                    } else {
                        connectionState = CONNECTION_STATE_DISCONNECTED;
                        receiveUpdateConnectStates(CONNECTION_STATE_DISCONNECTED);
                    }

                    return null;
                }
                // On a timeout, the session and video timeout checks run and the loop tries again
                // with the same remaining length.
                if (ret == -3) {
                    checkP2pSessionTimeOut();
                    checkP2pVideoTimeOut(channel);
                }
                lastReadResult = ret;
                // Any result other than a timeout counts as activity and is passed to
                // sessionTimeOutFixed.
                if (ret != -3) {
                    sessionTimeOutFixed();
                }
                if (recvSize == 0) {
                    continue;
                }
                len -= recvSize;
                if (recvSize > 0) {
                    System.arraycopy(bs, 0, packer, b_off, recvSize);
                }
                b_off += recvSize;

            }
            return packer;
        } catch (OutOfMemoryError e) {
            TgLogger.infoWithProcess(getTag(), "readPPCS: outOfMemoryError = " + e);
            return null;
        }
    }

    /**
     * A control message is an 8-byte header holding a little-endian type at offset 0 and a body
     * size at offset 4, followed by that many body bytes on channel 0. The method returns -1 once
     * the IO-control thread has stopped, and otherwise 0, even when the header read failed.
     */
    @Override
    protected int recvIOCtrlFromDeviceHandle() {
        byte[] ioCtrlBytes = readPPCS((byte) 0, 8);
        if (!isRunningRecvIOCtrlThread)
            return -1;

        if (ioCtrlBytes != null) {
            int ioCtrlType = ByteUtils.bytesToIntLEAt(ioCtrlBytes, 0);
            int size = ByteUtils.bytesToIntLEAt(ioCtrlBytes, 4);
            TgLogger.debugFormat(getTag(), "Cs2Camera recvIOCtrlFromDeviceThread ioctrlType: %s [%x] size:%d ", getCmdInfo(ioCtrlType), ioCtrlType, size);
            if (size > 0) {
                byte[] bytes = readPPCS((byte) 0, size);
                recvIOCtrlFromDeviceContentHandle(ioCtrlType, bytes);
            }
        }
        return 0;
    }

    /**
     * The audio chunk is packed and written only while fewer than 262144 bytes are waiting in the
     * channel's write buffer. Otherwise the chunk is dropped.
     */
    @Override
    protected void sendAudioData(byte[] data, int size) {
        int[] wrSize = new int[1];
        PPCS_APIs.PPCS_Check_Buffer(sessionID, (byte) chIndexForSendAudio, wrSize, null);
        if (wrSize[0] < 262144) {
            byte[] bs = audioPacketG711aFrame(data, size);
            PPCS_APIs.PPCS_Write(sessionID, (byte) chIndexForSendAudio, bs, bs.length);
        }
    }

    /**
     * PPCS_Check_Buffer is used only to detect a broken session. A negative result is returned
     * without writing, and the pending-byte count is not used.
     */
    @Override
    protected int sendIOCtrl(IOCtrlMsg ioCtrlMsg) {
        int[] balance = new int[1];
        int ret = PPCS_APIs.PPCS_Check_Buffer(sessionID, (byte) 0x00, balance, null);
        if (ret < 0) {
            return ret;
        } else {
            byte[] ioCtrlPaket = sendIOCtrlPaket(ioCtrlMsg);
            ret = PPCS_APIs.PPCS_Write(sessionID, (byte) 0x00, ioCtrlPaket, ioCtrlPaket.length);
            return ret;
        }
    }

    /**
     * The close runs on a new thread with a copy of the id. sessionID is set to -1 at once, so
     * startConnect can open a new session without waiting for the close to finish.
     */
    @Override
    public synchronized void sessionClose() {
        TgLogger.debug(getTag(), "sessionClose sessionID = " + sessionID);
        if (sessionID >= 0) {
            int sessionID_temp = sessionID;
            new Thread(() -> closeSessionById(sessionID_temp)).start();
        }
        sessionID = -1;
        TgLogger.debug(getTag(), "sessionClose sessionID end = " + sessionID);

    }

    /**
     * Closes on the calling thread and falls back to PPCS_ForceClose when PPCS_Close returns
     * nonzero.
     */
    @Override
    protected void sessionForceClose() {
        if (sessionID >= 0) {
            TgLogger.infoWithProcess(getTag(), String.format("uuid:%s CS2 Connect P2p: %s  disconnect sessionID:%d %s connect ppcsConnect bEnableLanSearch", uid, p2pid, sessionID, Thread.currentThread().getName()));
            int ret = PPCS_APIs.PPCS_Close(sessionID);
            if (ret != 0) {
                PPCS_APIs.PPCS_ForceClose(sessionID);
            }
        }
        sessionID = -1;
    }

}
