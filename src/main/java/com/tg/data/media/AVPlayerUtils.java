/*
 * Wraps one Android AudioTrack that plays mono 16-bit PCM pushed in as short arrays. The sample
 * rate must be set with initAudioTrackBySampeRate and the talkback flag with setEnableTalkback
 * before initAudioTrack, because both are read only when the track is built. playAudioTrack writes
 * to the track, and clear and releaseAudioTrack stop it. isAudioReady guards every call that
 * touches the track.
 */
package com.tg.data.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.appcommon.android.TgLogger;

public class AVPlayerUtils {

    private static final String TAG = "AVPlayerUtils";
    public static final String TALK_BACK_2_WAY = "talk_back_2_way";
    /**
     * Thresholds used by the audio sync loop in AudioDecoder; it passes the excess over
     * TS_TOO_EARLY_WARN straight to SystemClock.sleep, so the units are milliseconds.
     */
    public static final long TS_TOO_EARLY_WARN = 300;
    public static final long TS_TOO_LATE_DROP = 200;
    private static final int mOUTChannel = AudioFormat.CHANNEL_OUT_MONO;
    private static final int mSampBit = AudioFormat.ENCODING_PCM_16BIT;
    private int mFrequency = 8000;
    public static final int mINChannel = AudioFormat.CHANNEL_IN_MONO;
    private int minBufSize;
    private AudioTrack mAudioTrack;
    private long timeInterval = -1L;
    private boolean enableTalkback = false;
    private boolean isInit = false;
    public void clear()
    {
        if (!isAudioReady()) {
            return;
        }
        // flush between pause and stop drops the data still buffered, so the next play does not
        // replay stale samples.
        mAudioTrack.pause();
        mAudioTrack.flush();
        mAudioTrack.stop();

        TgLogger.debugLegacy("AudioSync pause");
    }



    public void initAudioTrack() {

        // Releases any earlier track first, so only one AudioTrack is held at a time.
        if (mAudioTrack != null)
        {
            releaseAudioTrack();
        }

        // Computed from the current mFrequency, so a rate set after this call only applies on the
        // next init.
        minBufSize = getMinBufferSize();

        TgLogger.debugLegacy("AudioRecorder minBuffersize = " + minBufSize);

        TgLogger.debugLegacy("AVPlayerutils initAudioTrack success");

        // Uses the music stream unless two-way talkback is on through the stored preference or
        // setEnableTalkback; otherwise it builds a voice-call track with a new audio session id.
        if (!PreferenceUtils.getBoolean(AppContext.getApplication(), TALK_BACK_2_WAY, false) && !enableTalkback) {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency, mOUTChannel, mSampBit, minBufSize, AudioTrack.MODE_STREAM);
        } else {


            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)

                    .build();
            AudioFormat audioFormat = new AudioFormat.Builder()
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(mFrequency).build();
            AudioManager am = (AudioManager) AppContext.getApplication().getSystemService(Context.AUDIO_SERVICE);
            int sessionId = am.generateAudioSessionId();
            mAudioTrack = new AudioTrack(audioAttributes, audioFormat, minBufSize, AudioTrack.MODE_STREAM, sessionId);
        }

    }

    public void playAudioTrack(short[] shortBuf, int offsetInShort, long timeStamp) {
        if (shortBuf == null || shortBuf.length == 0) {
            return;
        }

        if (!isAudioReady()) {
            return;
        }

        try {
                TgLogger.debugLegacy("AudioSync play");
                // play is called before every write so the track also runs after clear has stopped
                // it.
                mAudioTrack.play();
            mAudioTrack.write(shortBuf, offsetInShort, shortBuf.length);
        } catch (Exception e){
            TgLogger.debugLegacy(TAG + " playAudioTrack failed: " + e);
        }
    }



    public void releaseAudioTrack() {
        if ( isAudioReady() )
        {
            mAudioTrack.stop();
            mAudioTrack.release();
        }

        // Nulled even when the track was not ready, so isAudioReady stays false until
        // initAudioTrack runs again.
        mAudioTrack = null;
    }

    public void startAudioTrack() {
        if (null != mAudioTrack && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.play();
        }
    }

    private int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(mFrequency, mOUTChannel,
                mSampBit);
    }

    public void initAudioTrackBySampeRate(int sampleRate)
    {
        // Only stores the rate; the track is rebuilt at the new rate on the next initAudioTrack.
        this.mFrequency = sampleRate;
    }

    public boolean isAudioReady() {
        return mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED;
    }

    public void setEnableTalkback(boolean enableTalkback) {
        this.enableTalkback = enableTalkback;
    }
}
