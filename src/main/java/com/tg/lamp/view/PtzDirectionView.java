/*
 * Builds a two-arrow direction control bar. Its layout, and whether the arrows mean left/right or
 * up/down, come from an orientation value. That value is set from a constructor argument or an XML
 * attribute before the layout is inflated. Touching an arrow swaps in pressed images, and
 * releasing it restores them. A tap sends one move code to the listener held by the parent class.
 * A long press starts continuous movement, which the click delivered on release then stops.
 * setLandscape switches every background and arrow between the portrait and landscape looks, and
 * the same landscape flag picks the pressed images that onTouch uses.
 */
package com.tg.lamp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.zaldefen.view.PtzView;
import com.ns.yc.yccardviewlib.shadow.ShadowLayout;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.lamp.R;

public class PtzDirectionView extends PtzView implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
    public static final String TAG = PtzDirectionView.class.getSimpleName();

    private RelativeLayout bkgLayout;
    private LinearLayout ptzLayout;
    private ShadowLayout shadowLayout;
    /**
     * 0 selects the horizontal layout with left/right arrows, since LinearLayout.HORIZONTAL is 0;
     * any other value selects the vertical layout with up/down arrows.
     */
    private int orientation = 0;


    /**
     * Without attributes the orientation keeps its default 0, so this builds the horizontal bar.
     */
    public PtzDirectionView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 设置一般样式背景和箭头图片
     */
    private void applyNormalStyle() {
        bkgLayout.setBackgroundResource(R.color.camera_content_new_bg);
        ptzLayout.setBackgroundResource(R.drawable.audio_chat_btn_background);
        shadowLayout.setShadowColor(ResourceUtil.getResources().getColor(R.color.white_rounded_btn_shadow_color));
        if (orientation == 0) {
            leftArrow.setImageResource(R.drawable.ic_arrow_left);
            rightArrow.setImageResource(R.drawable.ic_arrow_right);
        } else {
            upArrow.setImageResource(R.drawable.ic_arrow_top);
            downArrow.setImageResource(R.drawable.ic_arrow_bottom);
        }
    }

    /**
     * Inflates into this view and binds the two arrows by the same ids, iv_arrow_first and
     * iv_arrow_second, in either layout, so the handlers below tell the arrows apart only by id
     * plus orientation. Each arrow gets all three listeners this class implements. Orientation
     * must already be set when this runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        if (orientation == LinearLayout.HORIZONTAL) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_ptz_dir_hor, this, true);
            bkgLayout = contentView.findViewById(R.id.rl_bkg);
            ptzLayout = contentView.findViewById(R.id.ll_ptz_layout);
            shadowLayout = contentView.findViewById(R.id.shadow_shadow_layout);
            leftArrow = contentView.findViewById(R.id.iv_arrow_first);
            rightArrow = contentView.findViewById(R.id.iv_arrow_second);
            leftArrow.setOnClickListener(this);
            leftArrow.setOnTouchListener(this);
            leftArrow.setOnLongClickListener(this);
            rightArrow.setOnTouchListener(this);
            rightArrow.setOnClickListener(this);
            rightArrow.setOnLongClickListener(this);
        } else {
            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_ptz_dir_ver, this, true);
            shadowLayout = contentView.findViewById(R.id.shadow_shadow_layout);
            bkgLayout = contentView.findViewById(R.id.rl_bkg);
            ptzLayout = contentView.findViewById(R.id.ll_ptz_layout);
            upArrow = contentView.findViewById(R.id.iv_arrow_first);
            downArrow = contentView.findViewById(R.id.iv_arrow_second);
            upArrow.setOnTouchListener(this);
            upArrow.setOnLongClickListener(this);
            upArrow.setOnClickListener(this);
            downArrow.setOnTouchListener(this);
            downArrow.setOnLongClickListener(this);
            downArrow.setOnClickListener(this);
        }
        bkgLayout.setGravity(Gravity.CENTER);
    }

    /**
     * Starts continuous movement for a long press. A lastCommand of -1 means nothing is running,
     * so the code is stored, sendPtzCmd is raised and onPtzStart is sent. A different code while
     * running stops the current movement and starts the new one, while repeating the running code
     * sends nothing. Without a listener no state changes.
     */
    private void sendLongCmd(int ptzCmd) {
        if (ptzControlListener != null) {
            if (lastCommand == -1) {
                lastCommand = ptzCmd;
                sendPtzCmd = true;
                TgLogger.debug(TAG, "onLongCmd cmd =" + ptzCmd);
                ptzControlListener.onPtzStart(lastCommand);
            } else if (ptzCmd != lastCommand) {
                lastCommand = ptzCmd;
                TgLogger.debug(TAG, "onLongCmd2 cmd =" + ptzCmd);
                ptzControlListener.onPtzStop();
                ptzControlListener.onPtzStart(lastCommand);
            }
        }
    }

    /**
     * Handles a tap or the click that ends a long press. If sendPtzCmd is set, a long-press
     * movement is running and only onPtzStop is sent; otherwise a single onPtzMove is sent. Both
     * paths reset the state to idle (-1), so the next long press starts afresh.
     */
    private void sendShortCmd(int ptzCmd) {
        if (ptzControlListener != null) {
            if (sendPtzCmd) {
                TgLogger.debug(TAG, "onStopCmd ptzCmd");
                ptzControlListener.onPtzStop();
            } else {
                TgLogger.debug(TAG, "onShortCmd111 ptzCmd =" + ptzCmd);
                ptzControlListener.onPtzMove(ptzCmd);
            }
            sendPtzCmd = false;
            TgLogger.debug("PtzControlView", "sendShortCmd = " + ptzCmd);
            lastCommand = -1;
        }
    }

    /**
     * Sets orientation before initView so the matching layout is inflated.
     */
    public PtzDirectionView(Context context, int ptzOrientation) {
        super(context);
        orientation = ptzOrientation;
        initView(context);
    }

    public PtzDirectionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtzDirectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before initView because the orientation they carry picks the layout.
        readAttributes(context, attrs);
        initView(context);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PtzDirectionView);
        // Defaults to 0, the horizontal bar, when the attribute is absent.
        orientation = array.getInt(R.styleable.PtzDirectionView_ptz_orientation, 0);
        array.recycle();
    }

    /**
     * 设置横屏样式背景和箭头图片
     */
    private void applyLandStyle() {
        bkgLayout.setBackgroundResource(R.color.transparent);
        ptzLayout.setBackgroundResource(R.drawable.audio_chat_btn_land_background);
        shadowLayout.setShadowColor(ResourceUtil.getResources().getColor(R.color.transparent));
        if (orientation == 0) {
            leftArrow.setImageResource(R.drawable.ic_global_land_press_arrow_left);
            rightArrow.setImageResource(R.drawable.ic_global_land_press_arrow_right);
            // Arrow backgrounds are cleared too, since onTouch may have left a pressed background
            // on them.
            leftArrow.setBackgroundResource(R.color.transparent);
            rightArrow.setBackgroundResource(R.color.transparent);
        } else {
            upArrow.setImageResource(R.drawable.ic_global_land_press_arrow_up);
            downArrow.setImageResource(R.drawable.ic_global_land_press_arrow_bottom);
            upArrow.setBackgroundResource(R.color.transparent);
            downArrow.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        TgLogger.debug(TAG, "onClick id = " + id);
        if (id == R.id.iv_arrow_first) {
            // The first arrow sends code 3 when horizontal and 1 when vertical, and the second
            // sends 6 or 2. onLongClick uses the same codes, so a long press and its closing click
            // agree.
            sendShortCmd(orientation == 0 ? 3 : 1);
        } else if (id == R.id.iv_arrow_second) {
            sendShortCmd(orientation == 0 ? 6 : 2);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        TgLogger.debug(TAG, "onLongClick");
        int id = v.getId();
        TgLogger.debug(TAG, "onClick id = " + id);
        if (id == R.id.iv_arrow_first) {
            sendLongCmd(orientation == 0 ? 3 : 1);
        } else if (id == R.id.iv_arrow_second) {
            sendLongCmd(orientation == 0 ? 6 : 2);
        }
        // Returning false leaves the long press unconsumed, so the view still delivers onClick
        // when the finger lifts; that click reaches sendShortCmd, which stops the movement started
        // here.
        return false;
    }

    /**
     * Only swaps images; returning false lets the view go on to detect the click and long click
     * that send the commands.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v instanceof ImageView) {
                // These fallback images stay if the touched view is neither arrow id; in landscape
                // the fallback background becomes the pressed left one.
                int arrow = R.drawable.ic_global_press_arrow_left;
                int background = R.drawable.ptz_background_left_hor;
                // Landscape uses the press_ backgrounds and portrait uses the plain ones, each
                // chosen by the arrow hit and the orientation. For example, the second arrow of a
                // vertical bar gets the bottom arrow and a down background.
                if (landscape) {
                    background = R.drawable.ptz_background_press_left_hor;
                    if (id == R.id.iv_arrow_first) {
                        arrow = orientation == 0 ? R.drawable.ic_global_press_arrow_left : R.drawable.ic_global_press_arrow_up;
                        background = orientation == 0 ? R.drawable.ptz_background_press_left_hor : R.drawable.ptz_background_press_up_ver;
                    } else if (id == R.id.iv_arrow_second) {
                        arrow = orientation == 0 ? R.drawable.ic_global_press_arrow_right : R.drawable.ic_global_press_arrow_bottom;
                        background = orientation == 0 ? R.drawable.ptz_background_press_right_hor : R.drawable.ptz_background_press_down_ver;
                    }
                } else {
                    if (id == R.id.iv_arrow_first) {
                        arrow = orientation == 0 ? R.drawable.ic_global_press_arrow_left : R.drawable.ic_global_press_arrow_up;
                        background = orientation == 0 ? R.drawable.ptz_background_left_hor : R.drawable.ptz_background_up_ver;
                    } else if (id == R.id.iv_arrow_second) {
                        arrow = orientation == 0 ? R.drawable.ic_global_press_arrow_right : R.drawable.ic_global_press_arrow_bottom;
                        background = orientation == 0 ? R.drawable.ptz_background_right_hor : R.drawable.ptz_background_down_ver;
                    }
                }
                ((ImageView) v).setImageResource(arrow);
                v.setBackgroundResource(background);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (landscape) {
                if (v instanceof ImageView) {
                    // Reapplies the whole landscape style, resetting both arrows, not just the
                    // touched one.
                    applyLandStyle();
                }
            } else {
                // Portrait release restores the container look as applyNormalStyle does, then
                // resets only the touched arrow's image and clears its pressed background.
                bkgLayout.setBackgroundResource(R.color.camera_content_new_bg);
                ptzLayout.setBackgroundResource(R.drawable.audio_chat_btn_background);
                shadowLayout.setShadowColor(ResourceUtil.getResources().getColor(R.color.white_rounded_btn_shadow_color));
                if (v instanceof ImageView) {
                    int arrow = R.drawable.ic_arrow_left;
                    if (id == R.id.iv_arrow_first) {
                        arrow = orientation == 0 ? R.drawable.ic_arrow_left : R.drawable.ic_arrow_top;
                    } else if (id == R.id.iv_arrow_second) {
                        arrow = orientation == 0 ? R.drawable.ic_arrow_right : R.drawable.ic_arrow_bottom;
                    }
                    ((ImageView) v).setImageResource(arrow);
                    v.setBackgroundResource(R.color.transparent);
                }
            }
        }
        return false;
    }

    @Override
    public void setLandscape(boolean land) {
        this.landscape = land;
        if (landscape) {
            applyLandStyle();
        } else {
            applyNormalStyle();
        }
    }

    /**
     * Returns the value fixed at construction: 0 for horizontal, anything else for vertical.
     */
    public int getOrientation() {
        return orientation;
    }
}
