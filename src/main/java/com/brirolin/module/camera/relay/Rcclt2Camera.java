/*
 * Runs a camera connection through the RccltSdk relay library, using one host given at
 * construction. startConnect connects on a worker thread, closes any open SDK session first and
 * retries the connect once. On success it sets sessionID to 0, starts the command thread and sends
 * the password; after a second failure it reports a failed connection instead. Commands go out
 * through sendCmd and come in through recvIOCtrlFromDeviceHandle. Video and audio arrive on
 * channels 2 and 1, read by the receivers that startShow posts. Every read loop polls rcltStauts
 * first and stops on a negative status, and the channel getters add one to the base class values.
 */
package com.brirolin.module.camera.relay;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.app.camera.Camera;
import com.tg.app.camera.IOCtrlMsg;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;
import com.tg.rcclt.RccltSdk;

public class Rcclt2Camera extends Camera {
    private static final String TAG = "CameraLog#Rcclt";

    /**
     * 100 * 1024 = 102400, passed as the last argument of each rcltConnect call.
     */
    public int recvBufferSize = 100 * 1024;
    /**
     * The only relay host used; when it is empty, startConnect does nothing.
     */
    public String host;

    public Rcclt2Camera(String uid, String p2pId, String deviceName, String checkPwd, String host) {
        super(uid, p2pId, deviceName, checkPwd);
        TgLogger.infoWithProcess(TAG, "create instance : p2pid = " + p2pId + " ,  deviceName = " + deviceName + " ,  host = " + host);
        this.host = host;
    }

    @Override
    public int sendIOCtrl(IOCtrlMsg ioCtrlMsg) {
        // Every command goes out on channel 0 with the current sessionID and the message's type,
        // buffer and size.
        return RccltSdk.sendCmd(sessionID, 0, ioCtrlMsg.ioType, ioCtrlMsg.ioCtrlBuf,  ioCtrlMsg.ioCtrlBufSize);
    }

    @Override
    public void startConnect() {
        TgLogger.infoWithProcess(TAG, "[startConnect] ...");
        // Returns without changing the connection state or reporting anything.
        if (TextUtils.isEmpty(host)) {
            return;
        }
        String[] hosts = new String[]{host};
        TgLogger.infoWithProcess(TAG, "[startConnect] host = " + host);
        // The blocking connect and its single retry run on a ThreadUtils worker, never on the
        // caller's thread.
        ThreadUtils.execute(() -> connectWithHosts(hosts));

    }

    @Override
    public void disconnectInternal() {
        // stop thread -> close -> 清除sessionID
        TgLogger.infoWithProcess(TAG, "[disconnectInternal]");
        // Threads stop first, and the override reports DISCONNECTED. The SDK close then runs on a
        // worker, while sessionID is set to -1 at once, before that close finishes.
        quitThread(true);
        ThreadUtils.execute(RccltSdk::close);
        sessionID = -1;
    }

    private void connectWithHosts(String[] hosts) {
        // -1 means the SDK has no open session; any other value is closed before connecting again.
        int sdkSessionId = RccltSdk.getSessionId();
        TgLogger.infoWithProcess(TAG, "[startConnect] sessionId2 = " + sdkSessionId);
        if (sdkSessionId != -1) {
            RccltSdk.close();
        }
        int ret = RccltSdk.rcltConnect(hosts, hosts.length, uid, null, recvBufferSize);
        TgLogger.infoWithProcess(TAG, "[startConnect] ret = " + ret);

        // 0 is success. sessionID 0 is the value the receivers later test with sessionID >= 0.
        if (ret == 0) {
            sessionID = 0;

            // The command thread is only created when not already running, so a reconnect does not
            // start a second one.
            if (!isRunningRecvIOCtrlThread) {
                TgLogger.infoWithProcess(TAG, "[startConnect] createIOCtrlThread ...");
                createIOCtrlThread();
            }
            sendPwd();
        } else {
            TgLogger.infoWithProcess(TAG, "[startConnect] retry");
            // One retry with identical arguments; if it also fails,
            // CONNECTION_STATE_CONNECT_FAILED is reported.
            int retryRet = RccltSdk.rcltConnect(hosts, hosts.length, uid, null, recvBufferSize);
            TgLogger.infoFormat(TAG, "  RccltSdk  Second Connect ret: %d", retryRet);
            TgLogger.infoWithProcess(TAG, "[startConnect] ret2  = " + retryRet);

            if (retryRet == 0) {
                TgLogger.infoWithProcess(TAG, "[startConnect] re-try ok");
                sessionID = 0;

                if (!isRunningRecvIOCtrlThread) {
                    createIOCtrlThread();
                }
                sendPwd();
            } else {
                TgLogger.infoWithProcess(TAG, "[startConnect] still failed");
                connectionState = CONNECTION_STATE_CONNECT_FAILED;
                receiveUpdateConnectStates(connectionState);
            }
        }
    }

