/*
 * Wraps one device id in a connection whose outcome is pushed to registered observers as
 * ConnectState values. connect first looks up the device record when none is held, then builds or
 * reconfigures the camera and asks it to connect; the camera listener feeds state codes back into
 * handleConnectionState. Failure codes after a connect request are retried every 5 seconds while
 * reconnectPolicy allows it, then reported as FAILED after a 1 second delay. A connected state
 * resets the policy and cancels a pending failure report. Retry and failure timers run on the main
 * looper, and disconnect clears the request flag and any pending retry.
 */
package com.brirolin.core.device.facade

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Device
import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.camera.Camera
import com.tg.appcommon.android.TgLogger
import com.tg.data.media.OnICameraListener
import deviceinfo.DeviceInfoQuery

/**
 * 设备包装器
 */
class DeviceFacade(val deviceId: String) {

    private companion object {}

    /**
     * Exposed as commandSender; registerCamera and unregisterCamera attach and detach the camera
     * it writes to.
     */
    private val cameraCommandSender = CameraCommandSender()
    private var device: Device? = null
    /**
     * Set by connect and cleared by disconnect; failure codes are ignored while it is false, so no
     * retry or FAILED report follows a drop nobody asked to recover.
     */
    private var connectRequested = false
    @Deprecated("对接新通信底层后，不再对外暴露！")
    var camera: Camera? = null
    private val reconnectHandler = Handler(Looper.getMainLooper())
    /**
     * Kept apart from reconnectHandler because removeCallbacksAndMessages(null) clears only its
     * own handler, so cancelling a pending FAILED report leaves a pending retry alone, and the
     * reverse.
     */
    private val failureHandler = Handler(Looper.getMainLooper())
    /**
     * Adding the same consumer twice has no effect.
     */
    private val observers = HashSet<Consumer<ConnectState>>()
    /**
     * Consulted on each failure code after a connect request, and reset when the camera reports
     * connected.
     */
    var reconnectPolicy: ReconnectPolicy = TimedReconnectPolicy()

    /**
     * 设备状态
     */
    var status = Status.NONE

    /**
     * 命令发送器
     */
    val commandSender: EventBroadcaster = cameraCommandSender

    /**
     * Registered on whichever camera is current; control data goes to sendInstruction and state
     * codes go to handleConnectionState.
     */
    private val cameraListener = object : OnICameraListener {

        override fun receiveIOCtrlData(sessionId: Int, data: ByteArray?) {
            sendInstruction(sessionId, data)
        }

        override fun receiveUpdateConnectStates(connectionState: Int) {
            handleConnectionState(connectionState)
        }

    }

    /**
     * Updates status before calling observers, so they read the new value; iterates a copy, so an
     * observer may unobserve during its callback.
     */
    private fun notifyObservers(state: ConnectState) {
        status = state.status
        for (o in observers.toList()) {
            try {
                o.accept(state)
            } catch (e: Throwable) {
                TgLogger.infoWithProcess("DeviceFacade_", "[notify] FAILED to observer = $o, error = $e")
                // The error is rethrown in a later main-looper message, so the remaining observers
                // still receive this state first.
                Handler(Looper.getMainLooper()).post {
                    throw IllegalStateException("Failed notify connect status: ", e)
                }
            }
        }
    }

    /**
     * Reports SUCCESS immediately when the camera already says connected; otherwise it calls
     * connect and leaves the result to state codes arriving through cameraListener.
     */
    private fun connectInternal() {
        if (isCameraConnected()) {
            TgLogger.infoWithProcess(
                "DeviceFacade_",
                "[connectInternal][$deviceId][$this] connected, notify"
            )
            notifyObservers(ConnectState(Status.SUCCESS))
        } else {
            TgLogger.infoWithProcess(
                "DeviceFacade_",
                "[connectInternal][$deviceId][$this] invoke camera connect ..."
            )
            // With no camera this does nothing, and no state is reported.
            camera?.connect()
        }
    }

    private fun unregisterCamera() {
        TgLogger.infoWithProcess("DeviceFacade_", "[unregisterCameraListener] camera = $camera")
        camera?.apply {
            unregisterICameraListener(cameraListener)
            cameraCommandSender.camera = null
        }
    }

