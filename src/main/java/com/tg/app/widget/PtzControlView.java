/*
 * Inflates a round pan-tilt pad with four arrow icons into this PtzView and turns touches on its
 * inner console into movement calls on the inherited listener. The touch listener stores the
 * finger position, which getTouchPosition exposes, and redraws the console. The console reports a
 * quadrant through onHandleDirection, which highlights images and starts, switches or keeps a
 * command. Release restores neutral images and sends either a stop or a short move. touchPosition,
 * lastCommand and sendPtzCmd are shared between these paths, and the pad is resized after layout
 * and whenever the view is shown again.
 */
package com.tg.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.zaldefen.view.PtzView;
import com.brirolin.base.toolkit.DensityUtil;
import com.tg.app.R;
import com.tg.appcommon.android.TgLogger;
import com.widget.CircleConsoleView;

/**
 * Ptz control view.
 *
 */
public class PtzControlView extends PtzView implements CircleConsoleView.HandleReaction {
    /**
     * Fields such as upArrow, landscape, ptzControlListener, lastCommand and sendPtzCmd come from PtzView;
     * this class only reads and updates them.
     */
    public static final String TAG = PtzControlView.class.getSimpleName();
    /**
     * Side of the preset circle in dp, converted to pixels in applyCircleSize before any
     * comparison with measured sizes.
     */
    private static final int PRESET_CIRCLE_SIZE = 200;
    /**
     * Background of the pad; its image shows which direction is active and its size drives the
     * arrow margins.
     */
    private ImageView controlImage;
    private CircleConsoleView circleConsoleView;
    /**
     * Last finger position as {x, y} in console coordinates, or null when no finger is down;
     * onHandleDirection uses null to choose neutral images.
     */
    private float[] touchPosition = null;

    public PtzControlView(Context context) {
        super(context);
        initView(context);
    }

    public PtzControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PtzControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns the live array, not a copy; a new array is made on every down or move event, so a
     * held reference keeps an older position.
     */
    @Override
    public float[] getTouchPosition() {
        return touchPosition;
    }

    /**
     * Replaces only the pad background; the arrow icons keep their current images.
     */
    @Override
    public void setImageView(@DrawableRes int drawableResId) {
        controlImage.setImageResource(drawableResId);
    }

    /**
     * Runs applyCircleSize from the message queue, so the sizes are read only after the post is
     * handled, not during the call that posts it.
     */
    class ResizeFuture implements Runnable {

        @Override
        public void run() {
            applyCircleSize();
        }
    }

    /**
     * Safe to call more than once; each call posts one more resize, and each later run sets the
     * same sizes for the same measurements.
     */
    private void resizeCircle() {
        Log.i("PTZ_VIEW_TAG", "resizeCircle ... ");
        if (controlImage == null) {
            Log.i("PTZ_VIEW_TAG", "resizeCircle view is null");
            return;
        }
        // Posting defers the work; when called from initView the view has not been measured yet,
        // and applyCircleSize would find a height of 0.
        controlImage.post(new ResizeFuture());
    }

