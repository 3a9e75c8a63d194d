/*
 * Runs a peer-to-peer camera session. It holds the device identity and credentials, a connection
 * state machine, and a queue of IO control commands that subclasses carry over the transport.
 * Callers queue commands with sendIOCtrl. A sender thread takes them from ioCtrlQueue once
 * sessionID is non-negative and hands each to the abstract sendIOCtrl(IOCtrlMsg), while a receiver
 * thread keeps calling recvIOCtrlFromDeviceHandle. Connecting runs on a single-thread executor:
 * doStartThread closes any old session, drops stale commands and queues startConnect, and the
 * password reply handled in recvIOCtrlFromDeviceContentHandle moves the state to CONNECTED or
 * WRONG_PASSWORD. State changes and unhandled replies fan out through one internal listener to
 * every registered outside listener, and disconnect only tears down once none remain.
 */
package com.tg.app.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.HmacUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.tg.app.util.EventTracker;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.media.G711A;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;
import com.tg.data.media.OnICameraPlaybackListener;
import com.tg.data.media.OnICameraRecordListener;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The type Camera.
 */
public abstract class Camera implements Serializable {

    /**
     * Callback that takes a stream type. This class only stores it in onFrameType3ArriveCallback,
     * where subclasses can read it.
     */
    public interface OnFrameType3ArriveCallback {
        void onFrameType3Arrive(int streamType);
    }

    /**
     * Tracking key for the connect attempt. The connect task starts it, uploadP2pConnected ends it
     * with details, and a wrong-password reply records under it.
     */
    protected static final String EVENT_P2P_CONNECT = "p2p_connect";
    /**
     * Name given to the single worker thread of the connect executor, so connect work can be told
     * apart in thread dumps and logs.
     */
    protected static final String THREAD_P2P_CONN = "thread_p2p_connect";
    /**
     * The constant TAG.
     */
    protected static final String TAG = "CameraLog";
    /**
     * The constant CS2_P2pID.
     */
    public static final String CS2_P2pID = "YOUR_CS2_P2P_ID";

    public static final String CS2_P2pID_LSP = "YOUR_CS2_P2P_ID_LSP";
    public static final int SESSION_TIME_OUT = 1025;
    public static final int SESSION_TIME_OUT_FIXED = 1030;
    /**
     * The constant ChannelModeCMD.
     */
    public static final byte ChannelModeCMD = 0x00;
    /**
     * The constant ChannelModeAudio.
     */
    public static final int ChannelModeAudio = 0x01;
    /**
     * The constant ChannelModeVideo.
     */
    public static final int ChannelModeVideo = 0x02;
    /**
     * The constant ChannelModePlayBackVideo.
     */
    public static final int ChannelModePlayBackVideo = 0x03;

    public static final int ChannelModePlayBackAudio = 0x04;

    public static final int ChannelModeSpeak = 0x05;
    /**
     * startShow and stopShow compare specifyVideoChannel with this value to switch the mini-video
     * running flag on or off.
     */
    public static final int ChannelModeVideoMini = 0x06;
    /**
     * enableLanSearch copies this into checkPwd, and sendPwd then sends it unless the device is
     * low power.
     */
    public static final String P2p_PWD = "12345";
    public static final String P2p_Name = "icam365";
    public static final int FRAME_TYPE_DEVICE_REQUEST_DISCONNECT = 0x06;

    // 连接状态
    /**
     * The constant CONNECTION_STATE_NONE.
     */
    public static final int CONNECTION_STATE_NONE = 0x00;
    /**
     * Numbered out of sequence. Neither isNotConnected nor isConnectFailedOrDisconnected counts
     * this state.
     */
    public static final int CONNECTION_STATE_DEVICE_REQUEST_DISCONNECT = 0x0F;
    /**
     * The constant CONNECTION_STATE_CONNECTING.
     */
    public static final int CONNECTION_STATE_CONNECTING = 0x01;
    /**
     * The constant CONNECTION_STATE_CONNECTED.
     */
    public static final int CONNECTION_STATE_CONNECTED = 0x02;
    /**
     * The constant CONNECTION_STATE_DISCONNECTED.
     */
    public static final int CONNECTION_STATE_DISCONNECTED = 0x03;
    /**
     * The constant CONNECTION_STATE_UNKNOWN_DEVICE.
     */
    public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 0x04;
    /**
     * The constant CONNECTION_STATE_WRONG_PASSWORD.
     */
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 0x05;
    /**
     * The constant CONNECTION_STATE_TIMEOUT.
     */
    public static final int CONNECTION_STATE_TIMEOUT = 0x06;
    /**
     * The constant CONNECTION_STATE_UNSUPPORTED.
     */
    public static final int CONNECTION_STATE_UNSUPPORTED = 0x07;
    /**
     * The constant CONNECTION_STATE_CONNECT_FAILED.
     */
    public static final int CONNECTION_STATE_CONNECT_FAILED = 0x08;
    /**
     * Negative, so it cannot clash with any of the small positive state codes in this list.
     */
    public static final int CONNECTION_STATE_REQUIRE_DOWNGRADE = -100;
    /**
     * The constant CONNECTION_STATE_SESSION_TIMEOUT.
     */
    public static final int CONNECTION_STATE_SESSION_TIMEOUT = 0x09;
    /**
     * The constant CONNECTION_STATE_SESSION_CONNECTED.
     */
    public static final int CONNECTION_STATE_SESSION_CONNECTED = 0x0a;

    /**
     * isNotConnected treats this state as not connected, but isConnectFailedOrDisconnected does
     * not.
     */
    public static final int CONNECTION_STATE_SESSION_CLOSED_TIMEOUT = 0x0d;

    public static final int CONNECTION_STATE_REACH_MAX_CONNECTIONS = 0x0e;

    /**
     * The constant FRAME_INFO_SIZE.
     */
    public static final int FRAME_INFO_SIZE = 16;
    /**
     * The constant BUF_MSG_MAX_SIZE.
     */
    public static final int BUF_MSG_MAX_SIZE = 1024;
    /**
     * The constant VIDEO_BUF_SIZE.
     */
    public static final int VIDEO_BUF_SIZE = 1000000;
    /**
     * Default for dataReceiveTimeOut, in milliseconds (8 seconds).
     */
    public static final long TIME_OUT_WHEN_NOT_RECEIVE_DATA = 8000L;
    public static final String EXT_UUID = "camera_ext_uuid";

    /**
     * Device identity. It appears in logs and tracking maps, and for low-power devices it also
     * goes into the HMAC that sendPwd builds.
     */
    public String uid;
    /**
     * The P 2 pid.
     */
    public String p2pid;
    /**
     * The Device name.
     */
    public String deviceName = "";
    /**
     * The Check pwd.
     */
    public String checkPwd;
    /**
     * The View account.
     */
    public String viewAccount = "admin";
    /**
     * The View pwd.
     */
    public String viewPwd = "admin888888";
    /**
     * 当前视频通道
     */
    private int cameraIndex = 0;

    /**
     * 从设备订阅的视频通道，-1:不指定
     */
    public int specifyVideoChannel = -1;

    /**
     * Starts at TIME_OUT_WHEN_NOT_RECEIVE_DATA and changes only through setDataReceiveTimeOut.
     */
    protected long dataReceiveTimeOut = TIME_OUT_WHEN_NOT_RECEIVE_DATA;

    private long clickTime = 0;

    /**
     * Kept apart from the enableLanSearch boolean: getEnableLanSearch returns this byte, while
     * isEnableLanSearch returns the boolean.
     */
    private byte lanSearchMode;

    /**
     * The Device status.
     */
    public int preConnect = 0;// 0 close 1 open
    /**
     * The Is online.
     */
    public int is_online;

    public long deviceId;
    /**
     * The Av channel.
     */
    public int avChannel = -1;
    /**
     * Channel that startShowMini and stopShowMini put in their start and stop messages, through
     * getAvChannelMini.
     */
    public int avChannelMini = -1;
    /**
     * The Ch index for recv audio.
     */
    public int chIndexForRecvAudio = -1;
    /**
     * The Ch index for send audio.
     */
    public int chIndexForSendAudio = -1;
    /**
     * A negative value means no open session. Both IO control loops poll it before doing work, and
     * doStartThread closes the session first when the value is zero or more.
     */
    public volatile int sessionID = -1;
    /**
     * The Device type.
     */
    public String device_type;

    public String desKey;
    /**
     * The is shared.
     */
    public boolean isShared;

    public String p2pPlatform;

