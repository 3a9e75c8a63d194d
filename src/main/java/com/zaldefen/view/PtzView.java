/*
 * Base for a pan-tilt control: four arrow images, DIRECTION_ command codes and a listener
 * interface for start, move and stop. The arrow fields and command state are protected and not
 * assigned in this class, so a subclass has to set them. setLandscape hides the arrows in
 * landscape and shows them otherwise.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

public class PtzView extends RelativeLayout {


    public static final int DIRECTION_UP = 6;
    public static final int DIRECTION_DOWN = 2;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 3;
    public static final int DIRECTION_NONE = 0;

    protected ImageView upArrow;
    protected ImageView downArrow;
    protected ImageView leftArrow;
    protected ImageView rightArrow;

    protected boolean sendPtzCmd = false;
    /**
     * Starts at -1, which matches none of the DIRECTION_ values.
     */
    protected int lastCommand = -1;
    protected PtzControlListener ptzControlListener;
    protected boolean landscape;

    public PtzView(Context context) {
        super(context);
    }


    /**
     * Each arrow is null-checked because none is assigned here; INVISIBLE rather than GONE keeps
     * the arrows' layout space, so nearby views don't shift when orientation changes.
     */
    private void setArrowsVisible(boolean visible) {
        if (visible) {
            if (upArrow != null) {
                upArrow.setVisibility(VISIBLE);
            }
            if (downArrow != null) {
                downArrow.setVisibility(VISIBLE);
            }
            if (leftArrow != null) {
                leftArrow.setVisibility(VISIBLE);
            }
            if (rightArrow != null) {
                rightArrow.setVisibility(VISIBLE);
            }
        } else {
            if (upArrow != null) {
                upArrow.setVisibility(INVISIBLE);
            }
            if (downArrow != null) {
                downArrow.setVisibility(INVISIBLE);
            }
            if (leftArrow != null) {
                leftArrow.setVisibility(INVISIBLE);
            }
            if (rightArrow != null) {
                rightArrow.setVisibility(INVISIBLE);
            }
        }
    }

    public void setLandscape(boolean landscape) {
        // The flag is kept for subclasses to read; landscape hides the arrows and portrait shows
        // them.
        this.landscape = landscape;
        setArrowsVisible(!landscape);
    }

    public PtzView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PtzView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageView(@DrawableRes int id) {
    }

    public void setOnPtzControlTouchListener(PtzControlListener l) {
        ptzControlListener = l;
    }

    public void setSendPTZCmd(boolean b) {
        // Only stores the flag; nothing in this class sends commands, so subclasses read it.
        this.sendPtzCmd = b;
    }

    public interface PtzControlListener {
        void onPtzStart(int command);

        void onPtzStop();

        void onPtzMove(int command);
    }
}
