/*
 * Adds status overlays to a video call. Battery and signal readings are requested over the
 * camera's IOCtrl channel every 10 s, and bitrate and frame rate are computed each second from
 * counts fed by the media source. All inputs arrive through media-source LiveData observers
 * registered in onCreate. Each connection-state change restarts both polling loops, which
 * reschedule themselves only while the camera reports connected. Each overlay is gated by a
 * boolean preference keyed by the device uuid and the stored user id.
 */
package com.brirolin.feature.video.call.chat.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.brirolin.base.toolkit.PreferenceUtils
import com.brirolin.base.toolkit.createMainHandler
import com.brirolin.base.toolkit.removeAllCallbacks
import com.brirolin.module.base.ui.architecture.LifecycleViewModel
import com.tg.appcommon.android.AppContextHolder
import com.tg.appcommon.android.ByteUtils
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceTypeHelper
import ui.icon.BatteryIcons

class VideoChatDecorationViewModel(
    private val device: DeviceItem,
    private val mediaSourceViewModel: VideoChatMediaSourceViewModel
) : LifecycleViewModel() {
    private val signalPollHandler = createMainHandler()
    private val statsPollHandler = createMainHandler()

    private val batteryInfoData = MutableLiveData<Pair<Int, Int>>()
    val batteryInfo: LiveData<Pair<Int, Int>> = batteryInfoData

    private val signalInfoData = MutableLiveData<Pair<Int, Int>>()
    val signalInfo: LiveData<Pair<Int, Int>> = signalInfoData

    private val bitrateData = MutableLiveData<Float>()
    val bitrate: LiveData<Float> = bitrateData

    private val frameRateData = MutableLiveData<Int>()
    val frameRate: LiveData<Int> = frameRateData

    private var byteCount = 0
    private var frameCount = 0

    /**
     * Read once in onCreate and appended after the uuid in every preference key checked here.
     */
    private var userId = 0

    override fun onCreate() {
        TgLogger.infoWithProcess(TAG, "[onBind] $this")
        userId = PreferenceUtils.getInt(AppContextHolder.getAppContext(), "pre_user_id")
        // Observers follow this view model's lifecycle. timeoutFired is routed to onFrameReceived,
        // where each true value counts as one frame.
        mediaSourceViewModel.connectedState.observe(this, Observer(::onConnectionStateChanged))
        mediaSourceViewModel.ioctlPayload.observe(this, Observer(::onIOCtrlReceived))
        mediaSourceViewModel.timeoutFired.observe(this, Observer(::onFrameReceived))
        mediaSourceViewModel.frameSize.observe(this, Observer(::onByteCountReceived))
    }

    override fun onDestroy() {
        TgLogger.infoWithProcess(TAG, "[onUnbind] $this")
        signalPollHandler.removeAllCallbacks()
        statsPollHandler.removeAllCallbacks()
    }

    private fun querySignalLevel() {
        val ready = PreferenceUtils.getBoolean(
            AppContextHolder.getAppContext(),
            "pre_settings_signal_uuid_" + device.uuid + userId
        )
        // Nothing is sent unless the signal overlay is enabled for this device and user.
        if (ready) {
            if (mediaSourceViewModel.getCamera().isConnected) {
                mediaSourceViewModel.getCamera().sendIOCtrl(1064, byteArrayOf(0))
                TgLogger.infoWithProcess(TAG, "[querySinalLevel] command sent.")
            } else {
                TgLogger.infoWithProcess(TAG, "[querySinalLevel] isConnected !")
            }
        }
    }

    private fun onFrameReceived(valid: Boolean) {
        if (valid) ++frameCount
    }

    private fun onIOCtrlReceived(payload: Pair<Int, ByteArray>) {
        // Only codes 1063 and 1065 are handled; any other payload is ignored.
        if (payload.first == 1063) {
            onReceiveBatteryInfo(payload.second)
        } else if (payload.first == 1065) {
            onReceiveSignalInfo(payload.second)
        }
    }

    private fun onReceiveSignalInfo(data: ByteArray) {
        val ready = PreferenceUtils.getBoolean(
            AppContextHolder.getAppContext(),
            "pre_settings_signal_uuid_" + device.uuid + userId
        )
        if (ready.not()) return

        // Reads two little-endian ints at offsets 0 and 4, so the payload needs at least 8 bytes.
        val activeType = ByteUtils.bytesToIntLEAt(data, 0)
        val signalLevel = ByteUtils.bytesToIntLEAt(data, 4)

        TgLogger.infoWithProcess(TAG, "[onReceiveBatteryInfo] activeType = $activeType, signalLevel = $signalLevel")
        // A level of -1 publishes nothing, so the last shown signal stays.
        if (signalLevel != -1) {
            publishSignalInfo(activeType, signalLevel)
        }
    }

    private fun onReceiveBatteryInfo(data: ByteArray) {
        val batteryMode = ByteUtils.bytesToIntLEAt(data, 0)
        val batteryPower = ByteUtils.bytesToIntLEAt(data, 4)

        TgLogger.infoWithProcess(TAG, "[onReceiveBatteryInfo] batteryMode = $batteryMode, batteryPower = $batteryPower")
        publishBatteryInfo(batteryMode, batteryPower)
    }

    private fun queryBatteryStatus() {
        val isBatteryUuid = BatteryIcons.isBatteryUuidEnabled(userId, device.uuid)
        // The request goes out only when all three checks hold. The log line below is written when
        // any one of them fails, not only for a non-battery device.
        if (isBatteryUuid && DeviceTypeHelper.isBattery(device.attrs) && mediaSourceViewModel.getCamera().isConnected) {
            mediaSourceViewModel.getCamera().sendIOCtrl(1062, byteArrayOf(0))
            TgLogger.infoWithProcess(TAG, "[queryBatteryStatus] command sent.")
        } else {
            TgLogger.infoWithProcess(TAG, "[queryBatteryStatus] not battery device !")
        }
    }

    private fun updateBitrate() {
        val ready = PreferenceUtils.getBoolean(
            AppContextHolder.getAppContext(),
            "pre_settings_bitrate_uuid_" + device.uuid + userId
        )
        if (ready) {
            // byteCount holds about one second of frame bytes, so 64000 bytes gives 64000 * 8 /
            // 1024 = 500.0. The multiply is done in Int before the float division.
            val bitrate = byteCount * 8 / 1024f
            byteCount = 0
            bitrateData.postValue(bitrate)
        }
    }

    private fun startSignalAndBatteryPolling() {
        // Clearing first keeps a single loop when a connection change arrives while a poll is
        // still pending.
        signalPollHandler.removeAllCallbacks()
        queryBatteryStatus()
        querySignalLevel()
        if (mediaSourceViewModel.getCamera().isConnected) {
            signalPollHandler.postDelayed({ onSignalPollTick() }, SIGNAL_POLL_MS)
        }
    }

    private fun onConnectionStateChanged(connected: Boolean) {
        // The connected value is ignored. Both loops query once and continue only if the camera
        // itself reports connected.
        startSignalAndBatteryPolling()
        pollMediaStats()
    }

    private fun updateFrameRate() {
        val ready = PreferenceUtils.getBoolean(
            AppContextHolder.getAppContext(),
            "pre_settings_frame_rate_uuid_" + device.uuid + userId
        )
        if (ready) {
            // Frames counted since the last one-second poll are read and then reset, which gives
            // the frames per second.
            val frame = frameCount
            frameCount = 0
            frameRateData.postValue(frame)
        }
    }

    private fun pollMediaStats() {
        statsPollHandler.removeAllCallbacks()
        updateBitrate()
        updateFrameRate()
        if (mediaSourceViewModel.getCamera().isConnected) {
            statsPollHandler.postDelayed({ onMediaStatsTick() }, STATS_POLL_MS)
        }
    }

    private fun publishSignalInfo(activeType: Int, signalLevel: Int) {
        signalInfoData.postValue(activeType to signalLevel)
    }

    /**
     * onReceiveBatteryInfo calls this with battery mode and power despite the parameter names, so
     * the pair is (mode, power).
     */
    private fun publishBatteryInfo(activeType: Int, signalLevel: Int) {
        batteryInfoData.postValue(activeType to signalLevel)
    }

    private fun onSignalPollTick() {
        startSignalAndBatteryPolling()
    }

    private fun onMediaStatsTick() {
        pollMediaStats()
    }

    private fun onByteCountReceived(count: Int) {
        byteCount += count
    }

    private companion object {
        private const val SIGNAL_POLL_MS = 10_000L
        private const val STATS_POLL_MS = 1_000L
        private const val TAG = "_VideoChat_DecorationViewModel_"
    }
}