    @Override
    public void sessionClose() {
        TgLogger.infoWithProcess(TAG, "sessionClose");
        // Closes synchronously, unlike disconnectInternal, and marks the session as gone with -1.
        RccltSdk.close();
        sessionID = -1;
    }

    @Override
    public void startShow() {
        // These indexes must be set before super.startShow and before the receivers are posted.
        // They match isReadChannelRuning, where 2 is video and 1 is audio.
        avChannel = 2;
        chIndexForRecvAudio = 1;
        super.startShow();
        TgLogger.infoFormat(TAG, "avChannel :%d chIndexForRecvAudio:%d   ", avChannel, chIndexForRecvAudio);
        recvVideoHandler.post(new VideoReceiver(avChannel));
        recvAudioHandler.post(new AudioReceiver(chIndexForRecvAudio));
    }

    @Override
    public void startSpeaking() {
        // The outgoing audio index is set before the base startSpeaking runs.
        chIndexForSendAudio = 5;
        super.startSpeaking();
    }

    @Override
    public int getAudioChannel() {
        // Each channel getter shifts the base class value up by one, e.g. a base value of 0
        // becomes 1.
        return super.getAudioChannel() + 1;
    }

    @Override
    public int getAvChannel() {
        return super.getAvChannel() + 1;
    }

    @Override
    public int getAvChannelMini() {
        return super.getAvChannelMini() + 1;
    }

