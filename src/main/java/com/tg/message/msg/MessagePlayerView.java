/*
 * A FrameLayout that shows a message event's cover image and plays its cloud-stored recording,
 * with replay, orientation switching and saving of a snapshot or clip. refresh takes the event
 * data, builds the cloud source, player and recorder once, and loads the cover. For a paid event
 * it asks for up to six recording pieces in a row: each further request is triggered by a status
 * callback from the source. After the sixth it hides the loading animation and hands any cached
 * data to the recorder, which calls OnVideoReadyListener when done. The host must forward
 * onResume, onPause and release.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.module.media.play.combine.MediaPlayCombination;
import com.brirolin.module.media.play.decoration.CloudDecodeRecorder;
import com.brirolin.module.media.play.decoration.CoverLoader;
import com.brirolin.module.media.play.render.RenderCallback;
import com.brirolin.module.media.source.impl.CloudMediaSource;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.message.R;
import app.ui.UIUtil;

import java.io.File;

public class MessagePlayerView extends FrameLayout {

    /**
     * Gap in milliseconds between the start times of consecutive cloud requests.
     */
    private static final int REQUEST_STEP_MS = 5 * 1000;
    /**
     * Number of requests made before the loading animation is hidden and the cache goes to the
     * recorder.
     */
    private static final int MAX_REQUEST_COUNT = 6;

    private static final String TAG = "MessagePlayerView";

    private View playLayout;
    private ImageView coverView;
    private View titleView;
    private FrameLayout playerContainer;
    private ImageButton screenButton;
    private ImageView loadingView;
    private View replayBg;
    private View replayButton;
    private View backButton;

    private MediaPlayCombination player;
    private CoverLoader coverLoader;
    private CloudMediaSource cloudSource;
    private CloudDecodeRecorder mediaDecoration;
    private OnVideoReadyListener onVideoReadyListener;

    private MessageDataHolder playInfo;
    /**
     * Changed only by onConfigurationChanged; toggleOrientation, exitPlayer and
     * updateStatusBarMargin read it.
     */
    private boolean isLandscape = false;
    private String saveDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;

    /**
     * Zero means no paid playback has been set up, and requestNextCloudFile then does nothing.
     */
    private long playbackStartTime = 0;
    /**
     * Counts requests since the last startPlayback; it sets the time offset of the next request.
     */
    private int requestCount = 0;
    /**
     * Set once the cover bitmap has sized the box; after that, decoded video sizes no longer
     * resize it.
     */
    private boolean sizeResolved = false;
    // The last content size given to the box, used when returning to portrait.
    private int contentWidth = 16;
    private int contentHeight = 9;

    public MessagePlayerView(Context context) {
        this(context, null);
    }

    public MessagePlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain into this one, so every way of creating the view runs
     * initView.
     */
    public MessagePlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        TgLogger.infoWithProcess(TAG, "[initView] start: ");
        // Passing this as the parent attaches the inflated layout directly to this FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_message_player, this);

        playLayout = view.findViewById(R.id.message_play_layout_inside);
        titleView = view.findViewById(R.id.player_title_view);
        backButton = view.findViewById(R.id.back_player);
        backButton.setOnClickListener(this::onBackClick);

        coverView = view.findViewById(R.id.cover);
        playerContainer = view.findViewById(R.id.player_container);
        loadingView = view.findViewById(R.id.loading);
        replayBg = view.findViewById(R.id.replay_bg);
        replayButton = view.findViewById(R.id.replay);
        replayButton.setOnClickListener(this::onReplayClick);
        screenButton = view.findViewById(R.id.btn_camera_player_screen);
        screenButton.setOnClickListener(this::toggleOrientation);

        // Runs while isLandscape is still false, so the box starts below the status bar.
        updateStatusBarMargin();
        // Starts with a 16:9 box until the cover or video reports its real size.
        resizeRootView(16, 9);
        TgLogger.infoWithProcess(TAG, "[initView] done: ");
    }

    private void onBackClick(View view) {
        exitPlayer();
    }

    /**
     * Only requests the rotation; the actual layout change happens later in
     * onConfigurationChanged. Casting getContext() requires the view to sit in an Activity.
     */
    private void toggleOrientation(View view) {
        Activity context = (Activity) getContext();
        if (this.isLandscape) {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void onReplayClick(View view) {
        replay();
    }

    /**
     * Plays the cached recording again: hides the cover, hides the loading animation at once,
     * hides the replay overlay, then decodes the source's cache.
     */
    private void replay() {
        hideCoverWithDelay();
        scheduleHideLoading(false);
        hideReplay();
        cloudSource.decodeCache();
    }

    public void setOnVideoReadyListener(OnVideoReadyListener onVideoReadyListener) {
        this.onVideoReadyListener = onVideoReadyListener;
    }

    /**
     * Sizes the play box to the full screen width and a height chosen from the given aspect.
     * Example: a 1080 px wide screen with 16x9 gives 1080*9/16 = 607 px (607.5, truncated). Any
     * portrait or square size such as 9x16 gives a square 1080x1080 box. Posting waits until the
     * layout has its params; the cover and player are then told to relayout.
     */
    private void resizeRootView(int width, int height) {
        TgLogger.infoWithProcess(TAG, "[resizeRootView] isLand = " + isLandscape);
        playLayout.post(() -> {
            boolean isVertical = width <= height;
            int finalWidth = UIUtil.getScreenWidthPx(getContext());
            int finalHeight = isVertical ? finalWidth : (int) (finalWidth * 1.0 * height / width * 1.0);
            TgLogger.infoWithProcess(TAG, "[resizeRootView] final width = " + finalWidth);
            TgLogger.infoWithProcess(TAG, "[resizeRootView] final height = " + finalHeight);
            ViewGroup.LayoutParams params = playLayout.getLayoutParams();
            params.width = finalWidth;
            params.height = finalHeight;
            playLayout.setLayoutParams(params);
            if (coverLoader != null) {
                coverLoader.resizeCover();
            }
            if (player != null) {
                player.refreshLayout();
            }
        });
    }

    /**
     * The loading image's drawable must be an AnimationDrawable, or the cast fails.
     */
    private void hideLoading() {
        loadingView.setVisibility(GONE);
        AnimationDrawable drawable = (AnimationDrawable) loadingView.getDrawable();
        drawable.stop();
    }

    private void showReplay() {
        TgLogger.infoWithProcess(TAG, "[showReplay] ");
        // Posting runs the visibility change on the UI thread, so player callbacks can call this
        // safely.
        replayBg.postDelayed(this::showReplayBg, 0);
    }

    private void hideReplay() {
        TgLogger.infoWithProcess(TAG, "[hideReplay] ");
        if (replayBg.getVisibility() == VISIBLE) {
            replayBg.post(this::hideReplayBg);
        }
    }

    /**
     * Reaches the view when the activity handles orientation changes itself. Landscape goes
     * fullscreen, hides the rotate button and sizes the box from the screen's own dimensions.
     * Portrait restores the last content aspect.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        Activity context = (Activity) getContext();
        if (isLandscape) {
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            screenButton.setVisibility(GONE);
            resizeRootView(UIUtil.getScreenWidthPx(getContext()), UIUtil.getScreenHeightPx(getContext()));
        } else {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            screenButton.setVisibility(VISIBLE);
            resizeRootView(contentWidth, contentHeight);
        }
        updateStatusBarMargin();
    }

    /**
     * Replaces the stored event data each time. The player is built only on the first call that
     * has a device.
     */
    public void refresh(MessageDataHolder holder) {
        TgLogger.infoWithProcess(TAG, "[refresh] ... ");
        playInfo = holder;
        // Without the device (its query failed) there is no recording to fetch and no cover to
        // load; the page shows the event's details only.
        if (holder.getDevice() == null) {
            return;
        }
        startPlayback();
        showCover();
    }

    /**
     * The source, recorder and player are built only when no source exists yet. That means they
     * keep the key, device and file id of the first event. Listeners and the view attachment are
     * set before create().
     */
    private void startPlayback() {
        if (cloudSource == null) {
            cloudSource = new CloudMediaSource(getContext(), playInfo.getDesKey(), playInfo.getDevice().id, playInfo.getEventMessage().getOssid());
            cloudSource.setCompleteListener(this::onFirstFrameReceived);
            cloudSource.setCacheEnabled(true);
            cloudSource.setErrorListener(this::onCloudStatus);
            mediaDecoration = new CloudDecodeRecorder(getContext(), playInfo.getDesKey());
            player = new MediaPlayCombination(getContext(), DeviceItem.createBasicDevice(playInfo.getDevice()), cloudSource);
            player.setFitMode(2);
            player.setRenderListener(new RenderCallback() {
                @Override
                public void onSurfaceReady() {
                    TgLogger.infoWithProcess(TAG, "[onFirstFrame-Render] create -> render total time = " + (System.currentTimeMillis() - MessagePlayActivity.startTimeMillis) + " ms");
                    hideCoverWithDelay();
                }

                @Override
                public void onPlaybackChanged(boolean isPlay) {
                    TgLogger.infoWithProcess(TAG, "[onVideoPlayStateChanged] isStart = " + isPlay);
                    if (!isPlay) {
                        showReplay();
                    }
                }

                @Override
                public void onSurfaceSizeChanged(int width, int height, boolean needRotate) {
                    TgLogger.infoWithProcess(TAG, "[onVideoSizeDecoded] " + width + "x" + height + " , reverse = " + needRotate);
                    // The cover bitmap, once loaded, wins over the decoded video size.
                    if (sizeResolved) {
                        TgLogger.infoWithProcess(TAG, "[onVideoSizeChanged] resize before, ignore");
                        return;
                    }
                    // With rotation the sides swap. Example: 1920x1080 with needRotate stores
                    // 1080x1920, and resizeRootView then makes a square box.
                    contentWidth = needRotate ? height : width;
                    contentHeight = needRotate ? width : height;
                    if (needRotate) {
                        resizeRootView(height, width);
                    } else {
                        resizeRootView(width, height);
                    }
                }
            });
            player.attachMainVideoToView(playerContainer, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER)
            );
            player.create();
        }
        // For paid events the first request starts 3 seconds before the event's start time. With
        // the 5-second step, the six requests start at -3, +2, +7, +12, +17 and +22 seconds from
        // it.
        if (playInfo.isPaidEvent()) {
            playbackStartTime = TimeUtils.parseToMillis(playInfo.getEventMessage().getStart_time(), "yyyy-MM-dd HH:mm:ss") - 3 * 1000;
            requestCount = 0;
            showLoading();
            requestNextCloudFile();
        }
    }

    /**
     * Only these two status codes move on to the next request. Any other code ends the chain until
     * something else calls requestNextCloudFile.
     */
    private void onCloudStatus(int statusCode) {
        TgLogger.infoWithProcess(TAG, "[onStatus] status = " + statusCode);
        // 收到这两个状态时请求下一段云文件
        if (statusCode == 2002 || statusCode == 2004) {
            requestNextCloudFile();
        }
    }

    private void hideReplayBg() {
        replayBg.setVisibility(View.GONE);
    }

    private void showReplayBg() {
        replayBg.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the app's own status_bar_height dimension unless the platform defines one, which then
     * wins. The cast requires playLayout's parent to be a RelativeLayout. Landscape is fullscreen,
     * so it gets no top margin.
     */
    private void updateStatusBarMargin() {
        int statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
        // 判断横竖，填充顶部
        if (isLandscape) {
            params.topMargin = 0;
        } else {
            params.topMargin = statusBarHeight;
        }
        playLayout.setLayoutParams(params);
    }

    /**
     * Called when the source completes. Hides the replay overlay and the loading animation right
     * away.
     */
    private void onFirstFrameReceived() {
        TgLogger.infoWithProcess(TAG, "[onFirstFrame-Receive] create -> receive total time = " + (System.currentTimeMillis() - MessagePlayActivity.startTimeMillis) + " ms");
        hideReplay();
        scheduleHideLoading(false);
    }

    /**
     * Hides the cover 100 ms later, and only if it is still showing, so repeated calls schedule
     * nothing extra.
     */
    private void hideCoverWithDelay() {
        if (coverView.getVisibility() == View.VISIBLE) {
            coverView.postDelayed(this::hideCover, 100);
        }
    }

    private void hideCover() {
        coverView.setVisibility(GONE);
    }

    /**
     * Each call below the limit submits one start time and bumps the count. Example: count 2
     * submits playbackStartTime + 10000. Any call once the count reaches six takes the else
     * branch. It hides the loading animation after 2 seconds and, if the source has cached data
     * and a listener is set, feeds the cache to the recorder.
     */
    private void requestNextCloudFile() {
        if (playbackStartTime == 0) {
            return;
        }
        if (requestCount < MAX_REQUEST_COUNT) {
            long startTime = playbackStartTime + requestCount * REQUEST_STEP_MS;
            TgLogger.infoWithProcess(TAG, "[requestNextCloudFile] next = " + startTime);
            cloudSource.submit(startTime);
            requestCount++;
        } else {
            TgLogger.infoWithProcess(TAG, "[requestNextCloudFile] reach max count.");
            scheduleHideLoading(true);
            if (cloudSource.hasCache()) {
                if (onVideoReadyListener != null) {
                    mediaDecoration.setFinishListener(new CloudDecodeRecorder.FinishListener() {
                        @Override
                        public void onFinish() {
                            onVideoReadyListener.onVideoReady();
                        }
                    });
                    mediaDecoration.submitData(cloudSource.getCacheData());
                }
            }
        }
    }

    /**
     * Posting with a zero delay still defers the hide to the UI thread's queue.
     */
    public void scheduleHideLoading(boolean afterDelay) {
        loadingView.postDelayed(this::hideLoading, afterDelay ? 2 * 1000 : 0);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        AnimationDrawable drawable = (AnimationDrawable) loadingView.getDrawable();
        drawable.start();
    }

    /**
     * Nothing is loaded when there is no image path. Otherwise the cover and title are shown at
     * once. A loaded bitmap sets the box aspect, swapping sides when it is marked reverse, and
     * sets sizeResolved. A failed load just hides the cover.
     */
    private void showCover() {
        TgLogger.infoWithProcess(TAG, "[showCover]");
        if (playInfo == null || playInfo.getEventMessage() == null || playInfo.getEventMessage().getImage_path() == null) {
            TgLogger.infoWithProcess(TAG, "[showCover] empty cover!");
            return;
        }
        coverLoader = new CoverLoader((Activity) getContext(), coverView, DeviceItem.createBasicDevice(playInfo.getDevice()), playInfo.getEventMessage().getImage_path());
        coverLoader.setCoverListener(new CoverLoader.CoverListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap, boolean reverse) {
                TgLogger.infoWithProcess(TAG, "[showCover][onSuccess] " + bitmap.getWidth() + "x" + bitmap.getHeight() + " , reverse = " + reverse);
                contentWidth = reverse ? bitmap.getHeight() : bitmap.getWidth();
                contentHeight = reverse ? bitmap.getWidth() : bitmap.getHeight();
                if (reverse) {
                    resizeRootView(bitmap.getHeight(), bitmap.getWidth());
                } else {
                    resizeRootView(bitmap.getWidth(), bitmap.getHeight());
                }
                sizeResolved = true;
            }

            @Override
            public void onLoadFailed() {
                coverView.setVisibility(View.GONE);
            }
        });
        coverLoader.loadCover();
        coverView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Saves from the cover loader's original bitmap, not from the player. It needs the player to
     * have been built and that bitmap to exist. The file name is the current time in milliseconds
     * with .jpg, under saveDir.
     */
    public boolean saveSnapshot() {
        if (player == null) {
            return false;
        }
        if (coverLoader == null || !coverLoader.hasOriginalBitmap()) {
            return false;
        }
        File pictureFile = new File(saveDir, System.currentTimeMillis() + ".jpg");
        String picPath = pictureFile.getAbsolutePath();
        return coverLoader.saveScreenshot(picPath);
    }

    /**
     * Returns false before the player exists or while the recorder has not finished. Otherwise it
     * saves to an .mp4 named by the current time in milliseconds.
     */
    public boolean saveVideoClip() {
        if (player == null) {
            return false;
        }
        // mediaDecoration is created together with player, so it is non-null here. A clip is
        // written only once the recorder has finished it.
        if (mediaDecoration.getRecorder().isRecordFinished()) {
            File videoFile = new File(saveDir, System.currentTimeMillis() + ".mp4");
            String videoPath = videoFile.getAbsolutePath();
            return mediaDecoration.getRecorder().saveToSdCard(videoPath);
        } else {
            return false;
        }
    }

    /**
     * Resumes the player. When the source holds cached data it also shows the replay overlay so
     * the user can play it again.
     */
    public void onResume() {
        TgLogger.infoWithProcess(TAG, "resume: ");
        if (player != null) {
            player.resume();
        }
        if (cloudSource != null && cloudSource.hasCache()) {
            showReplay();
        }
    }

    /**
     * In landscape, back first returns to portrait; only in portrait does it finish the activity.
     */
    public void exitPlayer() {
        if (isLandscape) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * Safe to call before the player is built, since it is skipped while player is null.
     */
    public void onPause() {
        TgLogger.infoWithProcess(TAG, "[pause]");
        if (player != null) {
            player.pause();
        }
    }

    /**
     * The player is destroyed here, and with it its source. The recorder, made with the player,
     * is released.
     */
    public void release() {
        TgLogger.infoWithProcess(TAG, "[destroy]");
        if (player != null) {
            player.destroy();
            mediaDecoration.release();
        }
    }

    /**
     * Called after the recorder finishes processing the cached data collected by the paid-event
     * requests.
     */
    public interface OnVideoReadyListener {
        void onVideoReady();
    }

}
