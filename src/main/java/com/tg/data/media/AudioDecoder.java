/*
 * Plays live or recorded camera audio in sync with video. addAudio takes each frame: AAC goes
 * through AacDecoder, whose output is queued, and G.711a is queued as is. A loop on its own
 * HandlerThread takes queued frames, drops or delays them against videoSyncPts, decodes them to
 * PCM, and paces G.711a playback. Each PCM block goes to VideoFileRecorder and is posted to a
 * second thread that writes it to AVPlayerUtils. start builds the threads and may switch the phone
 * into communication mode; stop tears everything down and restores that mode.
 */
package com.tg.data.media;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.core.ai.AudioAI;
import com.tg.appcommon.android.TgLogger;
import com.tg.audio.MobileAEC;
import com.tg.data.http.entity.AVFrames;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;

public class AudioDecoder {

    private static final String TAG = "AudioDecoder";
    private Handler audioHandler;
    private HandlerThread audioThread;
    private HandlerThread audioTrackThread;
    private MobileAEC mobileAEC;
    private Handler trackHandler;
    private AacDecoder aacDecoder;
    private AVPlayerUtils avPlayerUtils = new AVPlayerUtils();
    private final LinkedBlockingDeque<AVFrames> audioQueue = new LinkedBlockingDeque<>();
    private boolean isStart = false;
    private boolean isSpeed = false;
    private OnAudioAecmListener listener;
    private long videoSyncPts = 0;
    private boolean isVideoPause = false;
    private boolean isReset = false;
    private int sampleRate;
    private ArrayList<Long> timeList = new ArrayList<>();
    /**
     * frameControlMiddTime holds the median of the last batch of TIME_COUNT_MAX frame gaps,
     * starting at 20, and caps each pacing sleep in audioG711a.
     */
    private int TIME_COUNT_MAX = 9;
    private long frameControlMiddTime = 20;
    private boolean isAudioClear = false;
    private boolean isMuteOn = false;
    private boolean audioPlayInCommunicationMode = false;
    /**
     * MODE_INVALID marks that start saved no mode, so stop knows whether to restore one.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedSpeakerphoneOn;
    private boolean audioAgcDisable = false;
    private boolean supportTalkBack;

    private final Runnable audioSyncThread = () -> {
        TgLogger.debug(TAG, "[audioSyncThread] start.");
        // The loop tests isStart and isVideoPause only between frames, so pause lets it end after
        // the next frame; resume posts it again.
        while (isStart && !isVideoPause) {
            try {
                long currentTime = System.currentTimeMillis();
                AVFrames audio = audioQueue.take();
                // When videoSyncPts is still 0, the taken frame is discarded without playing.
                if (audio != null && videoSyncPts != 0) {
                    long timeDiffUs = videoSyncPts - audio.getTimes();
                    TgLogger.debug(TAG, "[audioSyncThread] frame videoSyncPts：" + videoSyncPts
                            + " audio：" + audio.getTimestamp() + " timeDiffUs：" + timeDiffUs);
                    // Example with videoSyncPts 1000: audio at 1500 gives -500, so it sleeps 200
                    // and then plays; audio at 600 gives 400 and is dropped; anything from -300 to
                    // 300 plays at once.
                    if (timeDiffUs < 0L && Math.abs(timeDiffUs) > AVPlayerUtils.TS_TOO_EARLY_WARN) {
                        long sleepMilli = Math.abs(timeDiffUs) - AVPlayerUtils.TS_TOO_EARLY_WARN;
                        SystemClock.sleep(sleepMilli);
                    } else if (timeDiffUs > AVPlayerUtils.TS_TOO_EARLY_WARN) {
                        // 舍弃较早的音频
                        TgLogger.debug(TAG, "[audioSyncThread] ignore frame");
                        continue;
                    }
                    if (audio.isAudioAac()) {
                        audioAcc(audio);
                    } else {
                        audioG711a(currentTime, audio);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Only stop() interrupts: this thread ends even if start() has already set isStart again.
                break;
            }
        }
        TgLogger.debug(TAG, "[audioSyncThread] finish.");
    };

    private void addAccAudio(AVFrames frame) {
        if (aacDecoder == null) {
            aacDecoder = new AacDecoder();
            aacDecoder.start();
            // The listener runs inside decode on the caller's thread, and frames decoded after
            // audioClear are dropped until the next addAudio resets the flag.
            aacDecoder.setOnAacDecoderListener(framesACC -> {
                TgLogger.debug(TAG, "[addAccAudio] audioSyncThread onDecoder " + framesACC.getData().length);
                if(isAudioClear) return;
                audioQueue.add(framesACC);
            });
        }
        if (frame != null && frame.getData() != null)
            aacDecoder.decode(frame);
    }

    private void audioAcc(AVFrames frame) {
        // Decoded PCM is little-endian 16-bit: 2048 bytes give 1024 samples, and an odd last byte
        // is dropped.
        short[] data = new short[frame.getData().length / 2];
        ByteBuffer.wrap(frame.getData())
                .order(
                        ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(data);
        playAudioTrack(data, frame);
        TgLogger.debug(TAG, " [audioAcc] audoSyncThread size:" + audioQueue.size() + " ts:" + frame.getTimestamp());
    }

    private void audioClear()
    {
        TgLogger.infoWithProcess(TAG, "[audioClear] ");
        // Blocks AAC output still coming from the decoder from refilling the queue just emptied.
        isAudioClear = true;
        audioQueue.clear();
        avPlayerUtils.clear();
        if (audioHandler != null) {
            // Removes only pending tasks; a sync loop that is already running keeps going.
            audioHandler.removeCallbacksAndMessages(null);
        }
        if (trackHandler != null) {
            trackHandler.removeCallbacksAndMessages(null);
        }
    }

    private void audioG711a(long lastTime, AVFrames frame) {
        byte[] data = frame.getData();
        // G.711a has one byte per sample, so the PCM array is as long as the input.
        short[] shortData = new short[data.length];
        G711Code.G711aDecoder(shortData, data, shortData.length);
        boolean useNewAec = MediaDecoderConfig.getInstance().isUseAudioAIDecoder();
        // The older noise suppression and optional AGC run only when the AudioAI path is off and
        // an echo canceller exists for this rate.
        if (mobileAEC != null && !useNewAec) {
            short[] out = new short[shortData.length];
            mobileAEC.nsxProcess(shortData, out);
            short[] outnew = null;
            if (!audioAgcDisable) {
                outnew = mobileAEC.agcProcess(out);
            }
            playAudioTrack(outnew != null ? outnew : out, frame);
        } else {
            playAudioTrack(shortData, frame);
        }
        long remain = frameControlMiddTime;
        AVFrames next = audioQueue.peek();
        if (next != null) {
            long timeDiff = next.getTimestamp() - frame.getTimestamp();
            // lastTime was taken before the blocking take, so waiting time counts as elapsed.
            // Example: gap 40, elapsed 12, live frame: 40 - 12 - 10 = 18 ms, capped at
            // frameControlMiddTime.
            remain = timeDiff - (System.currentTimeMillis()- lastTime);
            setControlMiddTime(timeDiff);
            if(frame.isPlayback())
            {
            }else
            {
                remain -=10;
            }
        }
        // With no next frame, remain stays frameControlMiddTime and the loop sleeps that long.
        if (remain > 0) {
            // sleep at most the current frame interval
            remain = remain > frameControlMiddTime ? frameControlMiddTime : remain;
            SystemClock.sleep(remain);
        }

        TgLogger.debug(TAG, "[audioG711a] audoSyncThread size: " + audioQueue.size() + " ts:" + frame.getTimestamp()+" sleep :" + remain);
    }

    private boolean checkIsWired(AudioManager am) {
        boolean isWire = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo deviceInfo : devices) {
                // Bluetooth outputs count as well as wired ones; any of these keeps start from
                // forcing speaker communication mode.
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    return true;
                }
            }
            return false;
        } else {
            isWire = !(!am.isWiredHeadsetOn() && !am.isBluetoothScoOn() && !am.isBluetoothA2dpOn());
        }
        return isWire;
    }

    private void playAudioTrack(short[] data, AVFrames frame) {
        TgLogger.debug(TAG, "[playAudioTrack] isMuteOn = " + isMuteOn);
            // PCM is recorded even when muted, so a recording keeps its audio track.
            writePcm(data, frame);
        if (avPlayerUtils != null && data != null && !isMuteOn) {
            // Needs trackHandler from start. Playback runs on the track thread, and the lock on
            // AVPlayerUtils.class serializes writes from every AudioDecoder instance.
            trackHandler.post(() -> {
                synchronized (AVPlayerUtils.class) {
                    short[] dataNews = data;
                    boolean useNewAec = MediaDecoderConfig.getInstance().isUseAudioAIDecoder();
                    if (useNewAec) {
                        dataNews = AudioAI.chunkAudio(dataNews);
                    }
                    // Mute is checked again because it may change between posting and running.
                    if (avPlayerUtils != null &&  !isMuteOn) {
                         avPlayerUtils.playAudioTrack(dataNews, 0, frame.getTimestamp());
                    }
                }
            });
        }
    }

    private void setControlMiddTime(long time) {
        if (time < 0) return;
        try {
            // Collects nine gaps; the next call sorts them, takes the middle one (index 4) as the
            // new median, clears the list and does not keep its own value.
            if (timeList.size() == TIME_COUNT_MAX) {
                Long[] timeLongs = new Long[timeList.size()];
                timeLongs = timeList.toArray(timeLongs);
                timeList.clear();
                Arrays.sort(timeLongs);
                frameControlMiddTime = timeLongs[TIME_COUNT_MAX / 2];
            } else {
                timeList.add(time);
            }
        } catch (Exception e) {

        }
    }

    private void writePcm(short[] data, AVFrames frame) {
        if (data == null) return;
        byte[] byteData = new byte[data.length * 2];
        ByteBuffer.wrap(byteData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data);
        // Replaces the frame's data with the PCM bytes before recording; only its timestamp is
        // read later on the track thread.
        frame.setData(byteData);
        VideoFileRecorder.getInstance().writeAudio(frame);
    }

    public void addAudio(AVFrames frame) {
        // At any speed other than 1, incoming audio is dropped.
        if (isSpeed) return;

        isAudioClear = false;

        int frameSampleRate = frame.getAudioSample();
        this.sampleRate = frameSampleRate;
        avPlayerUtils.initAudioTrackBySampeRate(frameSampleRate);

        // The first frame while the track is not ready only triggers initAudioTrack and is itself
        // not queued.
        if (!avPlayerUtils.isAudioReady()) {
            initAudioTrack();
        } else {
            if (frame.isAudioAac()) {
                addAccAudio(frame);
            } else {
                audioQueue.add(frame);
            }
        }
    }

    public void addRecord(byte[] s) {

    }

    public void clear() {
        TgLogger.infoWithProcess(TAG, "[clear] ");
        audioClear();
        if (isVideoPause) {
            // Restarts the sync loop if a pause had stopped it.
            resume();
        }
        TgLogger.debug(TAG, " [clear] audioQueue " + audioQueue.size());
    }

    public void initAudioTrack() {
        TgLogger.infoWithProcess(TAG, "[initAudioTrack] ");
        if (avPlayerUtils != null) {
            avPlayerUtils.initAudioTrack();
        }
        // At any other rate the field keeps whatever echo canceller it held, which is then
        // prepared again.
        if (sampleRate == MobileAEC.SamplingFrequency.FS_8000Hz.getFS()) {
            mobileAEC = new MobileAEC(MobileAEC.SamplingFrequency.FS_8000Hz);
        } else if (sampleRate == MobileAEC.SamplingFrequency.FS_16000Hz.getFS()) {
            // no new echo canceller is created for 16 kHz
        }
        if (mobileAEC != null) {
            mobileAEC.prepare();
        }
    }

    public void pause() {
        TgLogger.infoWithProcess(TAG, "[pause] ");
        isVideoPause = true;
        if (audioHandler != null) {
            audioHandler.removeCallbacksAndMessages(null);
            trackHandler.removeCallbacksAndMessages(null);
        }
    }

    public void resume() {
        TgLogger.infoWithProcess(TAG, "[resume] ");
        isVideoPause = false;
        if (audioHandler != null) {
            // Removes first, so only one copy of the loop is posted.
            audioHandler.removeCallbacksAndMessages(null);
            audioHandler.post(audioSyncThread);
        }
    }

    public void setAudioAgcDisable(boolean audioAgcDisable) {
        this.audioAgcDisable = audioAgcDisable;
    }

    public void setAudioPlayInCommunicationMode(boolean audioPlayInCommunicationMode) {
        this.audioPlayInCommunicationMode = audioPlayInCommunicationMode;
    }

    public void setMuteOn(boolean isMuteOn) {
        this.isMuteOn = isMuteOn;
        if (isMuteOn && isStart) {
            // Flushes what the track has buffered, so muting silences at once.
            avPlayerUtils.clear();
        }

    }

    public void setOnAudioAecmListener(OnAudioAecmListener listener) {
        this.listener = listener;
    }

    public void setVideoSyncPts(long pts) {
        this.videoSyncPts = pts;
    }

    public void setSpeed(int speed) {
        if (speed == 1) {
            isSpeed = false;
        } else {
            isSpeed = true;
            clear();
        }
    }

    public void start() {
        TgLogger.infoWithProcess(TAG, "[start] isStart = " + isStart);
        if (isStart) return;
        isStart = true;
        // Passed before the track is built, since AVPlayerUtils reads the flag only in
        // initAudioTrack.
        avPlayerUtils.setEnableTalkback(audioPlayInCommunicationMode);
        TgLogger.infoWithProcess(TAG, "[start] enableTalkback = " + audioPlayInCommunicationMode);
        AudioManager am = (AudioManager) AppContext.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Communication mode with the speaker on is forced only when no headset is present.
        if (!checkIsWired(am) && audioPlayInCommunicationMode) {
            // put back by stop()
            savedAudioMode = am.getMode();
            savedSpeakerphoneOn = am.isSpeakerphoneOn();
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            am.setSpeakerphoneOn(true);
        }
        audioThread = new HandlerThread("media_sync_audio_thread");
        audioThread.start();
        audioHandler = new Handler(audioThread.getLooper());
        audioTrackThread = new HandlerThread("media_audio_track_thread");
        audioTrackThread.start();
        trackHandler = new Handler(audioTrackThread.getLooper());
        audioHandler.post(audioSyncThread);
        TgLogger.infoWithProcess(TAG, "[start] success");

        AudioAI.initAi();

    }

    public void stop() {
        TgLogger.infoWithProcess(TAG, "[stop] isStart = " + isStart);
        if (!isStart) return;
        isStart = false;
        // isStart is already false here, so the loop will not take another turn once interrupted.
        audioClear();
        if (mobileAEC != null) {
            mobileAEC.close();
        }
        if (aacDecoder != null) aacDecoder.stop();
        // Nulled so the next AAC frame builds and starts a new decoder.
        aacDecoder = null;
        if (avPlayerUtils != null) {
            avPlayerUtils.releaseAudioTrack();
        }
        if (audioThread != null) {
            // Wakes the sync loop from its wait on the emptied queue, so the thread can end.
            audioThread.interrupt();
            audioThread.quitSafely();
        }
        if (audioTrackThread != null) {
            audioTrackThread.quitSafely();
        }
        if (savedAudioMode != AudioManager.MODE_INVALID) {
            AudioManager am = (AudioManager) AppContext.getApplication().getSystemService(Context.AUDIO_SERVICE);
            am.setMode(savedAudioMode);
            am.setSpeakerphoneOn(savedSpeakerphoneOn);
            // Reset after restoring, so a second stop does not restore again.
            savedAudioMode = AudioManager.MODE_INVALID;
        }
        TgLogger.infoWithProcess(TAG, "[stop] done");

    }

    public interface OnAudioAecmListener {
        void onAecm(short[] data);
    }
}
