/*
 * Captures mono 16-bit PCM at 8 kHz from the microphone through one shared AudioRecord and passes
 * each filled buffer to a listener on a dedicated thread. A caller first runs createDefaultAudio,
 * which builds the recorder and moves status to READY, then startRecord, which starts capture and
 * spawns the reading thread; that thread sets status to START and loops while it stays there.
 * pauseRecord and release end the loop by changing the volatile status, and release also frees the
 * native recorder and returns status to NO_READY.
 */
package com.tg.data.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.SystemClock;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.appcommon.android.TgLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class AudioRecorder {

    /**
     * 获取音量（每60个采样取一次的最大值）
     */
    public static short calculateVolume(byte[] pcm) {
        // Each pair of bytes is read as one little-endian signed sample; an odd trailing byte is
        // dropped by the integer division.
        short[] shArray = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shArray);
        short max = 0;

        // Only indices 0, 60, 120 and so on are checked, so a 320-byte buffer (160 samples)
        // inspects samples 0, 60 and 120; because max starts at 0 and sign is kept, a buffer with
        // only negative samples returns 0.
        for (int i = 0; i < shArray.length; i += 60) {
            if (max < shArray[i]) {
                max = shArray[i];
            }
        }

        return max;
    }

    /**
     * 音频录制状态
     **/
    public enum Status {
        //未开始
        STATUS_NO_READY,
        // 预备
        STATUS_READY,
        //录制
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP
    }

    /**
     * The holder class is first initialised here, so the single instance is created lazily and the
     * JVM's class-initialisation locking makes it happen once.
     */
    public static AudioRecorder getInstance() {
        TgLogger.debugLegacy("AudioRecorder ===getInstance===");
        return AudioRecorderHolder.instance;
    }

    private static class AudioRecorderHolder {
        private static AudioRecorder instance = new AudioRecorder();
    }

    //采样率 8000→8K
    private final static int AUDIO_SAMPLE_RATE = 8000;
    //单声道
    private final static int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    //16位PCM编码
    private final static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    //音频录制
    private AudioRecord audioRecord;
    //录制状态
    private volatile Status status = Status.STATUS_NO_READY;

    //音频输入-麦克风
    private static int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;

    public void createDefaultAudio() {
        createDefaultAudio(false);
    }

    private AudioRecorder() {
    }

    /**
     * Set by createDefaultAudio and reused by readAudioData as both the read buffer length and the
     * read request size.
     */
    private int bufferSizeInBytes = 0;

    public void createDefaultAudio(boolean isTalkback) {
        // Frees any earlier recorder first, so calling this twice never leaves two native
        // recorders open and status restarts at NO_READY.
        release();
        //获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE,
                AUDIO_CHANNEL, AUDIO_ENCODING);
        // Either the stored two-way talkback setting or the isTalkback argument selects the
        // voice-communication source, but only on devices that report echo cancellation available;
        // otherwise the plain microphone is used.
        boolean talkBackTwoWayIsOpen = PreferenceUtils.getBoolean(AppContext.getApplication(), "talk_back_2_way", false);
        AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
        if (AcousticEchoCanceler.isAvailable()) {
            if (talkBackTwoWayIsOpen || isTalkback) {
                AUDIO_INPUT = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            }
        }
        TgLogger.debugLegacy("AudioRecorder createDefaultAudio " + AUDIO_INPUT);
        //创建AudioRecorder对象
        audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE,
                AUDIO_CHANNEL, AUDIO_ENCODING, bufferSizeInBytes);

        // On failure status stays NO_READY, so a later startRecord returns at once even though
        // audioRecord is non-null.
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            TgLogger.debugLegacy("AudioRecorder 录音尚未初始化,请检查是否禁止了录音权限~");
            return;
        }
        status = Status.STATUS_READY;

    }

    /**
     * 开始录音
     */
    public void startRecord(final OnICameraRecordListener listener) {
        TgLogger.debugLegacy("AudioRecorder startRecord");
        if (status == Status.STATUS_NO_READY) {
            TgLogger.debugLegacy("AudioRecorder 录音尚未初始化,请检查是否禁止了录音权限~");
            return;
        } else if (status == Status.STATUS_START) {
            TgLogger.debugLegacy("AudioRecorder 正在录音");
            return;
        } else {
            TgLogger.debugLegacy("AudioRecorder ===startRecord===" + audioRecord.getState());
            // A PAUSE or STOP status also reaches here, so a paused recorder resumes through this
            // path with the same AudioRecord.
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();
                int recordingState = audioRecord.getRecordingState();
                // 未进入录音状态时最多重试4次
                int times = 4;
                // Up to four stop/sleep/start retries are made, adding at most about 400 ms before
                // giving up; if recording never begins, no thread is started and status is left
                // unchanged.
                while (recordingState != AudioRecord.RECORDSTATE_RECORDING && times > 0) {
                    audioRecord.stop();
                    SystemClock.sleep(100);
                    audioRecord.startRecording();
                    recordingState = audioRecord.getRecordingState();
                    times--;
                }

                if (recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    Thread recordThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Urgent-audio priority helps the blocking read keep up with the 8 kHz
                            // input.
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                            readAudioData(listener);
                        }
                    });
                    recordThread.setName("Audio_Record_thread");
                    recordThread.start();
                }

            } else {
                // A recorder that is missing or not initialised is torn down, which resets status
                // to NO_READY.
                release();
            }
        }
    }

    /**
     * 暂停录音
     */
    public void pauseRecord() {
        TgLogger.debugLegacy("AudioRecorder ===pauseRecord===");

        if (status != Status.STATUS_START) {
            TgLogger.debugLegacy("AudioRecorder 没有在录音");
        } else {
            // Setting PAUSE makes the reading thread's loop exit after its current read returns.
            audioRecord.stop();
            status = Status.STATUS_PAUSE;
        }
    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        TgLogger.debugLegacy("AudioRecorder ===stopRecord===");

        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            TgLogger.debugLegacy("AudioRecorder 录音尚未开始");
        } else {
            audioRecord.stop();
            status = Status.STATUS_STOP;
            // Stopping also releases the recorder, so recording again needs a new
            // createDefaultAudio call.
            release();
        }
    }

    public Status getStatus() {
        return status;
    }

    /**
     * 释放资源
     */
    public void release() {
        TgLogger.debugLegacy("AudioRecorder ===release===");
        if (audioRecord != null) {
            TgLogger.debugLegacy("===release=== ok");
            audioRecord.release();
        }
        audioRecord = null;
        status = Status.STATUS_NO_READY;
    }

    /**
     * 录音
     */
    private void readAudioData(OnICameraRecordListener listener) {
        // The reference is copied locally so that release setting the field to null does not break
        // this loop mid-read.
        AudioRecord record = audioRecord;
        if (record == null) {
            return;
        }
        byte[] audioData = new byte[bufferSizeInBytes];
        // Status becomes START only once this thread runs, so between startRecord returning and
        // this line it still reads READY or PAUSE.
        status = Status.STATUS_START;
        while (status == Status.STATUS_START) {
            int readSize = record.read(audioData, 0, bufferSizeInBytes);

            // Negative values are error codes and end the loop; a zero-length read simply loops
            // again.
            if (readSize < 0) {
                break;
            }
            if (readSize > 0) {
                if (listener != null) {
                    // A full read hands over the same array that the next read overwrites, so a
                    // listener keeping the data must copy it; a partial read gets a trimmed copy
                    // instead.
                    listener.onRecordData(readSize == audioData.length ? audioData : Arrays.copyOf(audioData, readSize));
                }
            }
        }
    }
}
