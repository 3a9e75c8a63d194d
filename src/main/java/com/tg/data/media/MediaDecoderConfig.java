/*
 * A single shared instance holds three media switches that any thread may read; the volatile
 * fields make a write on one thread visible to readers on other threads.
 */
package com.tg.data.media;

/**
 * Process-wide media settings read by the decoders and the recorder.
 */
public class MediaDecoderConfig {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final MediaDecoderConfig INSTANCE = new MediaDecoderConfig();

    /**
     * No setter for this flag exists in this class, so it keeps the default false.
     */
    private volatile boolean useSoftDecoder;
    private volatile boolean useAudioAIDecoder;
    private volatile boolean useFFmpegRecorder;

    private MediaDecoderConfig() {
    }

    public static MediaDecoderConfig getInstance() {
        return INSTANCE;
    }

    public boolean isUseSoftDecoder() {
        return useSoftDecoder;
    }

    public boolean isUseAudioAIDecoder() {
        return useAudioAIDecoder;
    }

    public void setUseAudioAIDecoder(boolean useAudioAIDecoder) {
        this.useAudioAIDecoder = useAudioAIDecoder;
    }

    public boolean isUseFFmpegRecorder() {
        return useFFmpegRecorder;
    }

    public void setUseFFmpegRecorder(boolean useFFmpegRecorder) {
        this.useFFmpegRecorder = useFFmpegRecorder;
    }
}
