/*
 * Settings screen with three mutually exclusive auto-play options, stored as the int preference
 * "autoPlayFlag". The rows gg_wifi, wifi and close map to 0, 1 and 2. Each tap saves the value
 * asynchronously and shows the indicator beside the chosen row only.
 */
package com.tg.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.app.R;

public class VideoAutoPlayActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout ggWifiLayout;
    RelativeLayout wifiLayout;
    RelativeLayout closeLayout;
    ImageView g4gIcon;
    ImageView wifiChoose;
    ImageView closeChoose;

    private void initView() {
        // The stored value is read first but applied only after the three indicator views are
        // found, because applyAutoPlayFlag changes their visibility.
        int autoPlayFlag = PreferenceUtils.getInt(this, "autoPlayFlag");
        setToolbarTitle();
        ggWifiLayout = findViewById(R.id.gg_wifi);
        wifiLayout = findViewById(R.id.wifi);
        closeLayout = findViewById(R.id.close);
        ggWifiLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        g4gIcon = findViewById(R.id.g4g_wifi);
        wifiChoose = findViewById(R.id.wifi_choose);
        closeChoose = findViewById(R.id.close_choose);
        applyAutoPlayFlag(autoPlayFlag);
        findViewById(R.id.back_toolbar).setOnClickListener(this);

    }

    private void setToolbarTitle(){
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.device_name);
        title.setText(R.string.video_auto_play);
    }

    /**
     * Makes exactly one indicator visible. INVISIBLE rather than GONE keeps each row's space. A
     * value other than 0, 1 or 2 is still saved but leaves the indicators as they were.
     */
    private void applyAutoPlayFlag(int flag){
        // This also runs on the first load, writing back the value that initView just read.
        PreferenceUtils.putIntAsync(getBaseContext(), "autoPlayFlag", flag);
        if(flag == 0){
            g4gIcon.setVisibility(View.VISIBLE);
            wifiChoose.setVisibility(View.INVISIBLE);
            closeChoose.setVisibility(View.INVISIBLE);
        }else if(flag == 1){
            g4gIcon.setVisibility(View.INVISIBLE);
            wifiChoose.setVisibility(View.VISIBLE);
            closeChoose.setVisibility(View.INVISIBLE);
        }else if(flag == 2){
            g4gIcon.setVisibility(View.INVISIBLE);
            wifiChoose.setVisibility(View.INVISIBLE);
            closeChoose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The activity is the click listener for all four views, so the view id decides the
        // action; the toolbar back button closes the screen.
        int viewId = v.getId();
        if(viewId == R.id.gg_wifi){
            applyAutoPlayFlag(0);
        }else if(viewId == R.id.wifi){
            applyAutoPlayFlag(1);
        }else if(viewId == R.id.close){
            applyAutoPlayFlag(2);
        }else if(viewId == R.id.back_toolbar){
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_auto_play);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        initView();
    }
}