    /**
     * Makes the pad square and moves each arrow inward by 15% of that side. It reads measured
     * sizes, so it only has an effect after a measure pass.
     */
    private void applyCircleSize() {
        int parentW = getMeasuredWidth();
        int parentH = getMeasuredHeight();

        // For example, at a density of 2 this is 400 px.
        int presetCircleSize = DensityUtil.dpToPx(getContext(), PRESET_CIRCLE_SIZE);
        boolean shouldPreset = false;
        // Both sides must be strictly larger; a 400 px preset in a 400 x 800 px view fails, so the
        // pad falls back to its own height.
        if (parentH > presetCircleSize && parentW > presetCircleSize) {
            shouldPreset = true;
        }
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...presetCircleSize  " + presetCircleSize);
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...parent width " + parentW);
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...parent height  " + parentH);
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...shouldUsePreset  " + shouldPreset);

        // The cast requires the pad's parent in the layout to be a RelativeLayout; any other
        // parent throws ClassCastException here and at each arrow below.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) controlImage.getLayoutParams();
        // The pad's own measured height is the fallback side, so a pad wider than it is tall
        // becomes a square of its height.
        int h = controlImage.getMeasuredHeight();

        // A height of 0 means the pad has not been measured; the method leaves all sizes unchanged
        // and relies on a later call, such as from setVisibility.
        if (h <= 0) {
            Log.i("PTZ_VIEW_TAG", "resizeCircle:height = 0 , skip ...");
            return;
        } else {
            Log.i("PTZ_VIEW_TAG", "resizeCircle: height = " + h);
        }
        lp.width = shouldPreset ? presetCircleSize : h;
        lp.height = shouldPreset ? presetCircleSize : h;

        Log.i("PTZ_VIEW_TAG", "resizeCircle ...lp.width  " + lp.width);
        Log.i("PTZ_VIEW_TAG", "resizeCircle ...lp.height  " + lp.height);
        controlImage.setLayoutParams(lp);

        // Truncated to int; a 400 px side gives a 60 px margin, a 250 px side gives 37.
        int offset = (int) (lp.width * 0.15);
        Log.i("PTZ_VIEW_TAG", "resizeCircle: margin = " + offset);

        // upArrow and the other arrows are found in initView, which runs before any posted resize
        // can run.
        RelativeLayout.LayoutParams upLp = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();
        upLp.topMargin = offset;
        upArrow.setLayoutParams(upLp);

        RelativeLayout.LayoutParams leftLp = (RelativeLayout.LayoutParams) leftArrow.getLayoutParams();
        leftLp.leftMargin = offset;
        leftArrow.setLayoutParams(leftLp);

        RelativeLayout.LayoutParams rightLp = (RelativeLayout.LayoutParams) rightArrow.getLayoutParams();
        rightLp.rightMargin = offset;
        rightArrow.setLayoutParams(rightLp);

        RelativeLayout.LayoutParams downLp = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
        downLp.bottomMargin = offset;
        downArrow.setLayoutParams(downLp);
    }

