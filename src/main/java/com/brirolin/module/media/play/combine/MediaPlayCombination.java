/*
 * Routes frames from a MediaSource into two video decoders, one per stream, and one shared audio
 * decoder, and draws each stream on its own TextureView. The constructor installs the frame
 * listener and builds both views. Each video decoder is created on the first frame of its stream
 * that has a nonzero codec id, and it is bound to its view when both the decoder and an available
 * surface exist, whichever comes second. Frames also go to an optional outside listener and, while
 * recording, to one recorder per stream. A decoder format change resizes its view inside the
 * parent. Frames for a view that is not attached are dropped.
 */
package com.brirolin.module.media.play.combine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.brirolin.core.data.structure.Device;
import com.brirolin.module.media.play.decoration.MediaRecorder;
import com.brirolin.module.media.play.decoration.RotationParser;
import com.brirolin.module.media.play.decoration.VideoScreenshot;
import com.brirolin.module.media.play.render.ForceSizeTextureView;
import com.brirolin.module.media.play.render.RenderCallback;
import com.brirolin.module.media.play.render.RenderTimeListener;
import com.brirolin.module.media.source.api.MediaSource;
import com.brirolin.module.media.source.api.SourceFrameListener;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.AudioDecoder;
import com.tg.data.media.MjpegVideoDecoder;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.VideoDecoder;
import com.tg.data.media.VideoDecoderFactory;

@Deprecated
public class MediaPlayCombination {

    protected static final String LOG_TAG = "MediaPlayCombination";

    public static final int MODE_SINGLE = 0x01;
    public static final int MODE_DUAL = 0x02;

    private final Context context;
    private final Device device;
    private final MediaSource mediaSource;
    private final MediaRecorder mainFrameSink;
    private final MediaRecorder subFrameSink;

    private ForceSizeTextureView mainTextureView;
    private ForceSizeTextureView subTextureView;

    private VideoDecoder mainVideoDecoder;
    private VideoDecoder subVideoDecoder;
    private AudioDecoder audioDecoder;

    private SourceFrameListener frameListener;
    private RenderCallback renderListener;
    private RenderTimeListener playUpdateListener;

    /**
     * Each lock guards the one-time creation of one decoder, so two frame callbacks that race into
     * creation build only one.
     */
    private final Object mainLock = new Object();
    private final Object subLock = new Object();
    private final Object audioLock = new Object();
    /**
     * Zero means no codec has been seen yet for the stream; bindTextureView will not bind while
     * the id is zero.
     */
    private int mainCodecId = 0x00;
    private int subCodecId = 0x00;
    /**
     * Both audio settings are copied into the audio decoder only when it is created.
     */
    private boolean audioInCommunicationMode = false;
    private boolean audioAgcDisabled = false;
    /**
     * Mode 1 keeps the video's aspect ratio inside the parent; any other value makes the view fill
     * the parent.
     */
    private int fitMode = 1;
    /**
     * Degrees taken from the device abilities, computed once in initPipeline and used for the main
     * view and for layout.
     */
    private int rotation;

    @Deprecated
    public MediaPlayCombination(Context context,
                                Device device,
                                MediaSource mediaSource) {
        this.context = context;
        this.device = device;
        this.mediaSource = mediaSource;
        // Audio frames are written to both recorders, while each recorder gets video only from its
        // own stream.
        this.mainFrameSink = new MediaRecorder(context);
        this.subFrameSink = new MediaRecorder(context);
        // Must run after the fields above are set, because it reads mediaSource and device and
        // fills in both texture views.
        initPipeline();
        TgLogger.infoWithProcess(LOG_TAG, "[MediaPlayCombination] [newInstance] context = " + context);
        TgLogger.infoWithProcess(LOG_TAG, "[MediaPlayCombination] [newInstance] device = " + device);
        TgLogger.infoWithProcess(LOG_TAG, "[MediaPlayCombination] [newInstance] mediaSource = " + mediaSource);
    }