    /**
     * Volatile because the connect executor and the receive thread write it while caller threads
     * read it through connectionState(), isConnected() and the other checks.
     */
    public volatile int connectionState;// 0:none 1:connecting 2:connected 3:disconnected 4:unknown device
    protected boolean iFrameFirst = false;
    public int avIndex;
    /**
     * First argument of every playback control packet built in the playback_ methods.
     */
    public int avIndex_P = -1;
    /**
     * When true, sendPwd sends a time-based HMAC string instead of checkPwd, and a pre-connected
     * session gets the enter/leave setup keep-alive.
     */
    protected boolean lowPowerDevice;
    /**
     * sendPwd clears it, and the password reply (type 32771) sets it again.
     */
    protected boolean isRecvPwd;
    protected Lock lock = new ReentrantLock();
    // thread
    protected CameraThread sendTOCtrlThread, recvTOCtrlThread;
    /**
     * startShow creates the live video and audio threads once and reuses them. quitThread quits
     * them and sets them to null, so the next startShow builds fresh ones.
     */
    protected CameraHandlerThread recvVideoThread, recvAudioThread, playbackVideoThread, playbackAudioThread, recvVideoMiniThread;
    /**
     * Each handler is bound to the looper of the thread with the same name. Their queues are
     * cleared on every start and stop of a show.
     */
    protected CameraHandler recvVideoHandler, recvAudioHandler, playbackVideoHandler, playbackAudioHandler, recvVideoMiniHandler;
    /**
     * Loop guards. Each IO control loop runs while its flag is true. createIOCtrlThread sets both
     * flags before starting the threads, and quitThread clears every flag.
     */
    protected volatile boolean isRunningSendIOCtrlThread = false;
    protected volatile boolean isRunningRecvIOCtrlThread = false;
    protected volatile boolean isRunningRecvVideoThread = false;
    protected volatile boolean isRunningRecvAudioThread = false;
    protected volatile boolean isRunningSendAudioThread = false;
    protected volatile boolean isRunningRecvAudioThread_P = false;
    protected volatile boolean isRunningRecvVideoThread_P = false;
    protected volatile boolean isRunningRecvVideoMiniThread = false;
    /**
     * Changed only by startAudio and stopAudio. Neither sends a command to the device.
     */
    protected boolean isPlayAudio = false;
    /**
     * Guards for playback. playback_Pause and playback_Stop return early when their flag is
     * already set, and playback_PlayRecord clears both.
     */
    protected boolean isPlaybackPause = false, isPlaybackStop = false;
    /**
     * Unbounded, so offer in sendIOCtrl never blocks or fails, while take in the sender thread
     * blocks until a command arrives.
     */
    protected LinkedBlockingQueue<IOCtrlMsg> ioCtrlQueue = new LinkedBlockingQueue<IOCtrlMsg>();
    /**
     * Copy-on-write list: every loop over it walks a snapshot, so listeners can register or
     * unregister during a callback. Transient, so listeners are left out of serialization.
     */
    protected final transient List<OnICameraListener> onICameraListenerList = new CopyOnWriteArrayList<>();
    /**
     * Created once in the constructor and never replaced. Every state change and forwarded reply
     * passes through it on the way to the outside listeners.
     */
    protected final transient OnICameraListener internalCameraListener;
    protected transient OnICameraAVListener cameraAVListener;
    protected transient OnICameraRecordListener recordListener;
    protected transient OnICameraPlaybackListener playbackListener;
    protected int timeout_ms = 1000;
    protected boolean reConnected = false;
    /**
     * Sent with the password as 1 or 0. It is set by enableLanSearch and cleared by
     * disableLanSearch.
     */
    protected boolean enableLanSearch = false;
    /**
     * Allows one password attempt per session. reSendPwd sets it, and doStartThread clears it
     * before each new connect.
     */
    private boolean pwdSent = false;
    protected float maxAmplitude = 0;
    /**
     * Connect tasks run here one at a time, in the order they were queued.
     */
    protected ExecutorService executorService = null;

    /**
     * These go into the success report built by uploadP2pConnected.
     */
    public String mode, myWanIP, remoteIp;

    public int remotePort = 0;

    /**
     * Thread factory for the connect executor. It only sets the thread name.
     */
    private static Thread createP2pThread(final Runnable r) {
        Thread thread = new Thread(r);
        thread.setName(THREAD_P2P_CONN);
        return thread;
    }

    /**
     * A single worker thread means two queued connect tasks never overlap. The second one runs
     * after the first returns and sees the state the first left behind.
     */
    private void initExecutor() {
        executorService = Executors.newSingleThreadExecutor(Camera::createP2pThread);
    }

    /**
     * Instantiates a new Camera.
     *
     * @param uid       the uid
     * @param p2pid     the p 2 pid
     * @param name      the name
     * @param checkPwd the check pwd
     */
    public Camera(String uid, String p2pid, String name, String checkPwd) {
        this.uid = uid;
        this.p2pid = p2pid;
        this.deviceName = name;
        this.checkPwd = checkPwd;
        isRunningRecvAudioThread = false;
        isRunningRecvVideoThread = false;
        isRunningRecvIOCtrlThread = false;
        isRunningSendIOCtrlThread = false;
        isRunningSendAudioThread = false;
        isRunningRecvAudioThread_P = false;
        isRunningRecvVideoThread_P = false;
        connectionState = CONNECTION_STATE_NONE;
        isPlayAudio = false;
        TgLogger.infoWithProcess(TAG, "[init] uid = "+uid);
        TgLogger.infoWithProcess(TAG, "[init] p2pid = "+p2pid);
        TgLogger.infoWithProcess(TAG, "[init] deviceName = "+name);
        // The password itself is kept out of the log.
        TgLogger.infoWithProcess(TAG, "[init] checkPwd = ***");
        // The executor must exist before connect can be called, or doStartThread would take its
        // DISCONNECTED branch.
        initExecutor();
        // Single entry point that fans events out to onICameraListenerList. Subclasses report
        // through receiveUpdateConnectStates and receiveIOCtrlData, which call into this object.
        internalCameraListener = new OnICameraListener() {

            @Override
            public void receiveUpdateConnectStates(int state) {
                TgLogger.infoWithProcess(TAG, uid+" Internal][receiveUpdateConnectStates] state = " + state);
                // Listeners are called in registration order. One try covers the whole loop, so a
                // listener that throws stops delivery to the listeners after it. Changing the list
                // during the loop does not affect the delivery already in progress.
                if (hasOutSideListener()) {
                    try {
                        for (OnICameraListener listener : onICameraListenerList) {
                            TgLogger.infoWithProcess(TAG, uid+" [Internal][receiveUpdateConnectStates] callback for : " + listener);
                            listener.receiveUpdateConnectStates(state);
                        }
                    } catch (Throwable e) {
                        TgLogger.infoWithProcess(TAG, uid+" [Internal][receiveUpdateConnectStates] throwable = " + e);
                    }
                } else {
                    TgLogger.infoWithProcess(TAG, uid+" [Internal][receiveUpdateConnectStates] hasOutSideListener  null");
                }
            }

            @Override
            public void receiveIOCtrlData(int ioType, byte[] ioCtrlBuf) {
                TgLogger.infoFormat(TAG, "[Internal][receiveIOCtrlData] type = %x", ioType);
                // Same delivery rules as the state callback: registration order, and one try
                // around the whole loop. When no outside listener exists, the data is dropped
                // without a log line.
                if (hasOutSideListener()) {
                    try {
                        for (OnICameraListener listener : onICameraListenerList) {
                            TgLogger.infoWithProcess(TAG, "[Internal][receiveIOCtrlData] callback for : " + listener);
                            listener.receiveIOCtrlData(ioType, ioCtrlBuf);
                        }
                    } catch (Throwable e) {
                        TgLogger.infoWithProcess(TAG, "[Internal][receiveIOCtrlData] throwable = " + e);
                    }
                }
            }
        };
    }

    /**
     * Receive loop run on recvTOCtrlThread. While no session is open it sleeps one second between
     * checks. Once a session is open it calls the subclass handler back to back, and a negative
     * result ends the loop and the thread.
     */
    private void recvIOCtrlFromDeviceLoop() {
        TgLogger.infoFormat(TAG, getTag() + " recvIOCtrlFromDeviceThread start ......%s(%s)", deviceName, uid);
        while (isRunningRecvIOCtrlThread) {
            if (sessionID >= 0) {
                // Expected to read one reply and pass its content to
                // recvIOCtrlFromDeviceContentHandle.
                int ret = recvIOCtrlFromDeviceHandle();
                TgLogger.infoWithProcess(TAG, " recvIOCtrlFromDeviceThread recvIOCtrlFromDeviceHandle ret = " + ret);
                if (ret < 0) {
                    break;
                }
            } else {
                TgLogger.infoFormat(TAG, getTag() + " recvIOCtrlFromDeviceThread sleep ......%s(%s)", deviceName, uid);
                SystemClock.sleep(1000);
            }
        }
        TgLogger.infoFormat(TAG, getTag() + " recvIOCtrlFromDeviceThread exit ......%s(%s)", deviceName, uid);
    }

    /**
     * Builds a new thread on every call. The loop exits at once unless isRunningRecvIOCtrlThread
     * is already true, which createIOCtrlThread sets first.
     */
    private void startRecvIOCtrlThread() {
        recvTOCtrlThread = new CameraThread(Camera.this::recvIOCtrlFromDeviceLoop);
        recvTOCtrlThread.setName("recvIOCtrlFromDeviceThread");
        recvTOCtrlThread.start();
    }

