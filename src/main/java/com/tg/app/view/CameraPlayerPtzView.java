/*
 * Overlays PTZ direction cues on the player using four edge arrows and one center image. initView
 * inflates the layout and looks up all five images. showDirection either shows a single edge arrow
 * or swaps the center image, and hideAllDirections clears all of them. On a configuration change,
 * the up and down arrows get portrait or landscape margins from dimension resources, while the
 * left, right and center images keep their layout positions.
 */
package com.tg.app.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tg.app.R;

public class CameraPlayerPtzView extends LinearLayout {

    private ImageView centerArrow;
    private ImageView downArrow;
    private ImageView upArrow;
    private ImageView leftArrow;
    private ImageView rightArrow;

    public CameraPlayerPtzView(Context context) {
        super(context);
        initView(context);
    }

    public CameraPlayerPtzView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraPlayerPtzView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_camera_player_ptz, this);
        centerArrow = findViewById(R.id.camera_player_ptz_direction);
        downArrow = findViewById(R.id.camera_player_ptz_direction_down);
        upArrow = findViewById(R.id.camera_player_ptz_direction_up);
        leftArrow = findViewById(R.id.camera_player_ptz_direction_left);
        rightArrow = findViewById(R.id.camera_player_ptz_direction_right);
    }

    /**
     * The casts need both arrows to sit in a ConstraintLayout. Any orientation other than
     * portrait, including undefined, takes the landscape margin. This runs only on a configuration
     * change, so the first margins come from the layout file.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            float retMargin = getResources().getDimension(R.dimen.camera_player_ptz_direction_margin);
            ConstraintLayout.LayoutParams upLayoutParams = (ConstraintLayout.LayoutParams) upArrow.getLayoutParams();
            // The dimension is truncated to whole pixels, and the same value is applied as the up
            // arrow's top margin and the down arrow's bottom margin.
            upLayoutParams.topMargin = (int) retMargin;
            upArrow.setLayoutParams(upLayoutParams);
            ConstraintLayout.LayoutParams downLayoutParams = (ConstraintLayout.LayoutParams) downArrow.getLayoutParams();
            downLayoutParams.bottomMargin = (int) retMargin;
            downArrow.setLayoutParams(downLayoutParams);
        } else {
            float retMargin = getResources().getDimension(R.dimen.camera_player_ptz_direction_margin_land);
            ConstraintLayout.LayoutParams upLayoutParams = (ConstraintLayout.LayoutParams) upArrow.getLayoutParams();
            upLayoutParams.topMargin = (int) retMargin;
            upArrow.setLayoutParams(upLayoutParams);
            ConstraintLayout.LayoutParams downLayoutParams = (ConstraintLayout.LayoutParams) downArrow.getLayoutParams();
            downLayoutParams.bottomMargin = (int) retMargin;
            downArrow.setLayoutParams(downLayoutParams);
        }
    }

    public void hideAllDirections() {
        centerArrow.setVisibility(View.GONE);
        downArrow.setVisibility(View.GONE);
        upArrow.setVisibility(View.GONE);
        leftArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
    }

    /**
     * 在画面上绘制轨迹导向
     */
    public void showDirection(int direction, boolean isArrow) {
        if (isArrow) {
            centerArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            upArrow.setVisibility(View.GONE);
            downArrow.setVisibility(View.GONE);
            if (direction == 3) {
                leftArrow.setVisibility(View.VISIBLE);
            } else if (direction == 6) {
                rightArrow.setVisibility(View.VISIBLE);
            } else if (direction == 2) {
                downArrow.setVisibility(View.VISIBLE);
            } else if (direction == 1) {
                upArrow.setVisibility(View.VISIBLE);
            }
        } else {
            if (direction == 3) {
                centerArrow.setImageResource(R.mipmap.camera_player_ptz_direction_left);
            } else if (direction == 6) {
                centerArrow.setImageResource(R.mipmap.camera_player_ptz_direction_right);
            } else if (direction == 2) {
                centerArrow.setImageResource(R.mipmap.camera_player_ptz_direction_down);
            } else if (direction == 1) {
                centerArrow.setImageResource(R.mipmap.camera_player_ptz_direction_up);
            }
            centerArrow.setVisibility(View.VISIBLE);
        }
    }
}
