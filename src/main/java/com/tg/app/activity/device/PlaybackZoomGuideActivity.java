/*
 * Shows a full-screen guide image for playback zoom that closes on any tap on the window or the
 * image. The English image replaces the default unless the locale is Simplified Chinese. On
 * creation it stores a preference flag recording that the guide has been shown.
 */
package com.tg.app.activity.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.app.R;
import com.tg.appcommon.android.LocaleUtil;

public class PlaybackZoomGuideActivity extends Activity {

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_playback_zoom_guide);

        // The window is stretched to fill the screen so the decor view catches taps anywhere.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };
        getWindow().getDecorView().setOnClickListener(onClickListener);
        ImageView playbackZoomGuideImageView = findViewById(R.id.iv_playback_zoom_guide);
        playbackZoomGuideImageView.setOnClickListener(onClickListener);
        if (!LocaleUtil.isSimplifiedChineseLanguage(this)) {
            playbackZoomGuideImageView.setImageResource(R.mipmap.playback_zoom_guide_en);
        }
        // The flag is written asynchronously as soon as the guide opens, so it counts as shown
        // even if the user leaves at once; readers must use this exact key string.
        PreferenceUtils.putBooleanAsync(this, "pre_plackback_zoom_guide", true);
    }
}