    /**
     * Called once from every constructor, after the PtzView constructor, so the inherited arrow
     * fields are assigned here.
     */
    private void initView(Context context) {
        // Inflated with no root and then added, so this view supplies the layout params of the
        // inflated root.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ptz_control, null);
        addView(view);
        controlImage = view.findViewById(R.id.iv_ptz_control);
        upArrow = view.findViewById(R.id.ic_up);
        downArrow = view.findViewById(R.id.ic_down);
        leftArrow = view.findViewById(R.id.ic_left);
        rightArrow = view.findViewById(R.id.ic_right);

        Log.i("PTZ_VIEW_TAG", "initView: start ...");
        // Posted before the listeners are set; the resize runs later, once the arrows are already
        // in place.
        resizeCircle();
        circleConsoleView = view.findViewById(R.id.circleConsoleView);
        // Registers this view for the console's direction callbacks, which arrive in
        // onHandleDirection.
        circleConsoleView.setHandleReaction(this);
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A view that is not clickable still consumes every event, so the console neither
                // records a position nor sends any command.
                if (!isClickable()) {
                    return true;
                }

                switch (event.getAction()) {
                    case android.view.MotionEvent.ACTION_DOWN:
                    case android.view.MotionEvent.ACTION_MOVE:
                        // A fresh array per event; onHandleDirection only checks it for null, to
                        // tell a held finger from a release.
                        touchPosition = new float[2];
                        touchPosition[0] = event.getX();
                        touchPosition[1] = event.getY();
                        // Redraws the console so it can show the new position.
                        circleConsoleView.invalidate();
                        break;

                    case android.view.MotionEvent.ACTION_UP:
                    case android.view.MotionEvent.ACTION_CANCEL:
                        // Cleared before the images are reset, so any direction callback during
                        // the redraw picks the neutral images.
                        touchPosition = null;
                        // In landscape only the background changes; in portrait the four arrows
                        // also go back to gray.
                        if (landscape) {
                            controlImage.setImageResource(R.mipmap.ptz_control_bg_land);
                        } else {
                            controlImage.setImageResource(R.mipmap.ptz_control_bg_new);
                            leftArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                            rightArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                            upArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_gray);
                            downArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_gray);
                        }
                        circleConsoleView.invalidate();
                        // A press that started a continuous command ends with onStopCmd; otherwise
                        // the current lastCommand goes out as a short command. lastCommand then returns to
                        // -1 so the next direction starts fresh. This reset only happens when a
                        // listener is set.
                        if (ptzControlListener != null) {
                            if (sendPtzCmd) {
                                TgLogger.debug(TAG, "onStopCmd lastCommand");
                                ptzControlListener.onPtzStop();
                            } else {
                                TgLogger.debug(TAG, "onShortCmd1 lastCommand = " + lastCommand);
                                ptzControlListener.onPtzMove(lastCommand);
                            }
                            sendPtzCmd = false;
                            TgLogger.debug(TAG, "sendPtzCmd === false");
                            lastCommand = -1;
                        }
                        break;
                    // Other actions are not consumed and leave
                    // touchPosition and lastCommand unchanged.
                    default:
                        return false;
                }

                return true;
            }
        };


        // Touches on the console, not on the whole view, drive the pad.
        circleConsoleView.setOnTouchListener(touchListener);
        circleConsoleView.setOnLongClickListener(this::onCircleLongClick);
    }

    /**
     * Sends the current lastCommand as a short command. It is -1 when no direction has been reported
     * since the last release. Returning false leaves the long click unconsumed.
     */
    private boolean onCircleLongClick(View v) {
        TgLogger.debug(TAG, "circleConsoleView.setOnLongClickListener onShortCmd");
        ptzControlListener.onPtzMove(lastCommand);
        return false;
    }


    /**
     * Each time the view is made visible a new resize is posted, so the pad follows the size it
     * has at that point.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            resizeCircle();
        }
    }

    /**
     * Maps a quadrant to a command and images: 1 gives 3 (left), 2 gives 6 (right), 3 gives 1
     * (up), 4 gives 2 (down). Any other value leaves cmd at 0 and the images unchanged, but still
     * goes through the start logic below.
     */
    @Override
    public void onHandleDirection(int quadrant) {
        // With no listener the method returns before any image changes, so the pad shows no
        // highlight.
        if (ptzControlListener == null) return;
        int cmd = 0;
        switch (quadrant) {
            case 1:
                // The highlighted image appears only while a finger is down; with touchPosition
                // null the neutral background is set while the command logic still runs.
                if (landscape) {
                    if (touchPosition == null) {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_land);
                    } else {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_land_left);
                    }
                } else {
                    if (touchPosition == null) {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_new);
                        leftArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                    } else {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_new_left);
                        leftArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_main_color);
                    }
                    rightArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                    upArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_gray);
                    downArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_gray);
                }
                // Quadrant 1 maps to command 3; the other cases give 6, 1 and 2, the values the
                // listener receives.
                cmd = 3;
                break;
            case 2:
                if (landscape) {
                    if (touchPosition == null) {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_land);
                    } else {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_land_right);
                    }
                } else {
                    if (touchPosition == null) {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_new);
                        leftArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                        rightArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                    } else {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_new_right);
                        leftArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                        rightArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_main_color);
                    }
                    upArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_gray);
                    downArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_gray);
                }
                cmd = 6;
                break;
            case 3:
                if (landscape) {
                    if (touchPosition == null) {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_land);
                    } else {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_land_top);
                    }
                } else {
                    if (touchPosition == null) {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_new);
                        leftArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                        rightArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                        upArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_gray);
                    } else {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_new_top);
                        leftArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                        rightArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                        upArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_main_color);
                    }
                    downArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_gray);
                }
                cmd = 1;
                break;
            case 4:
                if (landscape) {
                    if (touchPosition == null) {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_land);
                    } else {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_land_bottom);
                    }
                } else {
                    if (touchPosition == null) {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_new);
                        leftArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                        rightArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                        upArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_gray);
                        downArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_gray);
                    } else {
                        controlImage.setImageResource(R.mipmap.ptz_control_bg_new_bottom);
                        leftArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_left_gray);
                        rightArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_right_gray);
                        upArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_up_gray);
                        downArrow.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_main_color);
                    }
                }
                cmd = 2;
                break;
        }
        TgLogger.debug(TAG, "cmd = " + cmd);
        // With lastCommand at -1, meaning nothing since the last release, the first direction
        // starts a continuous move and sets sendPtzCmd so the release sends a stop.
        if (lastCommand == -1) {
            lastCommand = cmd;
            TgLogger.debug(TAG, "onLongCmd cmd =" + cmd);
            sendPtzCmd = true;
            ptzControlListener.onPtzStart(lastCommand);
        } else if (cmd != lastCommand) {
            lastCommand = cmd;
            TgLogger.debug(TAG, "onLongCmd2 cmd =" + cmd);
            ptzControlListener.onPtzStop();
            ptzControlListener.onPtzStart(lastCommand);
        }
    }
}