    /**
     * Runs after each successful device lookup. An existing camera gets the device password set
     * and re-sent, which is how a wrong-password state is retried. Otherwise a camera is created
     * from the device and registered, and a null result throws.
     */
    private fun configureCamera() {
        camera?.let {
            it.checkPwd = device?.password ?: ""
            camera?.reSendPwd()
            TgLogger.infoWithProcess(
                "DeviceFacade_",
                "[cameraConfigure] re-send password ${camera?.checkPwd}"
            )
        } ?: let {
            camera = CameraHub.getInstance().createCamera(device)
            if (null == camera)
                throw IllegalArgumentException("Failed to create camera, please check device info !")
            TgLogger.infoWithProcess(
                "DeviceFacade_",
                "[cameraConfigure][$deviceId][$this] camera = $camera"
            )
            registerCamera()
        }
    }

    private fun handleConnectionState(connectionState: Int) {
        when {
            Camera.CONNECTION_STATE_REQUIRE_DOWNGRADE == connectionState -> {
                TgLogger.infoWithProcess(
                    "DeviceFacade_",
                    "[handleCameraConnectStatusUpdate][$deviceId][$this] CONNECTION_STATE_REQUIRE_DOWNGRADE"
                )
                downgrade()
            }
            Camera.CONNECTION_STATE_WRONG_PASSWORD == connectionState -> {
                TgLogger.infoWithProcess(
                    "DeviceFacade_",
                    "[handleCameraConnectStatusUpdate][$deviceId][$this] CONNECTION_STATE_WRONG_PASSWORD"
                )
                // 密码不对，重新获取一次设备信息
                queryDeviceInfo()
            }
            Camera.CONNECTION_STATE_CONNECTED == connectionState -> {
                TgLogger.infoWithProcess(
                    "DeviceFacade_",
                    "[handleCameraConnectStatusUpdate][$deviceId][$this] CONNECTION_STATE_CONNECTED (using camera: $camera)"
                )
                // A success resets the retry window and cancels a FAILED report still waiting out
                // its 1 second delay.
                reconnectPolicy.reset()
                failureHandler.removeCallbacksAndMessages(null)
                notifyObservers(ConnectState(Status.SUCCESS))
            }
            Camera.CONNECTION_STATE_CONNECTING == connectionState -> {
                TgLogger.infoWithProcess(
                    "DeviceFacade_",
                    "[handleCameraConnectStatusUpdate][$deviceId][$this] CONNECTION_STATE_CONNECTING"
                )
                notifyObservers(ConnectState(Status.CONNECTING))
            }
            Camera.SESSION_TIME_OUT == connectionState || Camera.SESSION_TIME_OUT_FIXED == connectionState -> {
                // 这两种状态不做处理
            }
            else -> {
                TgLogger.infoWithProcess(
                    "DeviceFacade_",
                    "[handleCameraConnectStatusUpdate][$deviceId][$this] FAILED, inner error code = $connectionState"
                )
                // 如果还没有主动要求过 连接，
                // 那么以下动作都不进行
                if (!connectRequested) return
                // Example with the default policy: a first failure at 0 s starts the 30 s window
                // and schedules connect at 5 s. Later failures keep retrying until one arrives
                // after the window has expired, and that one schedules FAILED 1 s later.
                if (reconnectPolicy.shouldReconnect()) {
                    TgLogger.infoWithProcess(
                        "DeviceFacade_",
                        "[handleCameraConnectStatusUpdate][$deviceId][$this] try to reconnect in 5000 ms"
                    )
                    notifyObservers(ConnectState(Status.RETRYING, -1, "inner error code = $connectionState"))
                    // Only one retry stays pending. The retry goes through connect, which sets
                    // connectRequested again and re-registers the listener.
                    reconnectHandler.removeCallbacksAndMessages(null)
                    reconnectHandler.postDelayed(
                        {
                            TgLogger.infoWithProcess(
                                "DeviceFacade_",
                                "[handleCameraConnectStatusUpdate][$deviceId][$this] now connect ..."
                            )
                            connect()
                        },
                        5000L
                    )
                } else {
                    TgLogger.infoWithProcess(
                        "DeviceFacade_",
                        "[handleCameraConnectStatusUpdate][$deviceId][$this] no more reconnect, failed"
                    )
                    // Delayed so that a connected state within 1 second can still cancel it;
                    // clearing first keeps a single pending report.
                    failureHandler.removeCallbacksAndMessages(null)
                    failureHandler.postDelayed(
                        {
                            notifyObservers(
                                ConnectState(Status.FAILED, connectionState, "connect failed after retry")
                            )
                        },
                        1000
                    )
                }
            }
        }
    }