    /**
     * Sender loop: it waits until a session exists, then blocks on the queue and passes each
     * command to the abstract sendIOCtrl(IOCtrlMsg), logging the result.
     */
    private void startSendIOCtrlThread() {
        sendTOCtrlThread = new CameraThread(new Runnable() {
            @Override
            public void run() {
                TgLogger.infoFormat(TAG, getTag() + " sendIOCtrlFromMsgThread start ......%s", deviceName);
                while (isRunningSendIOCtrlThread) {
                    // Commands queued before the session opens stay in the queue and are sent once
                    // sessionID turns non-negative.
                    if (sessionID < 0) {
                        SystemClock.sleep(1000);
                        continue;
                    }
                    synchronized (this) {
                        IOCtrlMsg msg = null;
                        TgLogger.infoWithProcess(TAG, getTag() + " "+uid+" sendIOCtrlFromMsgThread wait for msg ... " + ioCtrlQueue.size());
                        try {
                            // Blocks until a command arrives. An interrupt from quitThread leaves
                            // msg null, so nothing is sent and the loop rechecks its flag.
                            msg = ioCtrlQueue.take();
                        } catch (InterruptedException e) {
                            try {
                                TgLogger.infoWithProcess(TAG, getTag() + " "+uid+" sendIOCtrlFromMsgThread interrupt ! ioCtrlQueue.size = " + ioCtrlQueue.size());
                            } catch (Throwable ee) {
                                TgLogger.infoWithProcess(TAG, getTag() + " "+uid+" sendIOCtrlFromMsgThread interrupt error 2: " + ee);
                            }
                            e.printStackTrace();
                        }
                        if (msg != null) {
                            // The transport result is only logged. A failed send is neither
                            // retried nor queued again.
                            int tmpRet = sendIOCtrl(msg);
                            TgLogger.infoFormat(TAG, getTag() + " " + uid + " sendIOCtrlFromMsgThread ioctrlType: %s [%x]  rect:%d SID[%d] size:%d ",
                                    getCmdInfo(msg.ioType), msg.ioType, tmpRet, sessionID, msg.ioCtrlBuf.length);
                            TgLogger.infoWithProcess(TAG, getTag() + " " + uid+" sendIOCtrlFromMsgThread after send: ioCtrlQueue.size = " + ioCtrlQueue.size());
                        }
                    }
                }
                TgLogger.infoFormat(TAG, getTag() + " sendIOCtrlFromMsgThread finish ......%s", deviceName);
            }
        });
        sendTOCtrlThread.setName("sendIOCtrlFromMsgThread");
        if (sendTOCtrlThread != null) {
            sendTOCtrlThread.start();
        }
    }

    /**
     * Halves the byte count when encoding to G.711 A-law. 320 bytes of input give 160 bytes of
     * output. An odd length drops its last byte: 321 bytes also give 160, and only the first 320
     * are encoded.
     */
    protected byte[] audioPacketG711a(byte[] input) {
        G711A coder = new G711A();
        byte[] output = new byte[input.length / 2];
        coder.encode(input, 0, output.length * 2, output);
        return output;
    }

    /**
     * Clean io ctrl.
     */
    public void cleanIOCtrl() {
        // Drops every command still waiting to be sent. doStartThread calls this so that a new
        // session does not send the commands left from the old one.
        TgLogger.infoWithProcess(TAG, "[cleanIOCtrl] ...");
        synchronized (this) {
            if (!ioCtrlQueue.isEmpty()) {
                TgLogger.infoWithProcess(TAG, "[cleanIOCtrl] clear");
                ioCtrlQueue.clear();
            }
        }
    }

    /**
     * Clear listener.
     */
    public void clearListener() {
        // After this, hasOutSideListener is false, so a following disconnect() goes through to
        // disconnectInternal.
        onICameraListenerList.clear();
        recordListener = null;
        cameraAVListener = null;
        playbackListener = null;
        TgLogger.infoWithProcess(TAG, getTag() + "[registerICameraListener] clear "+uid);
    }

    /**
     * Connect.
     */
    public void connect() {
        // Logs the caller's stack, then leaves every decision to doStartThread, which ignores the
        // call while the state is CONNECTING or CONNECTED.
        TgLogger.logStackTrace(getTag() + "_connect");
        TgLogger.debug(TAG, "connectionState === " + connectionState + "devicename = " + deviceName);
        doStartThread();
    }

    /**
     * Both flags are set before the threads start; otherwise each loop would test its flag, find
     * it false and exit at once.
     */
    protected void createIOCtrlThread() {
        isRunningSendIOCtrlThread = true;
        isRunningRecvIOCtrlThread = true;
        startSendIOCtrlThread();
        startRecvIOCtrlThread();
    }

    /**
     * Disable lan search.
     *
     * @param checkPwd the check pwd
     */
    public void disableLanSearch(String checkPwd) {
        // Turns LAN search off and sets the password that sendPwd will use next.
        enableLanSearch = false;
        this.checkPwd = checkPwd;
    }

    /**
     * Disconnect.
     */
    public final void disconnect() {
        // Works as a shared-use guard: while any outside listener is registered, the call only
        // logs them and returns. The real teardown runs only after the last listener has
        // unregistered or clearListener has run.
        TgLogger.infoWithProcess(TAG, getTag() + " [disconnect-camera] ");
        if (hasOutSideListener()) {
            TgLogger.infoWithProcess(TAG, "[disconnect-camera] still has listener, not disconnect, size = " + onICameraListenerList.size());
            for (OnICameraListener listener : onICameraListenerList) {
                TgLogger.infoWithProcess(TAG, "[disconnect-camera]     |___ " + listener);
            }
            return;
        }
        TgLogger.infoWithProcess(TAG, "[disconnect-camera] no listener , call real disconnect ...");
        disconnectInternal();
    }

    protected abstract void disconnectInternal();

