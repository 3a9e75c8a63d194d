/*
 * Runs push-to-talk audio from the phone microphone to the connected camera. start() checks the
 * record permission, gets the recorder, registers for command responses and sends the
 * start-speaking command. It then routes each recorded PCM chunk through the current
 * AudioTransform into the camera. Responses come back through handleResponse, which turns the
 * camera's result codes into Ret values for the callback. stop() undoes these steps, and callbacks
 * posted on the main looper run there.
 */
package com.brirolin.core.device.talk

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.AppContext
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Instruction
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.TgLogger
import com.tg.data.media.AudioRecorder
import com.tg.data.media.OnICameraRecordListener

class DeviceTalkback internal constructor(
    private val facade: DeviceFacade
) {

    enum class Mode {
        ONE_WAY,
        TWO_WAY,
    }

    private var callback: Consumer<Ret>? = null

    private var recorder: AudioRecorder? = null
    /**
     * Only start() and stop() change this flag, and isRunning is its read-only view.
     */
    private var running = false
    val isRunning: Boolean get() = running

    private var transform: AudioTransform = PassThroughTransform()
    var mode: Mode = Mode.ONE_WAY

    /**
     * These are kept as fields so that stop() removes the same listener instance that start()
     * added.
     */
    private val responseListener = Consumer<Instruction> { handleResponse(it) }
    private val recordListener = OnICameraRecordListener { transform.process(it) }
    private val handler = Handler(Looper.getMainLooper())

    fun setCallback(consumer: Consumer<Ret>) {
        callback = consumer
    }

    /**
     * start() attaches the camera sink to whatever transform is current at that moment, so a
     * transform set while running has no sink and outputs nothing until the next start().
     */
    fun setTransform(transform: AudioTransform) {
        this.transform = transform
    }

    fun release() {

    }

    /**
     * Only responses with id 1 and data whose embedded cmd is 818 are handled. Error 0 reports
     * success. Error 3 first calls startSpeakingOld and then reports success. Error 7 reports
     * ERROR_CHANNEL_BUSY. Any other err value gives no callback.
     */
    private fun handleResponse(instruction: Instruction) {
        val bytes = instruction.data

        if (instruction.id == 1 && bytes != null) {
            val errorResp = AVIOCTRLDEFs.ErrorResp(bytes)

            val cmd = errorResp.cmd
            if (cmd != 818) {
                return
            }
            TgLogger.infoWithProcess("DeviceTalkback_", "[onReceiveResponse] errorResp.cmd = $cmd")
            TgLogger.infoWithProcess("DeviceTalkback_", "[onReceiveResponse] errorResp.err = ${errorResp.err}")

            val err = errorResp.err
            when (err) {
                0 -> {
                    callback?.accept(Ret(true))
                }
                3 -> {
                    facade.camera?.startSpeakingOld()
                    callback?.accept(Ret(true))
                }
                7 -> {
                    // stop() is posted and runs on the main looper later, so the failure callback
                    // below is delivered before the session is torn down.
                    handler.post { stop() }
                    callback?.accept(Ret(
                        false,
                        ERROR_CHANNEL_BUSY,
                        "talkback channel is already in use"
                    ))
                }
            }

        }
    }

    fun start() {
        TgLogger.infoWithProcess("DeviceTalkback_", "[start] ...")

        // Runtime permission checks only exist from API 23 on, and older devices skip straight to
        // starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permission = Manifest.permission.RECORD_AUDIO
            val ret = ContextCompat.checkSelfPermission(AppContext.application, permission)
            if (ret != PackageManager.PERMISSION_GRANTED) {
                TgLogger.infoWithProcess("DeviceTalkback_", "[start] no audio permission")
                callback?.accept(Ret(
                    false,
                    ERROR_NO_PERMISSION,
                    "audio record permission not granted"
                ))
                return
            }
        }

        running = true

        recorder = AudioRecorder.getInstance()
        recorder?.createDefaultAudio(mode == Mode.TWO_WAY)

        facade.commandSender.addListener(responseListener)

        // Must be connected to camera before sending the instruction
        if (facade.isCameraConnected()) {
            facade.camera?.startSpeaking()
            TgLogger.infoWithProcess("DeviceTalkback_", "[start] instruction sent")
        }

        // Send the transformed pcm to the camera
        transform.sink = Consumer {
            if (facade.isCameraConnected()) {
                facade.camera?.sendAudioData(it)
            }
        }

        // Recording starts one second after the command. A stop() within that second clears this
        // pending post, so recording never begins.
        handler.postDelayed({
            recorder?.startRecord(recordListener)
        }, 1000L)
    }

    fun stop() {
        TgLogger.infoWithProcess("DeviceTalkback_", "[stop] ")

        running = false
        handler.removeCallbacksAndMessages(null)

        // The recorder is paused only if it is currently recording, so a stop() before the delayed
        // start leaves it untouched.
        if (recorder?.status == AudioRecorder.Status.STATUS_START) {
            recorder?.pauseRecord() // Pause instead of stop
        }

        facade.commandSender.removeListener(responseListener)
        facade.camera?.stopSpeaking()
    }


    companion object {
        const val ERROR_NO_PERMISSION = -1
        const val ERROR_CHANNEL_BUSY = -2
    }
}

/**
 * This is the default transform, and it emits each input buffer unchanged.
 */
private class PassThroughTransform : AudioTransform() {

    override fun process(pcmDataInput: ByteArray) {
        emit(pcmDataInput)
    }
}
