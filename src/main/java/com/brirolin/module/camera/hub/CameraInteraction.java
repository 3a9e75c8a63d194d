/*
 * Wraps one Camera that CameraHub creates for a validated Device, forwarding its io-control data
 * and connection states to registered listeners and driving reconnection. The camera reports to
 * one internal listener; each status is logged, passed on and then handled. Failures schedule
 * connect(false) through the IdleStrategy's tick() and getTimeout(), connections reset the
 * strategy, and a wrong password fetches the device again and re-sends its password. Retries
 * happen only after reconnect() has set connectCalled, and only while autoConnect is on. create(),
 * resume(), pause() and destroy() set state, and destroy() silences callbacks, cancels timers and
 * disconnects.
 */
package com.brirolin.module.camera.hub;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.idle.IdleStrategy;
import app.idle.NoOpIdleStrategy;
import service.DeviceService;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.core.data.structure.Device;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.media.OnICameraListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 ：
 * 1. 重连机制
 * 2. ioctl 转发
 * 3. 密码刷行
 *
 * {@link #create()}
 * {@link #resume()}
 * {@link #pause()}
 * {@link #destroy()}
 *
 */
@Deprecated
public class CameraInteraction {

    private static final String TAG = "CameraInteraction";

    /**
     * The state values are instance fields compared with ==; only STATE_DESTROYED changes
     * behaviour, making camera and password callbacks return early.
     */
    private int STATE_CREATED   = 0x00;
    private int STATE_RESUMED   = 0x01;
    private int STATE_PAUSED    = 0x02;
    private int STATE_DESTROYED = 0x03;
    protected int state = STATE_CREATED;

    private final Device device;
    private final Camera camera;
    /**
     * Listeners from outside this class; status updates iterate over a copy, so a listener may add
     * or remove listeners while it is being notified.
     */
    private final List<OnICameraListener> listeners = new ArrayList<>();
    // Main thread handler.
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Holding the things will use to reconnect camera.
    private IdleStrategy reconnectStrategy = new NoOpIdleStrategy();
    /**
     * Set whenever connect(boolean) runs and cleared by disconnect(); while it is false, a failure
     * status never schedules a retry and resume() does not connect.
     */
    private boolean connectCalled = false;
    private boolean autoConnect = true;
    /**
     * When false, SESSION_TIME_OUT is dropped before listeners or the retry logic see it.
     */
    private boolean transportMedia = true;

    @Deprecated
    public CameraInteraction(@NonNull Device device) {
        // Checked in order: null device, empty uuid, an id not above zero, then a null camera from
        // CameraHub; each throws IllegalArgumentException.
        if (device == null) {
            throw new IllegalArgumentException("device is null");
        }
        if (TextUtils.isEmpty(device.getUuid())) {
            throw new IllegalArgumentException("device uuid is empty");
        }
        if (device.getId() <= 0) {
            throw new IllegalArgumentException("device id error : " + device.getId());
        }

        this.device = device;

        // The Camera is kept for the instance's whole life, and destroy() disconnects it.
        this.camera = CameraHub.getInstance().createCamera(device);
        if (this.camera == null) {
            throw new IllegalArgumentException("Failed to create camera, please check device info !");
        }

        TgLogger.infoWithProcess(TAG,"[newInstance] device = " + device);
        TgLogger.infoWithProcess(TAG,"[newInstance] camera = " + camera);

        // cameraListener is a field initializer, so it already exists when the constructor body
        // registers it here.
        this.camera.registerICameraListener(this.cameraListener);
    }


    /**
     * The only listener the camera calls; after destroy() it drops everything, otherwise it hands
     * data and states to this class's handlers.
     */
    private final OnICameraListener cameraListener = new OnICameraListener() {
        @Override
        public void receiveIOCtrlData(int type, byte[] data) {
            TgLogger.infoFormat(TAG,"[receiveIOCtrlData] type = %x",type);
            if (state == STATE_DESTROYED) {
                TgLogger.infoWithProcess(TAG,"[receiveIOCtrlData] destroy, ignore.");
                return;
            }

            // Outside listeners get the raw data before handleIoCommand() logs any error response.
            for (OnICameraListener listener : listeners) {
                listener.receiveIOCtrlData(type, data);
            }

            handleIoCommand(type, data);
        }

        @Override
        public void receiveUpdateConnectStates(int connectState) {
            TgLogger.infoFormat(TAG,"[receiveUpdateConnectStates] %d",connectState);
            if (state == STATE_DESTROYED) {
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] destroy, ignore.");
                return;
            }

            handleConnectStatus(connectState);
        }
    };

    /**
     *
     * @param status camera connect state
     */
    private void handleConnectStatus(int status) {
        // Each status is logged first, even one that is dropped just below.
        logConnectState(status);

        // if use dont't transport media , ignore connect timeout.
        boolean ignoreCode = !transportMedia;
        // Example: after setTransportMedia(false), a SESSION_TIME_OUT status stops here, so
        // listeners are not told and no retry is scheduled.
        if (ignoreCode && status == Camera.SESSION_TIME_OUT) {
            TgLogger.infoWithProcess(TAG,"[handleCameraConnectStatusUpdate] ignore SESSION_TIME_OUT , because not media transport.");
            return;
        }

        // dispatch it first
        for (OnICameraListener listener : new ArrayList<>(this.listeners)) {
            // Listeners hear every status before the reconnect logic acts on it.
            listener.receiveUpdateConnectStates(status);
        }

        switch (status) {
            // default comes first but still catches only statuses that no case below matches, such
            // as DISCONNECTED, TIMEOUT or SESSION_TIME_OUT; each of these is checked against
            // connectCalled, autoConnect and the strategy before a retry.
            default:
                // any other state : disconnected , retry if allowed

                // Step1 : should call connect(), if you don't do it , no connect() operation !
                if (!connectCalled) {
                    TgLogger.infoWithProcess(TAG,"[handleCameraConnectStatusUpdate][Need-Retry] user not call connect() before.");
                    break;
                }

                // Step2 : if you want control it self , set autoConnect(false) to stop automatically reconnect.
                if (!autoConnect) {
                    TgLogger.infoWithProcess(TAG,"[handleCameraConnectStatusUpdate][Need-Retry] autoConnect is disabled.");
                    break;
                }

                // Need a strategy
                if (reconnectStrategy == null) {
                    TgLogger.infoWithProcess(TAG,"[handleCameraConnectStatusUpdate][Need-Retry] strategy is null.");
                    break;
                }

                // Judge if retry.
                // After tick happen, the strategy state will update , then we should care about it.
                if (reconnectStrategy.tick()) {
                    // tick() both decides and advances the strategy, so each failure uses one
                    // attempt; if getTimeout() then returns 2000, retryConnect() runs 2000 ms
                    // later.
                    TgLogger.infoWithProcess(TAG,"[handleCameraConnectStatusUpdate][Retry] retry in " + reconnectStrategy.getTimeout() + " ms");

                    // Retry connect strategy is based on timer, so we need to remove before timer.
                    handler.removeCallbacksAndMessages(null);
                    // Any earlier pending retry was cleared just above, so repeated failures leave
                    // only one scheduled retry.
                    handler.postDelayed(this::retryConnect, reconnectStrategy.getTimeout());

                } else { // no more
                    TgLogger.infoWithProcess(TAG,"[handleCameraConnectStatusUpdate][Retry] no more retry told by strategy. " + reconnectStrategy);
                }

                break;
            // The session came back: the strategy restarts from zero, and listeners, having
            // already received SESSION_TIME_OUT_FIXED, are also sent CONNECTION_STATE_CONNECTED.
            case Camera.SESSION_TIME_OUT_FIXED:
                TgLogger.infoWithProcess(TAG,"[handleCameraConnectStatusUpdate] session resume again");
                if (reconnectStrategy != null) {
                    reconnectStrategy.reset();
                }

                // need give connected signal.
                for (OnICameraListener listener : new ArrayList<>(this.listeners)) {
                    listener.receiveUpdateConnectStates(Camera.CONNECTION_STATE_CONNECTED);
                }

                break;
            case Camera.CONNECTION_STATE_CONNECTED:
                TgLogger.infoWithProcess(TAG,"[handleCameraConnectStatusUpdate] successful connected ...");
                // A successful connection restores the full retry budget for the next drop.
                if (reconnectStrategy != null) {
                    reconnectStrategy.reset();
                }
                break;
            case Camera.CONNECTION_STATE_CONNECTING:
                TgLogger.infoWithProcess(TAG,"[handleCameraConnectStatusUpdate] still connecting ...");
                break;
            // A wrong password is not retried; the device is fetched again and its password
            // re-sent instead.
            case Camera.CONNECTION_STATE_WRONG_PASSWORD:
                TgLogger.infoWithProcess(TAG,"[handleCameraConnectStatusUpdate] wrong password ...");

                // refresh password
                refreshDevicePassword();
                break;
        }
    }

    /**
     * With checkSession true, a camera that already reports being connected is not connected
     * again; CONNECTED is fed through cameraListener instead, so listeners and the strategy reset
     * behave as on a real connect.
     */
    private void connect(boolean checkSession) {
        // Set before any early return, so even a connect that does nothing enables automatic
        // reconnection.
        connectCalled = true;
        TgLogger.infoWithProcess(TAG,"[connect]");

        // important : if already connected, not do it again
        if (checkSession && camera.isConnected()) {
            TgLogger.infoWithProcess(TAG,"[connect] already connected before, notify");
            this.cameraListener.receiveUpdateConnectStates(Camera.CONNECTION_STATE_CONNECTED);
            return;
        }

        TgLogger.infoWithProcess(TAG,"[connect] call connect ...");
        this.camera.connect();
    }

    @Deprecated
    public void addListener(OnICameraListener listener) {
        // Duplicates and null are ignored, so each listener is notified once per event.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Deprecated
    public void removeListener(OnICameraListener listener) {
        if (listener != null && this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    @Deprecated
    public Camera getCamera() {
        return this.camera;
    }

    @Deprecated
    public Device getDevice() {
        return device;
    }

    /** Life cycle : created */
    @Deprecated
    public void create() {
        TgLogger.infoWithProcess(TAG,"[create] " + this);
        // Only sets state; it does not undo destroy(), whose unregistering of cameraListener stays
        // in effect.
        state = STATE_CREATED;
    }


    /** Life cycle : resume */
    @Deprecated
    public void resume() {
        TgLogger.infoWithProcess(TAG,"[resume] connectCalled = " + connectCalled + " , instance = " + this);
        state = STATE_RESUMED;

        // Reconnects only if a connect was requested earlier, and checks the session first so a
        // live connection is not redone.
        if (connectCalled) {
            connect(true);
        }
    }


    /** Life cycle : pause */
    @Deprecated
    public void pause() {
        TgLogger.infoWithProcess(TAG,"[pause] " + this);
        // Pausing only records the state; the connection and any pending retry keep running.
        state = STATE_PAUSED;
    }


    /** Life cycle : destroy */
    @Deprecated
    public void destroy() {
        TgLogger.infoWithProcess(TAG,"[destroy] " + this);
        // Set first, so any callback already in flight, a password refresh included, returns
        // early.
        state = STATE_DESTROYED;

        // Then the strategy is destroyed, pending retries cancelled, the listener unregistered and
        // the camera disconnected; connectCalled is left as it was.
        if (reconnectStrategy != null) {
            reconnectStrategy.destroy();
        }

        // remove local callbacks
        handler.removeCallbacksAndMessages(null);

        // unregister internal camera listener
        camera.unregisterICameraListener(cameraListener);

        // disconnect camera
        camera.disconnect();
    }


    /** Business : send commands to device */
    @Deprecated
    public void sendIOCtrl(int type, byte[] content) {
        // Commands are sent only while connected; otherwise they are logged and dropped, not
        // queued.
        if (this.camera.isConnected()) {
            TgLogger.infoWithProcess(TAG,"[send] ");
            this.camera.sendIOCtrl(type, content);
        } else {
            TgLogger.infoWithProcess(TAG,"[send] not connected.");
        }
    }

    /** Business : set retry strategy */
    @Deprecated
    public void setReconnectionStrategy(@NonNull IdleStrategy strategy ) {
        // Replacing the strategy does not cancel a retry already scheduled with the old strategy's
        // timeout.
        TgLogger.infoWithProcess(TAG,"[setReconnectionStrategy] " + strategy);
        this.reconnectStrategy = strategy;
    }

    /** Business : set auto connect */
    @Deprecated
    public void setAutoConnect(boolean autoConnect) {
        TgLogger.infoWithProcess(TAG,"[setAutoConnect] " + autoConnect);
        this.autoConnect = autoConnect;
    }

    /** Business : set transport media */
    @Deprecated
    public void setTransportMedia(boolean transportMedia) {
        TgLogger.infoWithProcess(TAG,"[setTransportMedia] " + transportMedia);
        this.transportMedia = transportMedia;
    }

    @Deprecated
    public void reconnect() {
        // The public way to start connecting: it resets the retry budget and connects with the
        // session check.
        if (reconnectStrategy != null) {
            reconnectStrategy.reset();
        }
        connect(true);
    }

    private void retryConnect() {
        // Retries skip the session check and always call camera.connect().
        connect(false);
    }

    /** Business : disconnected device */
    @Deprecated
    public void disconnect() {
        // connectCalled is cleared before disconnecting, so any later failure status is passed to
        // listeners but not retried.
        connectCalled = false;
        handler.removeCallbacksAndMessages(null);
        this.camera.disconnect();
    }

    /** Business : get current connect state */
    @Deprecated
    public boolean isConnected() {
        return camera.isConnected();
    }

    /** Business : get current retry strategy */
    @Deprecated
    public IdleStrategy getReconnectionStrategy() {
        return reconnectStrategy;
    }

    /** Business : refresh device password */
    private void refreshDevicePassword() {
        TgLogger.infoWithProcess(TAG,"[refreshDevicePassword] ");
        // No scheduler is set here, so these callbacks run on whatever thread the observable from
        // DeviceService uses.
        DeviceService.queryDevice(this.device.getId()).subscribe(new Observer<RxResponse<Device>>() {
            @Override
            public void onSubscribe(Disposable d) {}
            @Override
            public void onNext(RxResponse<Device> response) {
                if (state == STATE_DESTROYED) {
                    TgLogger.infoWithProcess(TAG,"[refreshDevicePassword][onNext] destroy, ignore.");
                    return;
                }
                // Only a non-null, successful response with content updates anything; otherwise
                // the error message, if any, is logged and nothing is retried.
                if (response != null && response.isSuccess && response.content != null) {
                    TgLogger.infoWithProcess(TAG,"[refreshDevicePassword][onNext] before after update = " + device);

                    // The response is copied into the held Device, then its password and uuid are
                    // pushed to the camera and the password is sent again.
                    device.copy(response.content);

                    TgLogger.infoWithProcess(TAG,"[refreshDevicePassword][onNext] device after update = " + device);
                    TgLogger.infoWithProcess(TAG,"[refreshDevicePassword][onNext] re-send password to camera");

                    // modify the local camera's password, prepare for re-send.
                    camera.disableLanSearch(device.getPassword());
                    camera.uid = device.getUuid();
                    camera.reSendPwd();

                } else {
                    TgLogger.infoWithProcess(TAG,"[refreshDevicePassword][onNext] failed to request password.");
                    if (response != null) TgLogger.infoWithProcess(TAG,"[refreshDevicePassword][onNext] error: " + response.errorMsg);
                }
            }
            @Override
            public void onComplete() {}
            @Override
            public void onError(Throwable e) {
                // Request failures are only logged.
                TgLogger.infoWithProcess(TAG,"[refreshDevicePassword][onError] error: " + Log.getStackTraceString(e));
            }
        });
    }


    /** Logs error responses sent by the device */
    private void handleIoCommand(int type, byte[] content) {
        TgLogger.infoFormat(TAG,"[handleCameraIoCommand]  %x",type);

        // Only type 1 is inspected: its payload is parsed as AVIOCTRLDEFs.ErrorResp and the
        // failing command and error value are logged; other types are left to the listeners.
        if (1 == type) {
            AVIOCTRLDEFs.ErrorResp errorResp = new AVIOCTRLDEFs.ErrorResp(content);
            TgLogger.infoFormat(TAG,"[handleCameraIoCommand] [ERROR] cmd %x",errorResp.cmd);
            TgLogger.infoWithProcess(TAG,"[handleCameraIoCommand] [ERROR] err " + errorResp.err);
        }
    }

    /**
     * The parameter shadows the lifecycle field state, so the value logged is the connection
     * status; values without a case are logged as a number.
     */
    private static void logConnectState(int state) {
        switch (state) {
            case Camera.CONNECTION_STATE_NONE:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== CONNECTION_STATE_NONE");
                break;
            case Camera.CONNECTION_STATE_CONNECTING:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== CONNECTION_STATE_CONNECTING");
                break;
            case Camera.CONNECTION_STATE_CONNECTED:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== CONNECTION_STATE_CONNECTED");
                break;
            case Camera.CONNECTION_STATE_DISCONNECTED:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== CONNECTION_STATE_DISCONNECTED");
                break;
            case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== CONNECTION_STATE_UNKNOWN_DEVICE");
                break;
            case Camera.CONNECTION_STATE_WRONG_PASSWORD:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== CONNECTION_STATE_WRONG_PASSWORD");
                break;
            case Camera.CONNECTION_STATE_TIMEOUT:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== CONNECTION_STATE_TIMEOUT");
                break;
            case Camera.CONNECTION_STATE_UNSUPPORTED:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== CONNECTION_STATE_UNSUPPORTED");
                break;
            case Camera.CONNECTION_STATE_CONNECT_FAILED:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== CONNECTION_STATE_CONNECT_FAILED");
                break;
            case Camera.CONNECTION_STATE_SESSION_TIMEOUT:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== CONNECTION_STATE_SESSION_TIMEOUT");
                break;
            case Camera.CONNECTION_STATE_SESSION_CONNECTED:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== CONNECTION_STATE_SESSION_CONNECTED");
                break;
            case Camera.CONNECTION_STATE_SESSION_CLOSED_TIMEOUT:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== CONNECTION_STATE_SESSION_CLOSED_TIMEOUT");
                break;
            case Camera.SESSION_TIME_OUT:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== SESSION_TIME_OUT");
                break;
            case Camera.SESSION_TIME_OUT_FIXED:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== SESSION_TIME_OUT_FIXED");
                break;
            default:
                TgLogger.infoWithProcess(TAG,"[receiveUpdateConnectStates] ============== UNKNOWN_STATUS = " + state);
                break;
        }
    }

}
