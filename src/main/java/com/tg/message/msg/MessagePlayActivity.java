/*
 * Message playback screen. onCreate builds a MessageDataHolder from the intent, and its callback
 * runs fillPage, which reads the holder's display type to choose which of the player, AI card and
 * info views are visible and bound. A new intent re-runs the same holder with the same refresh
 * path. Lifecycle calls are forwarded to the info view's map and, only while it is visible, to the
 * player. The views are looked up before the holder is initialised, so they exist whenever
 * fillPage runs.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.tg.appcommon.android.InputMethodLeakFixer;
import com.tg.appcommon.android.TgLogger;
import com.tg.message.R;

public class MessagePlayActivity extends BaseActivity {
    public static final String LOG_PREFIX = "MessagePlay#";
    private static final String LOG_TAG = LOG_PREFIX + "Activity";
    private MessagePlayerView playerView;
    private MessageInfoView infoView;
    private MessageAIView aiView;
    private MessageDataHolder playManager;
    private Activity activity;
    /**
     * Set to the wall-clock time of the latest onCreate. It is static, so one value is shared
     * across instances and readable without an activity reference.
     */
    public static long startTimeMillis;
    @Override
    protected int statusBarColor() {
        return Color.BLACK;
    }

    @Override
    protected void initView() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void setupWindow() {
        // Requested before setContentView below, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //保持屏幕亮（不锁屏）
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_message_play);

        Window win = this.getWindow();
        // Translucent bars are cleared and default system UI restored so the black decor
        // background shows behind opaque bars.
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        win.getDecorView().setBackgroundColor(Color.BLACK);
        hideActionBar();
    }

    private void fillPage() {
        TgLogger.infoWithProcess(LOG_TAG, "fillPage ...");

        if (isDestroyed() || isFinishing()) {
            // Check if the activity is finishing or has finished performing its destroy.
            // see Activity.isFinishing() or Activity.isDestroyed() for more details.
            TgLogger.infoWithProcess(LOG_TAG, "fillPage skip.");
            return;
        }
        // POS and DEFAULT show only the info view and differ only in status bar styling; DEFAULT
        // uses dark icons on light gray. AI shows player and AI card. IMAGE shows player and info
        // view. Any other value leaves visibility as it was.
        int displayType = playManager.getDisplayType();
        if (displayType == MessageDataHolder.DISPLAY_POS) {
            playerView.setVisibility(View.GONE);
            aiView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);
            infoView.bind(playManager);
            StatusBarUtils.setStatusBarDark(this, false);
        } else if (displayType == MessageDataHolder.DISPLAY_DEFAULT) {
            playerView.setVisibility(View.GONE);
            aiView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);
            infoView.bind(playManager);
            StatusBarUtils.setStatusBarDark(this, true);
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(com.module.commonui.R.color.global_customize_fixed_color_light_gray));
        } else if (displayType == MessageDataHolder.DISPLAY_AI) {
            playerView.setVisibility(View.VISIBLE);
            aiView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);
            // The holder is handed over before bindData, because bindData reads the message from
            // it.
            aiView.setMessagePlayManager(playManager);
            aiView.bindData();
            playerView.refresh(playManager);
            StatusBarUtils.setStatusBarDark(this, false);
        } else if (displayType == MessageDataHolder.DISPLAY_IMAGE) {
            StatusBarUtils.setStatusBarDark(this, false);
            playerView.setVisibility(View.VISIBLE);
            aiView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);
            infoView.bind(playManager);
            playerView.refresh(playManager);
        }
    }

    private void initViews(Bundle savedInstanceState) {
        playerView = findViewById(R.id.top_view);
        aiView = findViewById(R.id.ai_view);
        infoView = findViewById(R.id.bottom_view);
        // The info view receives the activity, the saved state for its map and the player. When
        // the player reports a ready video, the info view switches to download mode.
        infoView.setActivity(this);
        infoView.setSavedInstanceState(savedInstanceState);
        infoView.setMessagePlayerView(playerView);
        playerView.setOnVideoReadyListener(new MessagePlayerView.OnVideoReadyListener() {
            @Override
            public void onVideoReady() {
                infoView.switchToVideoDownloadMode();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the player is shown, back exits the player and keeps the activity open. Otherwise
        // the holder finishes the activity with a result.
        if (playerView.getVisibility() == View.VISIBLE) {
            playerView.exitPlayer();
        } else {
            playManager.finishWithResult(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindow();

        startTimeMillis = System.currentTimeMillis();

        TgLogger.infoWithProcess(LOG_TAG, "onCreate: ");
        playManager = new MessageDataHolder(this);
        initViews(savedInstanceState);
        playManager.init(getIntent(), this::refreshAfterCreate);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        TgLogger.infoWithProcess(LOG_TAG, "onDestroy");

        if (infoView != null) {
            infoView.destroyMap();
        }

        // The player is released only when visible, matching the display types that show it.
        if (playerView.getVisibility() == View.VISIBLE) {
            playerView.release();
        }
        InputMethodLeakFixer.fixInputMethodLeak(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            TgLogger.infoWithProcess(LOG_TAG, "onNewIntent intent = " + intent.getExtras());
        }

        // The existing holder is reused, so the new intent's data replaces the old and the page is
        // filled again.
        playManager.init(intent, this::refreshAfterNewIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        TgLogger.infoWithProcess(LOG_TAG, "onPause");

        if (infoView != null) {
            infoView.pauseMap();
        }

        if (playerView.getVisibility() == View.VISIBLE) {
            playerView.onPause();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        TgLogger.infoWithProcess(LOG_TAG, "onResume");

        // Unlike onPause and onDestroy, this checks playerView for null before touching it.
        if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
            playerView.onResume();
        }

        if (infoView != null) {
            infoView.resumeMap();
        }
        HostConfig.configureStaticUrl();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (infoView != null) {
            // Map state is saved into the outgoing bundle. It comes back through
            // setSavedInstanceState in initViews when the activity is recreated.
            infoView.saveMapState(outState);
        }
    }

    private void refreshAfterNewIntent() {
        fillPage();
    }

    private void refreshAfterCreate() {
        fillPage();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