    @Override
    public int getSendAudioChannel() {
        return super.getSendAudioChannel() + 1;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void sendAudioData(byte[] pcmBuffer, int length) {
        int flag = audioFlag();
        int timestamp = audioTimestamp();
        // Passes 2 as the media type, the same codec value AudioReceiver requires on incoming
        // packets.
        RccltSdk.sendFrame(sessionID, chIndexForSendAudio, 2, pcmBuffer, length, timestamp, flag);
    }

    @Override
    public synchronized void quitThread(boolean isForce) {
        // Always forces the base quit, whatever isForce holds.
        super.quitThread(true);
        TgLogger.logStackTrace(TAG);
        TgLogger.infoWithProcess(TAG, "quitThread sessionID = " + sessionID);
        // Reports DISCONNECTED only on a real change, so repeated calls do not send duplicate
        // updates.
        if (connectionState != CONNECTION_STATE_DISCONNECTED) {
            connectionState = CONNECTION_STATE_DISCONNECTED;
            receiveUpdateConnectStates(connectionState);
        }
    }

    @Override
    public int recvIOCtrlFromDeviceHandle() {
        int ret = RccltSdk.rcltStauts();
        TgLogger.infoWithProcess(TAG, "[recvIOCtrlFromDeviceHandle] ret = " + ret);
        TgLogger.infoWithProcess(TAG, "[recvIOCtrlFromDeviceHandle] isRunningRecvIOCtrlThread = " + isRunningRecvIOCtrlThread);
        // A negative status ends the command loop. -6 reports state 13, stops threads and closes
        // the session unless an outside listener exists. Other negative values report state 3.
        if (ret < 0){
            TgLogger.infoWithProcess(TAG, "[handleRet] ret = " + ret);

            if (ret == -6) {
                connectionState = CONNECTION_STATE_SESSION_CLOSED_TIMEOUT;
                receiveUpdateConnectStates(connectionState);
                // Calls the base quitThread, not this override, because the override would
                // overwrite the timeout state just reported with DISCONNECTED.
                super.quitThread(true);
                if (hasOutSideListener()) {
                } else {
                    sessionClose();
                }
            } else {
                connectionState = CONNECTION_STATE_DISCONNECTED;
                receiveUpdateConnectStates(connectionState);
            }
            return -1;
        }
        // Waits for one command, passing 1000 as the timeout argument.
        RccltSdk.RconnCmdPacket packet = RccltSdk.readCmd(1000);
        TgLogger.debug(TAG, "recvIOCtrlFromDeviceThread " + JSON.toJSONString(packet));
        // A packet that arrives after the command thread was stopped is dropped, and an empty
        // packet returns 0 without any handling.
        if (packet != null && isRunningRecvIOCtrlThread) {
            int ioCtrlType = packet.cmd;
            byte[] buf = packet.data;
            if (packet.dataLen == 0) {
                return 0;
            }
            TgLogger.debugFormat(TAG, " recvIOCtrlFromDeviceThread ioctrlType: %s [%x] size:%d ", getCmdInfo(ioCtrlType), ioCtrlType, packet.dataLen);
            recvIOCtrlFromDeviceContentHandle(ioCtrlType, buf);
        }
        return 0;
    }

    /**
     * Reads audio on its channel until the channel's running flag turns off or the SDK status goes
     * negative.
     */
    public final class AudioReceiver implements Runnable {
        public int channel;

        public AudioReceiver(int textChannel) {
            channel = textChannel;
        }

        @Override
        public final void run() {
            // A negative sessionID means no open session, so the runnable ends at once without
            // reading.
            if (sessionID >= 0) {
                while (true) {
                    if (!isReadChannelRuning(channel)) {
                        return;
                    }
                    int ret = RccltSdk.rcltStauts();
                    if (ret < 0) {
                        TgLogger.infoWithProcess(TAG, "[handleRet] ret = " + ret);

                        if (ret == -6) {
                            connectionState = CONNECTION_STATE_SESSION_CLOSED_TIMEOUT;
                            receiveUpdateConnectStates(connectionState);
                            // Same status handling as the command loop. The qualified super
                            // reaches the base quitThread from this inner class and keeps the
                            // timeout state from being overwritten.
                            Rcclt2Camera.super.quitThread(true);
                            if (hasOutSideListener()) {
                            } else {
                                sessionClose();
                            }
                        } else {
                            connectionState = CONNECTION_STATE_DISCONNECTED;
                            receiveUpdateConnectStates(connectionState);
                        }
                        return;
                    }
                    RccltSdk.RconnFramePacket packet = RccltSdk.readFrameData(channel, 1000);
                    // A missing packet or empty data just starts the next poll.
                    if (packet == null || packet.data == null) {
                        continue;
                    }
                    short nCodecId = packet.mt;
                    TgLogger.debugFormat(TAG, " nCodecId:%d  recvSize:%d timestamp:%d", (int) nCodecId, packet.dataLen, packet.timestamp);

                    // Only codec 2 is passed on; every other codec is dropped.
                    if (nCodecId != 2) {
                        continue;
                    }
                    // Audio also waits on iFrameFirst, which only VideoReceiver sets, so no sound
                    // is delivered until a video packet with flags 1 has arrived.
                    if (cameraAVListener != null && isPlayAudio && iFrameFirst && !isPlaybackPause) {
                        AVFrames frames = new AVFrames(packet.flags, packet.data, packet.timestamp);
                        frames.setMediaCodec(nCodecId);
                        if (cameraAVListener != null) {
                            cameraAVListener.receiveAudioData(frames);
                        }
                    }
                }
            }
        }
    }

    public final class VideoReceiver implements Runnable {
        /**
         * Reads video on its channel with the same stop rules as AudioReceiver, and sets or clears
         * iFrameFirst as packets arrive.
         */
        public int channel;

        public VideoReceiver(int textChannel) {
            channel = textChannel;
        }

        @Override
        public final void run() {
            if (sessionID >= 0) {
                while (true) {
                    if (!isReadChannelRuning(channel)) {
                        return;
                    }
                    int ret = RccltSdk.rcltStauts();
                    if (ret < 0) {
                        TgLogger.infoWithProcess(TAG, "[handleRet] ret = " + ret);

                        if (ret == -6) {
                            connectionState = CONNECTION_STATE_SESSION_CLOSED_TIMEOUT;
                            receiveUpdateConnectStates(connectionState);
                            Rcclt2Camera.super.quitThread(true);
                            if (hasOutSideListener()) {
                            } else {
                                sessionClose();
                            }
                        } else {
                            connectionState = CONNECTION_STATE_DISCONNECTED;
                            receiveUpdateConnectStates(connectionState);
                        }
                        return;
                    }
                    RccltSdk.RconnFramePacket packet = RccltSdk.readFrameData(channel, 1000);
                    if (packet == null) {
                        continue;
                    }
                    short nCodecId = packet.mt;
                    TgLogger.debugFormat(TAG, " ThreadCS2Video    channel:%d ,nCodecId:%x ,  recvSize :%d timestamp :%s  frameType：%d  %s", channel, (int) nCodecId, packet.dataLen, packet.timestamp, packet.flags, Thread.currentThread().getName());
                    AVFrames frames = null;


                    // Only codecs 12, 10, 13 and 1 are accepted. Any other codec clears
                    // iFrameFirst, which pauses both video and audio delivery.
                    if (nCodecId == 12 || nCodecId == 10 || nCodecId == 13 || nCodecId == 1) {
                        byte[] videoBuffer=packet.data;
                        // Null data gives no frame and leaves iFrameFirst unchanged.
                        if(videoBuffer!=null) {
                            frames = new AVFrames(packet.flags, videoBuffer, packet.timestamp);
                            frames.setMediaCodec(nCodecId);
                        }
                    } else {
                        iFrameFirst = false;
                    }

                    if (frames != null) {
                        // A flags value of 1 reopens delivery. For example, after an unknown
                        // codec, frames with flags 0 are dropped until the next frame with flags
                        // 1.
                        if (packet.flags == 1) {
                            iFrameFirst = true;
                        }
                       if (iFrameFirst && cameraAVListener != null) {
                            cameraAVListener.receiveVideoData(frames);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void playBackRecvThread() {

    }

    /**
     * Maps each channel to its thread flag: 0 is the command thread, 1 is audio and 2 is video.
     * Any other channel returns false, so a receiver on it exits at once.
     */
    public boolean isReadChannelRuning(int channel) {
        if (channel == 0) {
            return isRunningRecvIOCtrlThread;
        } else if (channel == 1) {
            return isRunningRecvAudioThread;
        } else if (channel == 2) {
            return isRunningRecvVideoThread;
        } else {
            return false;
        }
    }
}