    /**
     * Acts only for devices CameraHub reports as capable. The old camera is detached, pending
     * timers are cleared so they cannot act on the new instance, and the switched camera is
     * registered and connected. An incapable device counts as handled, and nothing else happens.
     */
    private fun downgrade() {
        TgLogger.infoWithProcess("DeviceFacade_", "[downgrade] ")
        var hasDowngraded = false
        device?.let {
            if (CameraHub.getInstance().isWebrtcPpcsCapable(it)) {
                unregisterCamera()
                CameraHub.getInstance().switchToPpcs(it)?.let { cam ->
                    TgLogger.infoWithProcess("DeviceFacade_", "[downgrade] forward to new camera instance : $cam")
                    failureHandler.removeCallbacksAndMessages(null)
                    reconnectHandler.removeCallbacksAndMessages(null)
                    camera = cam
                    registerCamera()
                    connectInternal()
                    hasDowngraded = true
                }
            } else {
                TgLogger.infoWithProcess("DeviceFacade_", "[downgrade] not support.")
                hasDowngraded = true
            }
        }
        // Reached when device is null or switchToPpcs returns null.
        if (!hasDowngraded) {
            TgLogger.infoWithProcess("DeviceFacade_", "[downgrade] empty device info !")
        }
    }

    /**
     * The listener and command sender follow the current camera; nothing happens while camera is
     * null.
     */
    private fun registerCamera() {
        TgLogger.infoWithProcess("DeviceFacade_", "[registerCameraListener] camera = $camera")
        camera?.apply {
            registerICameraListener(cameraListener)
            cameraCommandSender.camera = this
        }
    }

    /**
     * 连接设备, 连接成功 或者 失败后，都会通知观察者
     */
    fun connect() {
        TgLogger.infoWithProcess("DeviceFacade_", "[connect][$deviceId][$this] ")
        connectRequested = true
        // A no-op while camera is still null; configureCamera registers the camera it creates.
        registerCamera()
        // Device info is fetched only once; later calls reuse it, except after a wrong-password
        // state, which fetches it again.
        if (null == device) {
            // 先获取设备，再触发连接
            queryDeviceInfo()
        } else {
            connectInternal()
        }
    }

    /**
     * 监听设备连接状态
     */
    fun observeConnectStatus(l: Consumer<ConnectState>) {
        if (!observers.contains(l)) {
            TgLogger.infoWithProcess("DeviceFacade_", "[observeConnectStatus][$deviceId][$this] $l")
            observers.add(l)
        }
    }

    /**
     * 断开连接
     */
    fun disconnect() {
        TgLogger.infoWithProcess("DeviceFacade_", "[disconnect][$deviceId][$this]")
        connectRequested = false
        // Clears the flag and any pending retry before detaching the listener, then asks the
        // camera to disconnect; the camera object is kept for a later connect.
        reconnectHandler.removeCallbacksAndMessages(null)
        unregisterCamera()
        camera?.disconnect()
    }

    fun unobserveConnectStatus(l: Consumer<ConnectState>) {
        if (observers.contains(l)) {
            TgLogger.infoWithProcess("DeviceFacade_", "[unObserveConnectStatus][$deviceId][$this] $l")
            observers.remove(l)
        }
    }

    /**
     * Asynchronous lookup. Success stores the device, configures the camera and connects. Failure
     * reports FAILED with the response code, or -1 when the code is null, without any retry.
     */
    private fun queryDeviceInfo() {
        DeviceInfoQuery.queryDeviceInfo(deviceId) { resp ->
            if (resp.success) {
                device = resp.data as Device?
                TgLogger.infoWithProcess(
                    "DeviceFacade_",
                    "[queryDeviceInfo][$deviceId][$this] success device = $device"
                )
                configureCamera()
                connectInternal()
            } else {
                TgLogger.infoWithProcess(
                    "DeviceFacade_",
                    "[queryDeviceInfo][$deviceId][$this] failed = $resp"
                )
                notifyObservers(
                    ConnectState(Status.FAILED, resp.code ?: -1, resp.message ?: "")
                )
            }
        }
    }

    /**
     * Received control data is wrapped as an Instruction and passed to the command sender's
     * dispatchEvent.
     */
    private fun sendInstruction(id: Int, data: ByteArray?) {
        cameraCommandSender.dispatchEvent(Instruction(id, data))
    }

    /**
     * False while no camera exists.
     */
    fun isCameraConnected(): Boolean {
        return camera?.isConnected == true
    }

}
