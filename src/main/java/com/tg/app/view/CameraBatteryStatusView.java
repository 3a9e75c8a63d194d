/*
 * Shows the camera battery as one ImageView added in code. Static icons are used when not charging
 * and at full charge. A Glide GIF is loaded when charging below 100, with a charging background.
 * The last drawn level and charging state are cached so a repeated call only restores visibility,
 * and the pair (-1, -1) hides the whole view.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.tg.app.R;

public class CameraBatteryStatusView extends LinearLayout {
    private int batteryLevel;
    /**
     * Both fields start at 0; the first call always draws, even when it matches these defaults.
     */
    private int chargingState = 0;
    private boolean statusShown;
    /**
     * Kept for the Glide.with calls in setBatteryStatus.
     */
    private Context context;

    private ImageView batteryImage;

    public CameraBatteryStatusView(Context context) {
        super(context);
        initView(context);
    }

    public CameraBatteryStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraBatteryStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // No layout is inflated. This ImageView is the only child.
        batteryImage = new ImageView(context);
        addView(batteryImage);
    }

    /**
     * Sets the battery status.
     * @param level the battery level.
     * @param charging 0 when not charging, otherwise charging.
     */
    public void setBatteryStatus(int level, int charging) {
        // No battery info and no charging info. Hide view.
        if (level == -1 && charging == -1) {
            // Hiding leaves the cache alone. A later call with the same values shows the view
            // again and keeps the image already drawn.
            setVisibility(GONE);
            return;
        }

        // Any other pair, including one where only a single value is -1, makes the view visible.
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }

        if (statusShown && charging == chargingState && batteryLevel == level) {
            return;
        }

        statusShown = true;
        chargingState = charging;
        batteryLevel = level;
        // Clears any running or pending GIF load, so an animation from a previous charging state
        // cannot replace the static icon set below.
        Glide.with(context).clear(batteryImage);

        if (charging == 0) {
            setBackgroundResource(R.drawable.camera_player_battery_bg);
            // Level 100 exactly gets the full icon. 80 to 99 uses the 90 icon, so 85 shows it.
            // Anything below 20, including -1, gets the 10 icon.
            if (level == 100) {
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_100);
            } else if (level >= 80) {
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_90);
            } else if (level >= 60) {
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_70);
            } else if (level >= 40) {
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_50);
            } else if (level >= 20) {
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_30);
            } else {
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_10);
            }

        } else {
            // Any non-zero charging value counts as charging, including -1 with a valid level.
            if (level == 100) {
                setBackgroundResource(R.drawable.camera_player_battery_bg);
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_100_charging);
            } else {
                int gifResource;
                setBackgroundResource(R.drawable.camera_player_battery_charging_bg);
                // 70 to 99 picks the 70 GIF and 30 to 69 the 30 GIF. For example, level 45 while
                // charging animates battery_charging_30. Below 30 uses the 0 GIF.
                if (level >= 70) {
                    gifResource = R.mipmap.battery_charging_70;
                } else if (level >= 30) {
                    gifResource = R.mipmap.battery_charging_30;
                } else {
                    gifResource = R.mipmap.battery_charging_0;
                }
                Glide.with(context)
                        .asGif()
                        .load(gifResource)
                        .into(batteryImage);
            }
        }
    }
}