    /**
     * Starts a connection only when the state is neither CONNECTING nor CONNECTED, so repeated
     * calls while a connection is in progress do nothing and leave its queued commands (the
     * password among them) in place. Any open session is closed first, and the commands left over
     * from it are dropped so they are not sent on the new one. pwdSent is reset so that reSendPwd
     * gets one fresh password attempt on the new session. The IO control loop flags are cleared
     * before the connect task is queued.
     */
    protected synchronized void doStartThread() {
        TgLogger.infoWithProcess(TAG, uid+" Cs2Camera sessionID " + sessionID + " connectionState " + connectionState);
        TgLogger.infoWithProcess(TAG, "connectionState = " + connectionState + ", enableLanSearch = " + enableLanSearch);
        if (connectionState != CONNECTION_STATE_CONNECTING && connectionState != CONNECTION_STATE_CONNECTED) {
            cleanIOCtrl();
            if (sessionID >= 0) {
                sessionClose();
            }
            pwdSent = false;
            isRunningSendIOCtrlThread = false;
            isRunningRecvIOCtrlThread = false;

            // The executor is null or shut down only if something outside this method did that.
            // Then no connect can run, so the state is reported as DISCONNECTED at once.
            if (executorService != null && !executorService.isShutdown()) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The state is checked again on the executor thread because it may have
                        // changed after the task was queued. Example: two connect calls while
                        // DISCONNECTED both pass the outer check and queue a task. The first task
                        // sets CONNECTING, so the second returns here.
                        if (connectionState == CONNECTION_STATE_CONNECTING || connectionState == CONNECTION_STATE_CONNECTED) {
                            return;
                        }
                        // The state is set before listeners are notified, so a listener that reads
                        // connectionState() sees CONNECTING.
                        connectionState = CONNECTION_STATE_CONNECTING;
                        receiveUpdateConnectStates(CONNECTION_STATE_CONNECTING);
                        // Hook for subclasses to drop any transport leftovers before startConnect.
                        // The default does nothing.
                        sessionForceClose();
                        EventTracker.startEvent(EVENT_P2P_CONNECT);
                        startConnect();
                    }
                });
            } else {
                TgLogger.debug(TAG, "connectionState = " + "CONNECTION_STATE_DISCONNECTED");
                connectionState = CONNECTION_STATE_DISCONNECTED;
                receiveUpdateConnectStates(connectionState);
            }
        }
    }

    /**
     * Empty by default. The connect task calls it just before startConnect.
     */
    protected void sessionForceClose() {
    }

    /**
     * Runs on the connect executor thread, after the state has become CONNECTING.
     */
    protected abstract void startConnect();

    /**
     * closeCSConnectThread .
     */
    protected void closeConnectThread() {
    }

    /**
     * Enable lan search.
     */
    public void enableLanSearch() {
        // Turns LAN search on and switches checkPwd to the fixed P2p_PWD value.
        enableLanSearch = true;
        checkPwd = P2p_PWD;
    }

    /**
     * Sets alarm light state cmd.
     */
    @Deprecated
    public void setAlarmLightStateCMD(int isOpenAlarmLight) {
        // Queued like every command here: nothing is sent until the sender thread runs with an
        // open session.
        sendIOCtrl(1090, AVIOCTRLDEFs.IntStatePacket.encodeState(isOpenAlarmLight));
    }


    /**
     * Gets battery status cmd.
     */
    @Deprecated
    public void getBatteryStatusCMD() {
        // The payload is a single zero byte.
        sendIOCtrl(1062, new byte[1]);
    }

    @Deprecated
    public void getZoomOr2LensesCMD() {
        // Uses 0 for the isLoop argument of the overload below.
        getZoomOr2LensesCMD(0);
    }

    /**
     * Gets PrimaryVIew.
     */
    @Deprecated
    public void getPrimaryViewCmd() {
        sendIOCtrl(1088, new byte[1]);
    }

    public int connectionState() {
        return connectionState;
    }

    public boolean isConnected() {
        return connectionState == CONNECTION_STATE_CONNECTED;
    }

    /**
     * Unlike isConnectFailedOrDisconnected, this also counts NONE and SESSION_CLOSED_TIMEOUT as not
     * connected.
     */
    public boolean isNotConnected() {
        return (connectionState == CONNECTION_STATE_NONE)
                || (connectionState == CONNECTION_STATE_CONNECT_FAILED)
                || (connectionState == CONNECTION_STATE_DISCONNECTED)
                || (connectionState == CONNECTION_STATE_SESSION_CLOSED_TIMEOUT);
    }

    /**
     * Narrower than isNotConnected: only CONNECT_FAILED and DISCONNECTED count.
     */
    public boolean isConnectFailedOrDisconnected() {
        return ((connectionState == CONNECTION_STATE_CONNECT_FAILED)
                || (connectionState == CONNECTION_STATE_DISCONNECTED));
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    /**
     * Gets enable lan search.
     *
     * @return the enable lan search
     */
    public byte getEnableLanSearch() {
        // Returns the lanSearchMode byte from setEnableLanSearch, not the enableLanSearch boolean.
        return lanSearchMode;
    }

    public void setEnableLanSearch(byte lanSearchMode) {
        this.lanSearchMode = lanSearchMode;
    }

    public float getMaxAmplitude() {
        return maxAmplitude;
    }

    public void setDataReceiveTimeOut(long dataReceiveTimeOut) {
        this.dataReceiveTimeOut = dataReceiveTimeOut;
    }

    /**
     * Gets preConnect.
     *
     * @return the preConnect
     */
    public int getPreConnect() {
        return preConnect;
    }

    /**
     * Is preConnect boolean.
     *
     * @return the boolean
     */
    public boolean isPreConnect() {
        // Only the value 1 counts as pre-connect. Any other value, including 0, gives false.
        return preConnect == 1;
    }

    /**
     * Gets device type.
     *
     * @return the device type
     */
    public String getDevice_type() {
        return device_type;
    }

    /**
     * Sets device type.
     *
     * @param device_type the device type
     */
    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    /**
     * Is enableLanSearch or not.
     *
     * @return the boolean
     */
    public boolean isEnableLanSearch() {
        return enableLanSearch;
    }

    /**
     * Gets remote ip.
     *
     * @return the remote ip
     */
    public String getRemoteIp() {
        return remoteIp;
    }

    /**
     * Sets remote ip.
     *
     * @param remoteIp the remote ip
     */
    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    /**
     * Gets remote port.
     *
     * @return the remote port
     */
    public int getRemotePort() {
        return remotePort;
    }

    /**
     * Sets remote port.
     *
     * @param remotePort the remote port
     */
    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    /**
     * Sets preConnect.
     *
     * @param preConnect the preConnect
     */
    public void setPreConnect(int preConnect) {
        this.preConnect = preConnect;
    }


    /**
     * Sets zoom or 2 lens cmd.
     *
     * @param value the value
     */
    @Deprecated
    public void set2LensesCmd(float value) {
        // The first two coordinates are fixed at -1 and the value goes in the third.
        byte[] data_coordinate = AVIOCTRLDEFs.Vector3f.encodeVectorWithIds(-1.0F, -1.0F, value, 0, 1);
        sendIOCtrl(1032, data_coordinate);
    }

    @Deprecated
    public void getZoomOr2LensesCMD(int isLoop) {
        byte[] send_buffer = new byte[4];
        // isLoop is written as four little-endian bytes, filling the whole payload.
        System.arraycopy(ByteUtils.intToBytesLE(isLoop), 0, send_buffer, 0, 4);
        sendIOCtrl(1034, send_buffer);
    }

    /**
     * Get 2 lenses cap zoom cmd message.
     */
    @Deprecated
    public void get2LensesCapZoomCMD() {
        byte[] sd_Buffer = new byte[8];
        sendIOCtrl(1106, sd_Buffer);
    }

    /**
     * Gets watch pos cmd.
     */
    @Deprecated
    public void getWatchPosCMD() {
        byte[] sd_Buffer = new byte[8];
        sendIOCtrl(1112, sd_Buffer);
    }

    @Deprecated
    public void setCloseCMD(int opt) {
        sendIOCtrl(1044, AVIOCTRLDEFs.IntPayloadPacket.encodeValue(opt));
    }

    /**
     * Sets microphone cmd.
     *
     * @param type the type
     */
    @Deprecated
    public void setMicrophoneCMD(int type) {
        sendIOCtrl(32820, AVIOCTRLDEFs.IntTailPacket.encodeTail(type));
    }

    /**
     * Sets enter setup cmd.
     */
    @Deprecated
    public void setEnterSetupCMD() {
        sendIOCtrl(824, new byte[1]);
        // Cancels any leave-setup timer still pending, so a timer from setLowPowDevicePreconnect
        // does not fire after this explicit command.
        cancelLeaveSetupTask();
    }

    /**
     * Sets leave setup cmd.
     */
    @Deprecated
    public void setLeaveSetupCMD() {
        sendIOCtrl(822, new byte[1]);
        // The same cancel applies when setLeaveSetupCMD runs from the timer itself, which is a
        // no-op because the task has already been taken from the queue.
        cancelLeaveSetupTask();
    }

    /**
     * A single Runnable instance, because Handler.removeCallbacks matches by identity. A new
     * lambda each time could not cancel the one already posted.
     */
    private Runnable leaveSetupTask = this::onLeaveSetupTimeout;

    /**
     * Runs on the main thread 60 seconds after setLowPowDevicePreconnect. It sends the leave-setup
     * command.
     */
    private void onLeaveSetupTimeout() {
        setLeaveSetupCMD();
    }

    private void cancelLeaveSetupTask() {
        // Removes only this task from the shared main handler. Other posts to that handler are
        // left alone.
        ThreadUtils.getMainHandler().removeCallbacks(leaveSetupTask);
    }

    /**
     * Gets signal level cmd.
     */
    @Deprecated
    public void getSignalLevelCMD() {
        sendIOCtrl(1064, new byte[1]);
    }

    /**
     * Sets led status cmd.
     */
    @Deprecated
    public void setLedStatusCMD(int value) {
        sendIOCtrl(1058, AVIOCTRLDEFs.IntPayloadPacket.encodeValue(value));
    }

    /**
     * Sets primaryview cmd.
     */
    @Deprecated
    public void setPrimaryViewCmd(int circle) {
        sendIOCtrl(1086, AVIOCTRLDEFs.IntSuffixPacket.encodeSuffix(circle));
    }

    @Deprecated
    public void sendPTZCMD(int ptzCmd, int ptzValue) {
        sendIOCtrl(4097, AVIOCTRLDEFs.SixBytePacket.encodeSixBytes((byte) ptzCmd, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) ptzValue));
    }

    @Deprecated
    public void sendPTZCMD(int ptzCmd, int ptzValue, byte param) {
        sendIOCtrl(4097, AVIOCTRLDEFs.SixBytePacket.encodeSixBytes((byte) ptzCmd, (byte) 0, param, (byte) 0, (byte) 0, (byte) ptzValue));
    }

    /**
     * Maps a direction command to x/y steps for the short PTZ command.
     */
    @Deprecated
    public void sendPTZCMDShort(int ptzCmd, int ptzValue) {
        // Only the direction values 6, 3, 1 and 2 move: 6 gives x=5, 3 gives x=-5, 1 gives y=10, 2
        // gives y=-10, and any other value sends zero steps. Example: ptzCmd=2 with ptzValue=7
        // sends (0, -10, 0, 7).
        sendPTZCMDShort(ptzCmd == 6 ? 5 : ptzCmd == 3 ? -5 : 0, ptzCmd == 1 ? 10 : ptzCmd == 2 ? -10 : 0, 0, ptzValue);
    }

    @Deprecated
    public void sendPTZCMDShort(int stepX, int stepY, int stepZ, int ptzValue) {
        // Packs the three steps and ptzValue as four ints into one short PTZ command.
        sendIOCtrl(4096, AVIOCTRLDEFs.IntTripleNodePacket.encodeFourInts(stepX, stepY, stepZ, ptzValue));
    }

    public void setVideoChannel(int videoChannel) {
        TgLogger.infoWithProcess(TAG, "[setVideoChannel] " + videoChannel);
        // -1 means no specific channel. Any other value replaces avChannel at the next startShow
        // or stopShow.
        this.specifyVideoChannel = videoChannel;
    }

    protected int getAvChannelMini() {
        return avChannelMini;
    }

    protected int getAvChannel() {
        return avChannel;
    }

    protected int getAudioChannel() {
        return chIndexForRecvAudio;
    }

    protected int getSendAudioChannel() {
        return chIndexForSendAudio;
    }

    public void setCameraIndex(int index) {
        TgLogger.infoWithProcess(TAG, "[setVideoChannel] " + cameraIndex);
        this.cameraIndex = index;
    }

    /**
     * Sets the receive flags first, then queues the video start (511) and audio start (768), then
     * makes sure the live handler threads exist. The commands only go out once the sender thread
     * has a session.
     */
    public void startShow() {
        TgLogger.debug(TAG, "startShow");
        TgLogger.debug(TAG, "ThreadCS2Video startShow");
        String msg = String.format("P2P_LIVE_SHOW_START  p2p:%s uuid:%s recTime:%s", p2pid, uid, TimeUtils.getNowTimeWithMillis());
        EventTracker.recordEvent("P2p_live", msg);
        TgLogger.debug(TAG, msg);

        isRunningRecvVideoThread = true;
        isRunningRecvAudioThread = true;

        startShowLeaveSetup();
        // A specified channel overrides avChannel for this and later messages. Example:
        // specifyVideoChannel=6 sets avChannel to 6 and also turns the mini-video flag on.
        if (specifyVideoChannel != -1) {
            avChannel = specifyVideoChannel;
            if (specifyVideoChannel == ChannelModeVideoMini) {
                isRunningRecvVideoMiniThread = true;
            }
        }

        TgLogger.infoWithProcess(TAG, "[startShow] avChannel = " + avChannel);
        TgLogger.infoWithProcess(TAG, "[startShow] cameraIndex = " + cameraIndex);
        // Payload carries the video channel and the current camera index.
        byte[] startMsg = AVIOCTRLDEFs.IntPairBytes.encodePairBytes(getAvChannel(), cameraIndex);
        sendIOCtrl(511, startMsg);

        byte[] start_audio = AVIOCTRLDEFs.IntPairBytes.encodePairBytes(getAudioChannel(), 0);
        sendIOCtrl(768, start_audio);
        isPlaybackPause = false;
        // The threads are created only the first time and reused on later shows, until quitThread
        // sets them back to null.
        if (recvVideoThread == null) {
            recvVideoThread = new CameraHandlerThread("CS2Video-thread");
            recvVideoThread.start();
            recvVideoHandler = new CameraHandler(recvVideoThread.getLooper());
        }
        if (recvAudioThread == null) {
            recvAudioThread = new CameraHandlerThread("CS2Audio-thread");
            recvAudioThread.start();
            recvAudioHandler = new CameraHandler(recvAudioThread.getLooper());
        }
        // Clears anything still queued from an earlier show, so old frames or tasks do not run
        // against the new stream.
        recvVideoHandler.removeCallbacksAndMessages(null);
        recvAudioHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 计划设备是休眠设备,休眠设备+预连接才发送此指令
     */
    public void startShowLeaveSetup() {
        // Applies only when the device is low power and preConnect is 1. In every other case
        // nothing is sent.
        if (lowPowerDevice && isPreConnect()) {
            setLeaveSetupCMD();
        }
    }

    /**
     * 低功耗设备  开启低功耗长连接时的保活
     */
    public void setLowPowDevicePreconnect() {
        // Keep-alive for a pre-connected low-power device: it enters setup now and schedules a
        // leave 60 seconds later. Any earlier timer is cancelled first, so only one is ever
        // pending. Example: calls at 0 s and 30 s give a single leave at 90 s.
        if (lowPowerDevice && isPreConnect()) {
            TgLogger.infoWithProcess(TAG, getTag() + " lowPower Device preconnect send ENTER_SETUP  ");
            sendIOCtrl(824, new byte[1]);
            cancelLeaveSetupTask();
            ThreadUtils.getMainHandler().postDelayed(leaveSetupTask, 60 * 1000);
        }
    }

    /**
     * Uses camera index 1 and the mini channel, and does not change the main show flags.
     */
    public void startShowMini() {
        TgLogger.infoWithProcess(TAG, "ThreadCS2Video startShowMini");
        isRunningRecvVideoMiniThread = true;
        byte[] startMsg = AVIOCTRLDEFs.IntPairBytes.encodePairBytes(getAvChannelMini(), 1);
        sendIOCtrl(511, startMsg);
    }

    /**
     * Stop show.
     */
    public void stopShow() {
        // Mirrors startShow: it applies the same channel override, queues video stop (767) and
        // audio stop (769), then clears the flags. The handler threads keep running; only their
        // queues are cleared.
        TgLogger.debug(TAG, "stopShow");
        if (specifyVideoChannel != -1) {
            avChannel = specifyVideoChannel;
            if (specifyVideoChannel == ChannelModeVideoMini) {
                isRunningRecvVideoMiniThread = false;
            }
        }
        byte[] stopMsg = AVIOCTRLDEFs.IntPairBytes.encodePairBytes(getAvChannel(), cameraIndex);
        sendIOCtrl(767, stopMsg);

        byte[] stop_audio = AVIOCTRLDEFs.IntPairBytes.encodePairBytes(getAudioChannel(), 0);
        sendIOCtrl(769, stop_audio);

        isRunningRecvVideoThread = false;
        isRunningRecvAudioThread = false;

        if (recvVideoHandler != null) {
            recvVideoHandler.removeCallbacksAndMessages(null);
        }
        if (recvAudioHandler != null) {
            recvAudioHandler.removeCallbacksAndMessages(null);
        }
    }

    public void stopShowMini() {
        // Uses the same channel and index pair as startShowMini, so the device gets a matching
        // stop.
        byte[] stopMsg = AVIOCTRLDEFs.IntPairBytes.encodePairBytes(getAvChannelMini(), 1);
        sendIOCtrl(767, stopMsg);
        isRunningRecvVideoMiniThread = false;

        if (recvVideoMiniHandler != null) {
            recvVideoMiniHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only the local flag changes. No command is queued.
     */
    public void startAudio() {
        isPlayAudio = true;
    }

    public void stopAudio() {
        isPlayAudio = false;
    }

    /**
     * Start speaking.
     */
    public void startSpeaking() {
        // Queues command 818 on the send-audio channel. If the device answers with error 3 for it,
        // handleSpeakCmdResult retries through startSpeakingOld.
        TgLogger.infoWithProcess(TAG, "[startSpeaking] ");
        isRunningSendAudioThread = true;
        byte[] start_speaker = AVIOCTRLDEFs.IntPairBytes.encodePairBytes(getSendAudioChannel(), 0);
        sendIOCtrl(818, start_speaker);
    }

    /**
     * Same payload as startSpeaking but with command 848. handleSpeakCmdResult calls it as the
     * fallback.
     */
    public void startSpeakingOld() {
        TgLogger.infoWithProcess(TAG, "[startSpeakingOld] ");
        isRunningSendAudioThread = true;
        byte[] start_speaker = AVIOCTRLDEFs.IntPairBytes.encodePairBytes(getSendAudioChannel(), 0);
        sendIOCtrl(848, start_speaker);
    }

    public void stopSpeaking() {
        // Payload is eight zero bytes.
        sendIOCtrl(849, new byte[8]);
    }

    /**
     * Send audio data.
     *
     * @param data the data
     */
    public void sendAudioData(byte[] data) {
        // A negative send channel is only logged. The data is still encoded and passed to the
        // subclass.
        if (getSendAudioChannel() < 0) {
            TgLogger.debugFormat(TAG, "sendAudioThread  %d", getSendAudioChannel());
        }
        // 16-bit PCM becomes A-law at half the byte count before the subclass sends it.
        byte[] dataCompress = audioPacketG711a(data);
        sendAudioData(dataCompress, dataCompress.length);
    }

    protected abstract void sendAudioData(byte[] dataCompress, int dataCompressLen);

    /**
     * Sets both playback flags before asking the subclass to start its receive work, so that work
     * sees them as true.
     */
    public void playback_startShow() {
        isRunningRecvAudioThread_P = true;
        isRunningRecvVideoThread_P = true;
        playBackRecvThread();
    }

    /**
     * Clears both guards, so a later playback_Pause or playback_Stop acts again.
     */
    public void playback_PlayRecord(long timestamp) {
        isPlaybackPause = false;
        isPlaybackStop = false;
        Log.d(TAG, "playback_PlayRecord time: " + TimeUtils.formatDateTime(timestamp));

        byte[] param = AVIOCTRLDEFs.TimedBlockPacket.encodeWithTime(avIndex_P, 16, 0, timestamp);
        sendIOCtrl(794, param);
    }

    public void playback_GetRecordList(String dateTime) {
        // For a dateTime in yyyy-MM-dd form, the range covers that whole day, from 00:00:00 to
        // 23:59:59 local time.
        String start = String.format("%s 00:00:00", dateTime);
        String end = String.format("%s 23:59:59", dateTime);
        long startMillis = TimeUtils.parseToMillis(start, "yyyy-MM-dd HH:mm:ss");
        long endMillis = TimeUtils.parseToMillis(end, "yyyy-MM-dd HH:mm:ss");
        TgLogger.debug(TAG, "playback_GetRecordList " + dateTime);
        byte[] param = AVIOCTRLDEFs.TimeRangePacket.encodeTimeRange(startMillis, endMillis, 0, (byte) 0);
        sendIOCtrl(32768, param);
    }


    public void playback_Pause() {
        // Pause only sets the flag and sends nothing. A second call while paused does nothing.
        if (isPlaybackPause)
            return;
        isPlaybackPause = true;
    }

    public void playback_speed(int speed) {
        // The speed is halved by an arithmetic shift: 4 gives 2, 1 gives 0, and -1 stays -1.
        byte[] param = AVIOCTRLDEFs.TimedBlockPacket.encodeWithTime(avIndex_P, 4, speed >> 1, 0L);
        sendIOCtrl(794, param);
    }

    public void playback_Stop() {
        // A repeat call is ignored until playback_PlayRecord clears the guard.
        if (isPlaybackStop)
            return;
        isPlaybackStop = true;
        TgLogger.debug(TAG, "playback_Stop");
        byte[] param = AVIOCTRLDEFs.TimedBlockPacket.encodeWithTime(avIndex_P, 1, 0, 0L);
        sendIOCtrl(794, param);
    }

    /**
     * Sends the same stop packet as playback_Stop but without its guard, and also clears the
     * playback flags and handler queues.
     */
    public void playback_stopShow() {
        TgLogger.debug(TAG, "MediaSync2 playback_stopShow");
        isRunningRecvAudioThread_P = false;
        isRunningRecvVideoThread_P = false;
        byte[] param = AVIOCTRLDEFs.TimedBlockPacket.encodeWithTime(avIndex_P, 1, 0, 0L);
        sendIOCtrl(794, param);
        if (playbackVideoHandler != null) {
            playbackVideoHandler.removeCallbacksAndMessages(null);

        }
        if (playbackAudioHandler != null) {
            playbackAudioHandler.removeCallbacksAndMessages(null);
        }
    }

    protected abstract void playBackRecvThread();

    /**
     * Quit thread.
     *
     * @param removeReconnectCallback the remove reconnect callback
     */
    protected synchronized void quitThread(boolean removeReconnectCallback) {
        // The flags are cleared first, so each loop stops at its next check. The playback handler
        // threads are not quit here.
        TgLogger.infoWithProcess(TAG, "[quitThread] fromDisconnect = " + removeReconnectCallback);
        isRunningRecvIOCtrlThread = false;
        isRunningSendIOCtrlThread = false;
        isRunningRecvAudioThread = false;
        isRunningRecvVideoThread = false;
        isRunningRecvVideoMiniThread = false;

        isRunningRecvAudioThread_P = false;
        isRunningRecvVideoThread_P = false;

        // True only when the connect thread itself should be closed as well.
        if (removeReconnectCallback) {
            closeConnectThread();// 仅断开连接线程执行
        }

        if (recvVideoThread != null) {
            // quitSafely lets messages already due run before the looper exits. The fields are set
            // to null so startShow builds new threads.
            recvVideoThread.quitSafely();
            recvVideoThread = null;
        }
        if (recvAudioThread != null) {
            recvAudioThread.quitSafely();
            recvAudioThread = null;
        }
        if (recvVideoMiniThread != null) {
            recvVideoMiniThread.quitSafely();
            recvVideoMiniThread = null;
        }

        TgLogger.infoWithProcess(TAG, "[quitThread] ioCtrlQueue.size() = " + ioCtrlQueue.size());
        // The queue is cleared before the sender is interrupted, so after waking it finds nothing
        // left to send.
        ioCtrlQueue.clear();
        if (recvTOCtrlThread != null && recvTOCtrlThread.isAlive()) {
            // The interrupt ends a sleep or a blocking call, and the cleared flag then ends the
            // loop.
            recvTOCtrlThread.interrupt();
            TgLogger.debug(TAG, "recvTOCtrlThread interrupted");
            recvTOCtrlThread = null;
        }
        if (sendTOCtrlThread != null) {
            // The interrupt wakes the sender from take or from its one-second sleep.
            if (sendTOCtrlThread.isAlive()) {
                sendTOCtrlThread.interrupt();
                TgLogger.debug(TAG, "sendIOCtrlFromMsgThread interrupted");
            }
            sendTOCtrlThread = null;
        }
    }

    protected abstract String getTag();

    /**
     * One password attempt per session: the first call sends and sets pwdSent, and a second call
     * on the same session gives up by calling disconnectInternal. doStartThread resets the flag.
     */
    public void reSendPwd() {
        if (pwdSent) {
            disconnectInternal();
        } else {
            sendPwd();
            pwdSent = true;
        }
    }

    /**
     * Entry point for subclasses. It forwards to the internal listener, which passes the data on
     * to each outside listener.
     */
    protected void receiveIOCtrlData(int ioCtrlType, byte[] ioCtrlBuf) {
        TgLogger.debug(TAG, "receiveUpdateConnectStates type = " + ioCtrlType);
        if (internalCameraListener != null) {
            internalCameraListener.receiveIOCtrlData(ioCtrlType, ioCtrlBuf);
        }
    }

    /**
     * Entry point for subclasses and doStartThread. It does not change connectionState, so callers
     * set the field first.
     */
    protected void receiveUpdateConnectStates(int state) {
        TgLogger.debug(TAG, "receiveUpdateConnectStates state = " + state + ", name = " + deviceName);
        if (internalCameraListener != null) {
            internalCameraListener.receiveUpdateConnectStates(state);
        }
    }

    /**
     * Counts only listeners in onICameraListenerList. The AV, record and playback listeners are
     * not included.
     */
    protected boolean hasOutSideListener() {
        return onICameraListenerList.size() > 0;
    }

    protected int audioTimestamp() {
        // Milliseconds modulo 1,000,000, so the value wraps every 1000 seconds and always fits in
        // an int. Example: a clock reading ending in 123456 gives 123456.
        return (int) (System.currentTimeMillis() % 1000000);
    }

    protected int audioFlag() {
        return 2;
    }

    /**
     * Is run liveVideo success isRunningRecvVideoThread.
     *
     * @return the boolean
     */
    public boolean isRunningLiveVideo() {
        return isRunningRecvVideoThread;
    }


    /**
     * Send pwd.
     */
    public void sendPwd() {

        // Builds and queues the password packet. The reply comes back as type 32771 and is handled
        // in recvIOCtrlFromDeviceContentHandle.
        String info = String.format("P2P_LIVE_PWD_START  p2p:%s uuid:%s revTime:%s", p2pid, uid, TimeUtils.getNowTimeWithMillis());
        EventTracker.recordEvent("P2p_live", info);

        String tempPwd = checkPwd;
        EventTracker.startEvent("p2p_send_pwd");
        // Uses the platform default charset. For a low-power device these bytes are replaced
        // below.
        byte[] pwdsByte = tempPwd.getBytes();
        isRecvPwd = false;
        int uiLanSearch = enableLanSearch ? 1 : 0;
        // For low-power devices the password is "<unix seconds> <HMAC>", with the HMAC computed by
        // HmacUtils from the seconds string and uid. checkPwd is overwritten with it. If the HMAC
        // fails, the plain checkPwd bytes are sent instead.
        if (lowPowerDevice) {
            long timestamp = System.currentTimeMillis() / 1000;
            String timeStr = String.valueOf(timestamp);
            try {
                String hmacMd5Base64 = HmacUtils.hmacMd5Base64(timeStr, uid);
                String tempPwdTmp = String.format("%s %s", timeStr, hmacMd5Base64);
                checkPwd = tempPwdTmp;
                pwdsByte = tempPwdTmp.getBytes();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
        }
        // Logs only the length of the password.
        TgLogger.debugFormat(TAG, " password len %d %s  lp:%s", checkPwd.length(), "***", JSON.toJSONString(lowPowerDevice));
        // The LAN-search flag travels in the same packet as the password bytes.
        sendIOCtrl(32770,
                AVIOCTRLDEFs.TimestampedBlock.encodeTimestamped(pwdsByte, uiLanSearch));
    }

    /**
     * Send io ctrl.
     *
     * @param ioType     the io type
     * @param ioCtrlBuff the io ctrl buff
     */
    public void sendIOCtrl(int ioType, byte[] ioCtrlBuff) {
        TgLogger.infoFormat(TAG, "[sendIOCtrl] ioType =  %x", ioType);
        // A payload that could not be encoded (null) is not sent.
        if (ioCtrlBuff == null) {
            return;
        }
        // Locks the camera instance, as cleanIOCtrl does, so an offer cannot interleave with its
        // check and clear.
        synchronized (this) {
            ioCtrlQueue.offer(new IOCtrlMsg(ioType, ioCtrlBuff));
        }
    }

    /**
     * Does the real transport send on the sender thread. The result is used only for logging.
     */
    protected abstract int sendIOCtrl(IOCtrlMsg msg);

    /**
     * Turns a session result into a log label. Zero and positive values come back as plain digits.
     * Listed negative codes get a name with the code in brackets, such as ERROR_PPCS_TIME_OUT[-3].
     * Codes without a case get no name.
     */
    public String getP2pStatus(int vuid) {
        if (vuid >= 0) {
            return String.valueOf(vuid);
        }
        String vuidName;
        switch (vuid) {
            case -1:
                vuidName = "ERROR_PPCS_NOT_INITIALIZED";
                break;
            case -2:
                vuidName = "ERROR_PPCS_ALREADY_INITIALIZED";
                break;
            case -3:
                vuidName = "ERROR_PPCS_TIME_OUT";
                break;
            case -4:
                vuidName = "ERROR_PPCS_INVALID_ID";
                break;
            case -5:
                vuidName = "ERROR_PPCS_INVALID_PARAMETER";
                break;
            case -6:
                vuidName = "ERROR_PPCS_DEVICE_NOT_ONLINE";
                break;
            case -7:
                vuidName = "ERROR_PPCS_FAIL_TO_RESOLVE_NAME";
                break;
            case -8:
                vuidName = "ERROR_PPCS_INVALID_PREFIX";
                break;
            case -9:
                vuidName = "ERROR_PPCS_ID_OUT_OF_DATE";
                break;
            case -10:
                vuidName = "ERROR_PPCS_NO_RELAY_SERVER_AVAILABLE";
                break;
            case -11:
                vuidName = "ERROR_PPCS_INVALID_SESSION_HANDLE";
                break;
            case -12:
                vuidName = "ERROR_PPCS_SESSION_CLOSED_REMOTE";
                break;
            case -13:
                vuidName = "ERROR_PPCS_SESSION_CLOSED_TIMEOUT";
                break;
            case -15:
                vuidName = "ERROR_PPCS_REMOTE_SITE_BUFFER_FULL";
                break;
            case -16:
                vuidName = "ERROR_PPCS_USER_LISTEN_BREAK";
                break;
            case -17:
                vuidName = "ERROR_PPCS_MAX_SESSION";
                break;
            case -19:
                vuidName = "ERROR_PPCS_USER_CONNECT_BREAK";
                break;
            case -20:
                vuidName = "ERROR_PPCS_SESSION_CLOSED_INSUFFICIENT_MEMORY";
                break;
            default:
                vuidName = "";
                break;
        }

        return String.format("%s[%d]", vuidName, vuid);
    }

    /**
     * Runs in the receive loop while a session is open. Any negative return ends that loop.
     */
    protected abstract int recvIOCtrlFromDeviceHandle();

    /**
     * True for exactly four frame number values. Subclasses decide what a match means.
     */
    protected boolean isVideoCodec(int frmNo) {
        return frmNo == 78 || frmNo == 0x50 || frmNo == 79 || frmNo == 10;
    }


    /**
     * Hook that receives replies of type 795. The default ignores them.
     */
    protected void playbackControl(int ioType, byte[] data) {

    }

    /**
     * Handles every received reply. It drops the reply when data is null or the receive loop has
     * been stopped, checks for a speak error reply, then handles the password reply and playback
     * replies itself and forwards every other type to the listeners.
     */
    protected void recvIOCtrlFromDeviceContentHandle(int ioType, byte[] data) {
        TgLogger.infoFormat(TAG, getTag() + " [recvIOCtrlFromDeviceContentHandle] ioCtrlType = %x isRunningRecvIOCtrlThread:" + isRunningRecvIOCtrlThread, ioType);
        // Replies that arrive after quitThread are discarded rather than delivered to listeners.
        if (data == null || !isRunningRecvIOCtrlThread) {
            TgLogger.infoFormat(TAG, getTag() + " [recvIOCtrlFromDeviceContentHandle] ioCtrlType = %x  buffer null", ioType);
            return;
        }
        // Runs for every type but acts only on type 1. Type 1 still falls through to the default
        // branch below and reaches the listeners.
        handleSpeakCmdResult(ioType, data);
        switch (ioType) {
            case 32771: {
                HashMap<String, String> map = new HashMap<>();
                map.put("uuid", uid);
                EventTracker.endEvent("p2p_send_pwd", map);
                isRecvPwd = true;

                // The result is the first four bytes read as a little-endian int. Zero means
                // accepted, and any other value is treated as a wrong password.
                int check_cmd_result = ByteUtils.bytesToIntLEAt(data, 0);
                TgLogger.infoWithProcess(TAG, getTag() + " [recvIOCtrlFromDeviceContentHandle] IOTYPE_USEREX_IPCAM_PASSWORD_RESP result = " + check_cmd_result);
                if (check_cmd_result == 0) {//The PASSWORD is correct
                    TgLogger.infoWithProcess(TAG, getTag() + " PASSWORD Check Pass ");
                    int conType = CONNECTION_STATE_CONNECTED;
                    connectionState = conType;
                    receiveUpdateConnectStates(conType);
                    // The keep-alive starts only after the password is accepted, and only for a
                    // pre-connected low-power device.
                    setLowPowDevicePreconnect();
                } else {
                    TgLogger.infoWithProcess(TAG, getTag() + " CONNECTION_STATE_WRONG_PASSWORD ");
                    EventTracker.recordEvent(EVENT_P2P_CONNECT, String.format("uuid: %s pwd:%s Cs2Camera CONNECTION_STATE_WRONG_PASSWORD ", uid, "***"));

                    int conType = CONNECTION_STATE_WRONG_PASSWORD;
                    connectionState = conType;
                    receiveUpdateConnectStates(conType);


                    TgLogger.debug(TAG, String.format("打开设备：%s p2p:%s " + "CONNECTION_STATE_WRONG_PASSWORD", deviceName, p2pid));
                }
            }
            break;
            case 795:
                playbackControl(ioType, data);
                break;
            // Password replies (32771) and playback replies (795) never reach this branch, so
            // listeners do not get them.
            default:
                if (internalCameraListener != null) {
                    internalCameraListener.receiveIOCtrlData(ioType, data);
                }
                break;
        }

    }


    /**
     * Writes into the caller's map, then closes the connect event with the whole map as JSON.
     */
    protected void uploadP2pConnected(HashMap<String, String> map) {

        map.put("status", "success");
        map.put("uid", uid);
        map.put("sessionId", String.valueOf(sessionID));
        map.put("myWanIp", myWanIP);
        map.put("remoteIp", remoteIp);
        map.put("p2pMode", mode);
        String value = JSON.toJSONString(map);
        TgLogger.infoWithProcess(TAG, getTag() + " " + value);
        EventTracker.endEventWithDetail(EVENT_P2P_CONNECT, value);

    }

    /**
     * 自定义event
     *
     * @param event String
     * @param map   HashMap
     */
    protected void uploadP2pFailed(String event, HashMap<String, String> map) {
        // Writes into the caller's map and closes the named event with it as JSON.
        map.put("status", "failed");
        map.put("uid", uid);
        String value = JSON.toJSONString(map);
        TgLogger.infoWithProcess(TAG, getTag() + " " + value);
        EventTracker.endEventWithDetail(event, value);
    }

    /**
     * Register PlayBackListener.
     *
     * @param recordListener the PlayBackListener
     */
    public void setRecordListener(OnICameraRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Register listener.
     *
     * @param listener the listener
     */
    public void registerICameraListener(OnICameraListener listener) {
        // A null listener is ignored, with the caller's stack logged. A listener already in the
        // list (by equals) is not added again.
        String prefix = "[" + this.deviceName + "|" + this.uid + "]";
        if (listener == null) {
            TgLogger.infoWithProcess(TAG, prefix + "[registerICameraListener] ignore null value " + Log.getStackTraceString(new Throwable()));
            return;
        }
        if (!onICameraListenerList.contains(listener)) {
            onICameraListenerList.add(listener);
            TgLogger.infoWithProcess(TAG, prefix + "[registerICameraListener] add listener = " + listener);
        }
    }

    /**
     * Register listener and connect.
     *
     * @param listener the listener
     */
    public void registerICameraListenerAndConnect(OnICameraListener listener) {
        // Calls connect whenever the state is not CONNECTED. If a connect is already in progress,
        // doStartThread ignores the call.
        registerICameraListener(listener);
        if (!isConnected()) {
            connect();
        }
    }

    /**
     * Unregister listener.
     *
     * @param listener the listener
     */
    public void unregisterICameraListener(OnICameraListener listener) {
        // A null listener is ignored and an unknown one does nothing. Once the last listener is
        // removed, a following disconnect() can go through.
        String prefix = "[" + this.deviceName + "|" + this.uid + "]";
        if (listener == null) {
            TgLogger.infoWithProcess(TAG, prefix + "[un-registerICameraListener] ignore null value " + Log.getStackTraceString(new Throwable()));
            return;
        }
        if (onICameraListenerList.contains(listener)) {
            TgLogger.infoWithProcess(TAG, prefix + "[un-registerICameraListener] remove listener = " + listener);
            onICameraListenerList.remove(listener);
            if (onICameraListenerList.size() == 0) {
                TgLogger.infoWithProcess(TAG, prefix + "[un-registerICameraListener] all clean, no more listener !");
            } else {
                TgLogger.infoWithProcess(TAG, prefix + "[un-registerICameraListener] still has listener:");
                for (OnICameraListener lis : onICameraListenerList) {
                    TgLogger.infoWithProcess(TAG, prefix + "[un-registerICameraListener]       |___ " + lis);
                }
            }
        }
    }

    /**
     * 注册实时音视频回调
     *
     * @param cameraListener the listener
     */
    public void registerCameraAVListener(OnICameraAVListener cameraListener) {
        // Only one AV listener is held at a time, so a second registration replaces the first.
        this.cameraAVListener = cameraListener;
        TgLogger.infoWithProcess(TAG, getTag() + " registerCameraAVListener");
    }

    /**
     * 注销实时音视频回调
     *
     * @param cameraAVListener
     */
    public void unregisterCameraAVListener(OnICameraAVListener cameraAVListener) {
        // Clears the stored listener, whichever listener is passed in.
        this.cameraAVListener = null;
        TgLogger.infoWithProcess(TAG, getTag() + " unregisterCameraAVListener");
    }

    /**
     * Gives a readable name for a command type, used only in log lines. Any type without a case
     * returns "Unknow!".
     */
    public String getCmdInfo(int ioType) {
        switch (ioType) {
            case 255:
                return "IOTYPE_INNER_SND_DATA_DELAY";
            case 511:
                return "IOTYPE_USER_IPCAM_START";
            case 512:
                return "IOTYPE_USER_IPCAM_SEND_META_START";
            case 513:
                return "IOTYPE_USER_IPCAM_SEND_META_STOP";
            case 528:
                return "IOTYPE_USER_IPCAM_PUSH_STREAMING_START";
            case 529:
                return "IOTYPE_USER_IPCAM_PUSH_STREAMING_START_RESP";
            case 530:
                return "IOTYPE_USER_IPCAM_PUSH_STREAMING_FINISH";
            case 531:
                return "IOTYPE_USER_IPCAM_PUSH_STREAMING_FINISH_RESP";
            case 532:
                return "IOTYPE_USER_IPCAM_PUSH_STREAMING_CLOSE";
            case 767:
                return "IOTYPE_USER_IPCAM_STOP";
            case 768:
                return "IOTYPE_USER_IPCAM_AUDIOSTART";
            case 769:
                return "IOTYPE_USER_IPCAM_AUDIOSTOP";
            case 784:
                return "IOTYPE_USER_IPCAM_SETRECORD_REQ";
            case 785:
                return "IOTYPE_USER_IPCAM_SETRECORD_RESP";
            case 786:
                return "IOTYPE_USER_IPCAM_GETRECORD_REQ";
            case 787:
                return "IOTYPE_USER_IPCAM_GETRECORD_RESP";
            case 788:
                return "IOTYPE_USER_IPCAM_SETRCD_DURATION_REQ";
            case 789:
                return "IOTYPE_USER_IPCAM_SETRCD_DURATION_RESP";
            case 790:
                return "IOTYPE_USER_IPCAM_GETRCD_DURATION_REQ";
            case 791:
                return "IOTYPE_USER_IPCAM_GETRCD_DURATION_RESP";
            case 792:
                return "IOTYPE_USER_IPCAM_LISTEVENT_REQ";
            case 793:
                return "IOTYPE_USER_IPCAM_LISTEVENT_RESP";
            case 794:
                return "IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL";
            case 795:
                return "IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP";
            case 800:
                return "IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ";
            case 801:
                return "IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP";
            case 802:
                return "IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ";
            case 803:
                return "IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP";
            case 804:
                return "IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ";
            case 805:
                return "IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP";
            case 806:
                return "IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ";
            case 807:
                return "IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP";
            case 808:
                return "TCI_CMD_SET_DEFENCE_REQ";
            case 809:
                return "TCI_CMD_SET_DEFENCE_RESP";
            case 810:
            case 811:
                return "TCI_CMD_GET_DEFENCE_REQ";
            case 815:
                return "TCI_CMD_GET_AI_RESP";
            case 816:
                return "IOTYPE_USER_IPCAM_DEVINFO_REQ";
            case 817:
                return "IOTYPE_USER_IPCAM_DEVINFO_RESP";
            case 818:
                return "IOTYPE_USER_IPCAM_SETPASSWORD_REQ";
            case 819:
                return "IOTYPE_USER_IPCAM_SETPASSWORD_RESP";
            case 822:
                return "TCI_CMD_LEAVE_SETUP";
            case 824:
                return "TCI_CMD_ENTER_SETUP";
            case 826:
                return "TCI_CMD_SET_MDAREA_STATE";
            case 828:
                return "TCI_CMD_GET_MDAREA_STATE";
            case 832:
                return "IOTYPE_USER_IPCAM_LISTWIFIAP_REQ";
            case 833:
                return "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP";
            case 834:
                return "IOTYPE_USER_IPCAM_SETWIFI_REQ";
            case 835:
                return "IOTYPE_USER_IPCAM_SETWIFI_RESP";
            case 836:
                return "IOTYPE_USER_IPCAM_GETWIFI_REQ";
            case 837:
                return "IOTYPE_USER_IPCAM_GETWIFI_RESP";
            case 838:
                return "IOTYPE_USER_IPCAM_SETWIFI_REQ_2";
            case 839:
                return "IOTYPE_USER_IPCAM_GETWIFI_RESP_2";
            case 848:
                return "IOTYPE_USER_IPCAM_SPEAKERSTART";
            case 849:
                return "IOTYPE_USER_IPCAM_SPEAKERSTOP";
            case 864:
                return "IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ";
            case 865:
                return "IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP";
            case 866:
                return "IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ";
            case 867:
                return "IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP";
            case 880:
                return "IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ";
            case 881:
                return "IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP";
            case 882:
                return "IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ";
            case 883:
                return "IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP";
            case 896:
                return "IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ";
            case 897:
                return "IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP";
            case 912:
                return "IOTYPE_USER_IPCAM_GET_FLOWINFO_REQ";
            case 913:
                return "IOTYPE_USER_IPCAM_GET_FLOWINFO_RESP";
            case 914:
                return "IOTYPE_USER_IPCAM_CURRENT_FLOWINFO";
            case 928:
                return "IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ";
            case 929:
                return "IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP";
            case 944:
                return "IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ";
            case 945:
                return "IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP";
            case 1024:
                return "IOTYPE_USER_IPCAM_GET_EVENTCONFIG_REQ";
            case 1025:
                return "IOTYPE_USER_IPCAM_GET_EVENTCONFIG_RESP";
            case 1026:
                return "IOTYPE_USER_IPCAM_SET_EVENTCONFIG_REQ";
            case 1027:
                return "IOTYPE_USER_IPCAM_SET_EVENTCONFIG_RESP";
            case 1061:
                return "TCI_CMD_GET_LED_STATUS_RESP";
            case 1062:
                return "TCI_CMD_GET_BATTERY_STATUS_RESP";
            case 1063:
                return "TCI_CMD_GET_BATTERY_STATUS_REQ";
            case 1068:
                return "TCI_CMD_GET_MAX_AWAKE_TIME_REQ";
            case 1069:
                return "TCI_CMD_GET_MAX_AWAKE_TIME_RESP";
            case 4096:
                return "IOTYPE_USER_IPCAM_PTZ_SHORT_COMMAND";
            case 4097:
                return "IOTYPE_USER_IPCAM_PTZ_COMMAND";
            case 4098:
                return "IOTYPE_USER_IPCAM_RECEIVE_FIRST_IFRAME";
            case 8191:
                return "IOTYPE_USER_IPCAM_EVENT_REPORT";
            case 32768:
                return "IOTYPE_USEREX_IPCAM_LISTEVENT_REQ";
            case 32769:
                return "IOTYPE_USEREX_IPCAM_LISTEVENT_RESP";
            case 32770:
                return "IOTYPE_USEREX_IPCAM_CHECK_PASSWORD_REQ";
            case 32771:
                return "IOTYPE_USEREX_IPCAM_CHECK_PASSWORD_RESP";
            case 32784:
                return "IOTYPE_USEREX_IPCAM_DEV_REBOOT_REQ ";
            case 32785:
                return "IOTYPE_USEREX_IPCAM_DEV_REBOOT_RESP";
            case 32786:
                return "IOTYPE_USEREX_IPCAM_GET_DOUBLELIGHT_REQ";
            case 32787:
                return "IOTYPE_USEREX_IPCAM_GET_DOUBLELIGHT_RESP";
            case 32788:
                return "IOTYPE_USEREX_IPCAM_SET_DOUBLELIGHT_REQ";
            case 32789:
                return "IOTYPE_USEREX_IPCAM_SET_DOUBLELIGHT_RESP ";
            case 32790:
                return "IOTYPE_USEREX_IPCAM_GET_DAYNIGHT_REQ ";
            case 32791:
                return "IOTYPE_USEREX_IPCAM_GET_DAYNIGHT_RESP";
            case 32792:
                return " IOTYPE_USEREX_IPCAM_SET_DAYNIGHT_REQ";
            case 32793:
                return " IOTYPE_USEREX_IPCAM_SET_DAYNIGHT_RESP";
            case 32800:
                return " IOTYPE_USEREX_IPCAM_GET_MOTION_TRACKER_REQ";
            case 32801:
                return " IOTYPE_USEREX_IPCAM_GET_MOTION_TRACKER_RESP";
            case 32802:
                return " IOTYPE_USEREX_IPCAM_SET_MOTION_TRACKER_REQ";
            case 32803:
                return " IOTYPE_USEREX_IPCAM_SET_MOTION_TRACKER_RESP";
            case 32804:
                return " IOTYPE_USEREX_IPCAM_GET_FEATURE_REQ";
            case 32805:
                return " IOTYPE_USEREX_IPCAM_GET_FEATURE_RESP";
            default:
                return "Unknow!";
        }

    }


    @Deprecated
    public void setDoorBellCallAnswer(int i) {
        TgLogger.infoWithProcess(TAG, "[setDoorBellCallAnswer] " + i);
        // Sends i as the head field of the packet.
        sendIOCtrl(1104,
                AVIOCTRLDEFs.IntHeadPacket.encodeHead(i));
    }

    /**
     * Handles the device's error reply (type 1) to the start-speaking command 818. Error 0 reports
     * success. Error 3 retries with startSpeakingOld and reports success at once. Error 7 reports
     * failure. Any other error, or a reply for another command, only logs.
     */
    private void handleSpeakCmdResult(int ioType, byte[] data) {
        if (ioType != 1) {
            return;
        }

        AVIOCTRLDEFs.ErrorResp errorResp = new AVIOCTRLDEFs.ErrorResp(data);
        TgLogger.infoFormat(TAG, "[handleSpeakCmdResultIfNeeded] TCI_CMD_ERROR_RESP cmd = %x", errorResp.cmd);
        TgLogger.infoFormat(TAG, "[handleSpeakCmdResultIfNeeded] TCI_CMD_ERROR_RESP error = %d", errorResp.err);
        if (errorResp.cmd != 818) {
            return;
        }
        if (errorResp.err == 0) {
            if (speakCallback != null) {
                speakCallback.onSuccess();
            }
        }
        if (errorResp.err == 0x03) {
            startSpeakingOld();
            if (speakCallback != null) {
                speakCallback.onSuccess();
            }
        }
        if (errorResp.err == 0x07) {
            if (speakCallback != null) {
                speakCallback.onFailure();
            }
        }
    }

    /**
     * Set through setOnSpeakCommandCallback. It stays null until then, and the checks above skip
     * it.
     */
    private ResultCallback speakCallback;

    public void setOnSpeakCommandCallback(ResultCallback callback) {
        this.speakCallback = callback;
    }


    public void setOnFrameType3ArriveCallback(OnFrameType3ArriveCallback onFrameType3ArriveCallback) {
        this.onFrameType3ArriveCallback = onFrameType3ArriveCallback;
    }


    public void setLowPowerDevice(boolean lowPowerDevice) {
        this.lowPowerDevice = lowPowerDevice;
    }


    /**
     * Stored here for subclasses to call. This class never invokes it.
     */
    protected OnFrameType3ArriveCallback onFrameType3ArriveCallback;


    public void setPlaybackListener(OnICameraPlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * Hook for subclasses. The default does nothing.
     */
    public void live_clearBuffer() {

    }

    public void playback_clearBuffer() {

    }

    /**
     * Called by doStartThread when a session is still open before a new connect.
     */
    protected abstract void sessionClose();

    /**
     * Inner, non-static class, so each handler keeps a reference to its Camera.
     */
    public class CameraHandler extends Handler implements Serializable {
        public CameraHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Inner thread type, created in startShow and quit in quitThread.
     */
    public class CameraHandlerThread extends HandlerThread implements Serializable {
        public CameraHandlerThread(String name) {
            super(name);
        }

        public CameraHandlerThread(String name, int priority) {
            super(name, priority);
        }
    }

    /**
     * Used for the IO control send and receive threads.
     */
    public class CameraThread extends Thread implements Serializable {
        public CameraThread(Runnable runnable) {
            super(runnable);
        }
    }
}