    /**
     * Binding needs all four: a decoder, a view attached to a parent, an available surface and a
     * known codec. It is tried both from the surface callback and right after decoder creation, so
     * whichever of the two happens last does the binding.
     */
    private void bindTextureView(VideoDecoder videoDecoder, TextureView textureView, int codecId) {
        if (videoDecoder != null
                && textureView.getParent() != null
                && textureView.isAvailable()
                && codecId != 0x00) {
            videoDecoder.initMediaSync(textureView, codecId);
            videoDecoder.setPlayType(mediaSource.getType());
            TgLogger.infoWithProcess(LOG_TAG, "[bindTextureViewToVideoDecoder] bind");
        } else {
            TgLogger.infoWithProcess(LOG_TAG, "[bindTextureViewToVideoDecoder] not bind");
        }
    }

    private void initMainTextureView() {
        TgLogger.infoWithProcess(LOG_TAG, "[initTextureViewMain] ");
        mainTextureView = new ForceSizeTextureView(context);
        // The whole view is rotated; the layout code swaps its width and height to match when
        // rotation is 90 or 270.
        if (rotation != 0x00) {
            mainTextureView.setRotation(rotation);
        }
        mainTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surface, int w, int h) {
                TgLogger.infoWithProcess(LOG_TAG, "[onSurfaceTextureAvailable] width = " + w + " , height = " + h + " , mediaSyncMain = " + mainVideoDecoder);
                // Uses the stored mainCodecId, so this binds only if a main frame with a codec has
                // arrived before the surface became ready.
                bindTextureView(mainVideoDecoder, mainTextureView, mainCodecId);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                TgLogger.infoWithProcess(LOG_TAG, "[onSurfaceTextureDestroyed] mediaSyncMain = " + mainVideoDecoder);
                // The audio decoder is shared, so losing either surface stops audio as well.
                if (mainVideoDecoder != null) {
                    mainVideoDecoder.stop();
                }
                if (audioDecoder != null) {
                    audioDecoder.stop();
                }
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Returns 0 when there is no device, which leaves the views unrotated.
     */
    private int computeRotation() {
        if (device == null) {
            return 0x00;
        }
        return RotationParser.parseRotation(device.getAbilities());
    }

    private void initSubTextureView() {
        TgLogger.infoWithProcess(LOG_TAG, "[initTextureViewSub] ");
        subTextureView = new ForceSizeTextureView(context);
        // Uses the same device abilities as the main view, so both views get the same rotation.
        int subRotation = computeRotation();
        if (subRotation != 0x00) {
            subTextureView.setRotation(subRotation);
        }
        subTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surface, int w, int h) {
                TgLogger.infoWithProcess(LOG_TAG, "[onSurfaceTextureAvailable] width = " + w + " , height = " + h);
                bindTextureView(subVideoDecoder, subTextureView, subCodecId);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                TgLogger.infoWithProcess(LOG_TAG, "[onSurfaceTextureDestroyed] mediaSyncSub = " + subVideoDecoder);
                if (subVideoDecoder != null) {
                    subVideoDecoder.stop();
                }
                if (audioDecoder != null) {
                    audioDecoder.stop();
                }
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                TgLogger.infoWithProcess(LOG_TAG, "[onSurfaceTextureUpdated] ");
            }
        });
    }

    /**
     * The first check skips the lock on every frame after creation; the second, inside mainLock,
     * stops a caller that passed the first check from building another decoder.
     */
    private void createMainDecoderOnce(int codecId) {
        if (mainVideoDecoder == null) {
            synchronized (mainLock) {
                if (mainVideoDecoder == null) {
                    TgLogger.infoFormat(LOG_TAG, "[createVideoSyncMainOnce] nCodecId = %x", codecId);
                    mainVideoDecoder = VideoDecoderFactory.create(codecId);
                    TgLogger.infoWithProcess(LOG_TAG, "[createVideoSyncMainOnce] mediaSyncMain = " + mainVideoDecoder);
                    // Only the main decoder gets this listener, so playback state, time updates
                    // and audio sync all follow the main stream.
                    mainVideoDecoder.setPlayListener(new OnMediaPlayListener() {
                        @Override
                        public void onMediaPlayChanged(boolean isStart) {
                            TgLogger.infoWithProcess(LOG_TAG, "[onMediaPlayChanged] isStart = " + isStart);
                            if (renderListener != null) {
                                renderListener.onPlaybackChanged(isStart);
                            }
                        }

                        @Override
                        public void onMediaPlayUpdated(long timestamp) {
                            if (playUpdateListener != null) {
                                playUpdateListener.onTimeUpdate(timestamp);
                            }
                            if (audioDecoder != null) {
                                // Feeds each shown video timestamp to the audio decoder so audio
                                // can keep pace with the main picture.
                                audioDecoder.setVideoSyncPts(timestamp);
                            }
                        }

                        @Override
                        public void onMediaCloudPlayUpdated(long timestamp) {
                        }

                        @Override
                        public void onMediaPlayFirstTimestamp(long timestamp) {
                            TgLogger.infoWithProcess(LOG_TAG, "[onMediaPlayFirstTimestamp] " + timestamp);
                        }
                    });
                    // Binds with the codecId argument because the caller assigns mainCodecId only
                    // after this method returns, so the field can still be zero here.
                    mainVideoDecoder.start();
                    bindTextureView(mainVideoDecoder, mainTextureView, codecId);
                    // Set last, after start and binding; a format change then resizes the view and
                    // notifies renderListener.
                    mainVideoDecoder.setFormatChangedListener(MediaPlayCombination.this::onMainFormatChanged);
                }
            }
        }
    }

    /**
     * Returns without change when the view or decoder is missing or the view has no parent, since
     * the layout is sized from the parent.
     */
    private static void resizeVideoView(ForceSizeTextureView videoTextureView, VideoDecoder videoDecoder, int rotation, int fitMode) {
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] textureView = " + videoTextureView);
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] videoDecoder = " + videoDecoder);
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] rotation = " + rotation);
        if (videoTextureView == null) {
            return;
        }
        if (videoDecoder == null) {
            return;
        }
        if (videoTextureView.getParent() == null) {
            return;
        }
        // For 90 or 270 degrees the decoded width and height are swapped, so the ratio is that of
        // the picture as seen after the view is rotated.
        boolean reverse = (rotation == 90 || rotation == 270);
        int originalVideoWidth = reverse ? videoDecoder.getVideoHeight() : videoDecoder.getVideoWidth();
        int originalVideoHeight = reverse ? videoDecoder.getVideoWidth() : videoDecoder.getVideoHeight();
        final float aspectRatio = (float) originalVideoWidth / originalVideoHeight;

        View parentView = (View) videoTextureView.getParent();
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] reverse = " + reverse);
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] originalVideoWidth = " + originalVideoWidth);
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] originalVideoHeight = " + originalVideoHeight);
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] aspectRatio = " + aspectRatio);

        // Posted so the parent's measured size is read later on the UI thread, by which time a
        // fresh layout pass may have run.
        videoTextureView.post(() -> resizeTextureView(parentView, fitMode, aspectRatio, videoTextureView, reverse, videoDecoder));
    }

    /**
     * Example with fitMode 1, parent 1080x1920, video 1920x1080, rotation 0: ratio 1.7778, height
     * (int)(1080/1.7778) = 607, which fits under 1920, then rounds to 608, giving a 1080x608 view.
     * With a 1080x500 parent, 607 does not fit, so width becomes (int)(500*1.7778) = 888 and the
     * view is 888x500.
     */
    private static void resizeTextureView(View parentView, int fitMode, float aspectRatio,
                                          ForceSizeTextureView videoTextureView, boolean reverse, VideoDecoder videoDecoder) {
        int parentViewWidth = parentView.getMeasuredWidth();
        int parentViewHeight = parentView.getMeasuredHeight();
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] parentViewWidth = " + parentViewWidth);
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] parentViewHeight = " + parentViewHeight);

        int fitWidth = parentViewWidth;
        int fitHeight = parentViewHeight;
        // Tries full width first; if the derived height would not fit in the parent, height is
        // kept and width is derived instead.
        if (fitMode == 1) {// 以宽度为基准，计算高度
            int computeHeight = (int) (parentViewWidth / aspectRatio);
            if (parentViewHeight > computeHeight) {
                fitHeight = computeHeight;
            } else {
                fitWidth = (int) (parentViewHeight * aspectRatio);
            }
        }
        // Both sides are rounded up to the next even number, so 607 becomes 608 and 608 stays 608.
        fitWidth = alignEven(fitWidth);
        fitHeight = alignEven(fitHeight);
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] fitWidth = " + fitWidth);
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] fitHeight = " + fitHeight);

        ViewGroup.LayoutParams layoutParams = videoTextureView.getLayoutParams();
        // A rotated view is laid out before rotation, so its sides are swapped. Example: video
        // 1920x1080 at 90 degrees in a 1080x1920 parent gives fit 1080x1920 and layout 1920x1080,
        // which shows as 1080x1920 once rotated.
        layoutParams.width = reverse ? fitHeight : fitWidth;
        layoutParams.height = reverse ? fitWidth : fitHeight;
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] layoutParams.width = " + layoutParams.width);
        TgLogger.infoWithProcess(LOG_TAG, "[resizeVideoTextureView] layoutParams.height = " + layoutParams.height);
        videoTextureView.setCustomWidth(layoutParams.width);
        videoTextureView.setCustomHeight(layoutParams.height);
        // An MJPEG decoder is also told the display size that was just computed.
        if (videoDecoder instanceof MjpegVideoDecoder) {
            MjpegVideoDecoder decoder = (MjpegVideoDecoder) videoDecoder;
            decoder.setDispWidth(layoutParams.width);
            decoder.setDispHeight(layoutParams.height);
        }
        videoTextureView.setLayoutParams(layoutParams);
    }

    /**
     * Created on the first audio frame; the same double-checked pattern as the video decoders,
     * guarded by audioLock.
     */
    private void initAudioDecoderOnce() {
        if (audioDecoder == null) {
            synchronized (audioLock) {
                if (audioDecoder == null) {
                    audioDecoder = new AudioDecoder();
                    TgLogger.infoWithProcess(LOG_TAG, "[initAudioDecoderOnce] audioDecoder = " + audioDecoder);
                    // The two settings are read only here, so changing them after the first audio
                    // frame does not affect playback.
                    audioDecoder.setAudioPlayInCommunicationMode(audioInCommunicationMode);
                    audioDecoder.setAudioAgcDisable(audioAgcDisabled);
                    audioDecoder.start();
                }
            }
        }
    }

    /**
     * Unlike the main decoder, no play listener is set, so the sub stream gives no playback or
     * time callbacks and no audio sync.
     */
    private void createSubDecoderOnce(int codecId) {
        if (subVideoDecoder == null) {
            synchronized (subLock) {
                if (subVideoDecoder == null) {
                    TgLogger.infoFormat(LOG_TAG, "[createVideoSyncSubOnce] nCodecId = %x", codecId);
                    subVideoDecoder = VideoDecoderFactory.create(codecId);
                    TgLogger.infoWithProcess(LOG_TAG, "[createVideoSyncSubOnce] mediaSyncSub = " + subVideoDecoder);
                    subVideoDecoder.start();
                    bindTextureView(subVideoDecoder, subTextureView, codecId);
                    subVideoDecoder.setFormatChangedListener(MediaPlayCombination.this::onSubFormatChanged);
                }
            }
        }
    }

    /**
     * 初始化视频流
     */
    private void initPipeline() {
        TgLogger.infoWithProcess(LOG_TAG, "[init] ");
        mediaSource.setFrameListener(new SourceFrameListener() {
            @Override
            public void onVideoFrame(AVFrames frame) {
                if (frame == null) {
                    return;
                }
                if (frameListener != null) {
                    frameListener.onVideoFrame(frame);
                }
                // Frames are split by channel; each stream needs its own view attached before it
                // is decoded or recorded.
                if (frame.isMainChannel()) { // 主码
                    // 主码纹理未绑定则不显示
                    if (mainTextureView.getParent() == null) {
                        TgLogger.debug(LOG_TAG, "[receiveVideoData] main texture view not bind to ui");
                        return;
                    }
                    // 主码显示
                    int codecId = frame.getMediaCodec();
                    // A frame with codec id zero is not decoded, and it cannot create a decoder.
                    if (codecId != 0) {
                        createMainDecoderOnce(codecId);
                        // Stored so a surface that becomes available later can bind the decoder
                        // with this codec.
                        mainCodecId = codecId;
                        if (mainVideoDecoder != null) {
                            mainVideoDecoder.addVideo(frame);
                        }
                    }
                    // 主码录屏
                    mainFrameSink.prepareVideo(frame);
                    // prepareVideo just above gets every main frame that reaches this point; the
                    // frame is written only while recording.
                    if (mainFrameSink.isRecording()) {
                        mainFrameSink.writeVideoFrame(frame);
                    }
                } else { // 子码
                    // 子码纹理未绑定不显示
                    if (subTextureView.getParent() == null) {
                        TgLogger.debug(LOG_TAG, "[receiveVideoData] sub texture view not bind to ui");
                        return;
                    }
                    // 子码显示
                    int codecId = frame.getMediaCodec();
                    // Same steps as the main stream, using the sub decoder, sub view and sub
                    // recorder.
                    if (codecId != 0) {
                        createSubDecoderOnce(codecId);
                        subCodecId = codecId;
                        if (subVideoDecoder != null) {
                            subVideoDecoder.addVideo(frame);
                        }
                    }
                    // 子码录屏
                    if (subFrameSink.isRecording()) {
                        subFrameSink.writeVideoFrame(frame);
                    }
                }
            }

            @Override
            public void onAudioFrame(AVFrames frame) {
                if (frameListener != null) {
                    frameListener.onAudioFrame(frame);
                }
                // Audio needs no attached view, so it can play while neither video view is shown.
                initAudioDecoderOnce();
                if (audioDecoder != null) {
                    audioDecoder.addAudio(frame);
                }
                // Each recorder that is recording gets every audio frame, so both recordings carry
                // the same audio.
                if (mainFrameSink.isRecording()) {
                    mainFrameSink.writeAudioFrame(frame);
                }
                if (subFrameSink.isRecording()) {
                    subFrameSink.writeAudioFrame(frame);
                }
            }
        });
        // Computed before the views are built, because initMainTextureView reads it.
        this.rotation = computeRotation();
        this.initMainTextureView();
        this.initSubTextureView();
    }

    /**
     * Resizes the sub view only; the render listener is not told about sub format changes.
     */
    private void onSubFormatChanged() {
        TgLogger.infoWithProcess(LOG_TAG, "[FormatChangedListener][Sub] ...");
        resizeVideoView(subTextureView, subVideoDecoder, rotation, fitMode);
    }

    private void onMainFormatChanged() {
        TgLogger.infoWithProcess(LOG_TAG, "[FormatChangedListener][Main] ...");
        resizeVideoView(mainTextureView, mainVideoDecoder, rotation, fitMode);
        // The size passed is the decoder's own width and height, not swapped; isRotated tells the
        // listener when 90 or 270 degrees apply.
        if (renderListener != null) {
            renderListener.onSurfaceReady();
            renderListener.onSurfaceSizeChanged(mainVideoDecoder.getVideoWidth(), mainVideoDecoder.getVideoHeight(), isRotated());
        }
    }

    /**
     * Stops the source and every decoder that exists; only the audio decoder is also cleared.
     */
    public void destroy() {
        TgLogger.infoWithProcess(LOG_TAG, "[destroy] ");
        mediaSource.destroy();
        if (mainVideoDecoder != null) {
            mainVideoDecoder.stop();
        }
        if (subVideoDecoder != null) {
            subVideoDecoder.stop();
        }
        if (audioDecoder != null) {
            audioDecoder.stop();
            audioDecoder.clear();
        }
    }

    /**
     * Re-runs the resize for both views, for example after setFitMode or a parent size change,
     * since neither resizes on its own.
     */
    @Deprecated
    public void refreshLayout() {
        resizeVideoView(mainTextureView, mainVideoDecoder, rotation, fitMode);
        resizeVideoView(subTextureView, subVideoDecoder, rotation, fitMode);
    }

    /**
     * Until this is called, sub frames are dropped; binding follows once the view's surface is
     * available.
     */
    @Deprecated
    public void attachSubVideoToView(ViewGroup parent, ViewGroup.LayoutParams lp) {
        TgLogger.infoWithProcess(LOG_TAG, "[attachSubVideoToView] parentView = " + parent);
        parent.addView(subTextureView, lp);
    }

    /**
     * Resumes the source and calls start on every decoder that has been created; decoders not yet
     * created appear with later frames.
     */
    public void resume() {
        TgLogger.infoWithProcess(LOG_TAG, "[resume] ");
        mediaSource.resume();
        if (mainVideoDecoder != null) {
            mainVideoDecoder.start();
        }
        if (subVideoDecoder != null) {
            subVideoDecoder.start();
        }
        if (audioDecoder != null) {
            audioDecoder.start();
        }
    }

    @Deprecated
    public void attachMainVideoToView(ViewGroup parent, ViewGroup.LayoutParams lp) {
        TgLogger.infoWithProcess(LOG_TAG, "[attachMainVideoToView] parentView = " + parent);
        parent.addView(mainTextureView, lp);
    }

    /**
     * The video decoders are cleared while the audio decoder is stopped; resume starts all three
     * again.
     */
    public void pause() {
        TgLogger.infoWithProcess(LOG_TAG, "[pause] ");
        mediaSource.pause();
        if (mainVideoDecoder != null) {
            mainVideoDecoder.clear();
        }
        if (subVideoDecoder != null) {
            subVideoDecoder.clear();
        }
        if (audioDecoder != null) {
            audioDecoder.stop();
        }
    }

    /**
     * Only the source is created here; the listener and views were set up by the constructor.
     */
    public void create() {
        TgLogger.infoWithProcess(LOG_TAG, "[create] ");
        mediaSource.create();
    }

    private boolean isRotated() {
        return rotation == 90 || rotation == 270;
    }

    /**
     * Integer division rounds odd sizes up: (607 + 1) / 2 * 2 = 608, while (608 + 1) / 2 * 2 =
     * 608.
     */
    private static int alignEven(int size) {
        return ((size + 1) / 2) * 2;
    }

    // ---------------set---------------------

    @Deprecated
    public void setAudioAgcDisabled(boolean disabled) {
        // Takes effect only if called before the first audio frame creates the decoder.
        this.audioAgcDisabled = disabled;
    }

    @Deprecated
    public void setPlayUpdateListener(RenderTimeListener listener) {
        this.playUpdateListener = listener;
    }

    @Deprecated
    public void setFrameListener(SourceFrameListener listener) {
        this.frameListener = listener;
    }


    // -----------------get---------------------

    @Deprecated
    public MediaRecorder getSubFrameSink() {
        return subFrameSink;
    }

    @Deprecated
    public MediaRecorder getMainFrameSink() {
        return mainFrameSink;
    }

    /**
     * Saves a still from the sub view and decoder; both must exist for there to be anything to
     * save.
     */
    @Deprecated
    public boolean saveSubSnapshot(String path) {
        return VideoScreenshot.saveScreenshot(context, subTextureView, subVideoDecoder, path);
    }

    /**
     * Applied at the next resize, from a format change or refreshLayout.
     */
    @Deprecated
    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
    }

    @Deprecated
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    @Deprecated
    public void setRenderListener(RenderCallback listener) {
        this.renderListener = listener;
    }

    @Deprecated
    public boolean saveMainSnapshot(String path) {
        return VideoScreenshot.saveScreenshot(context, mainTextureView, mainVideoDecoder, path);
    }

    @Deprecated
    public void setAudioPlayInCommunicationMode(boolean inCommunicationMode) {
        // Like the AGC setting, this is copied into the audio decoder only when it is created.
        this.audioInCommunicationMode = inCommunicationMode;
    }

}
