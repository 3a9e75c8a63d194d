/*
 * Turns taps and long presses on two zoom buttons into focus commands for a FocusListener. A tap
 * goes through sendShortCmd, which sends a one-step +1 or -1, or sends a stop if the caller has
 * set sendFocusCmd. A long press goes through startLongCmd with ZOOM_FAR_CMD or ZOOM_NEAR_CMD.
 * currentCmd holds the running long command, or -1 for none, and both paths share it, so a tap
 * after a long press clears it. Every touch event also restyles the pressed button and is reported
 * through onTouchState.
 */
package com.zaldefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.TgLogger;

public class TGFocusingView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

    public static final String TAG = "TGFocusingView";

    public static final int ZOOM_FAR_CMD = 26;

    public static final int ZOOM_NEAR_CMD = 25;

    /**
     * Running long command, or -1 when none; startLongCmd sets it and sendShortCmd clears it.
     */
    protected int currentCmd = -1;

    protected ImageView zoomNearView;

    protected ImageView zoomFarView;

    private FocusListener focusListener;

    /**
     * When true, the next tap sends onStopCmd instead of a short step; it is set from outside
     * through setSendFocusCmd and cleared by every tap that reaches a listener.
     */
    protected boolean sendFocusCmd = false;


    public TGFocusingView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 发送短命令
     *
     * @param shortCmd
     */
    private void sendShortCmd(int shortCmd) {
        // With no listener nothing runs, so sendFocusCmd and currentCmd keep their values.
        if (focusListener != null) {
            if (sendFocusCmd) {
                TgLogger.debug(TAG, "onStopCmd ptzCmd");
                focusListener.onStopCmd();
            } else {
                focusListener.onShortCmd(shortCmd);
            }
            sendFocusCmd = false;
            TgLogger.debug("PtzControlView", "sendShortCmd = " + shortCmd);
            // Resetting here lets the next long press start fresh instead of comparing against a
            // finished command.
            currentCmd = -1;
        }
    }

    /**
     * 发送长命令
     *
     * @param ptzCmd
     */
    private void startLongCmd(int ptzCmd) {
        if (focusListener != null) {
            // Example: a long press on far while idle starts 26; a later long press on near stops
            // 26 and starts 25; a repeat of 26 while 26 is running sends nothing.
            if (currentCmd == -1) {
                currentCmd = ptzCmd;
                focusListener.onStartCmd(currentCmd);
            } else if (ptzCmd != currentCmd) {
                currentCmd = ptzCmd;
                focusListener.onStopCmd();
                focusListener.onStartCmd(currentCmd);
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_focus, this, true);
        zoomFarView = view.findViewById(R.id.iv_zoom_far);
        zoomNearView = view.findViewById(R.id.iv_zoom_near);

        zoomFarView.setOnClickListener(this);
        zoomFarView.setOnTouchListener(this);
        zoomFarView.setOnLongClickListener(this);

        TextView tvFocusTip = view.findViewById(R.id.tv_focus_tip);
        // The focus tip is shown only when LocaleUtil reports simplified Chinese.
        if (LocaleUtil.isSimplifiedChinese(context)) {
            tvFocusTip.setVisibility(VISIBLE);
        } else {
            tvFocusTip.setVisibility(GONE);
        }

        zoomNearView.setOnClickListener(this);
        zoomNearView.setOnTouchListener(this);
        zoomNearView.setOnLongClickListener(this);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        TgLogger.debug(TAG, "onClick id = " + id);
        if (id == R.id.iv_zoom_far) { // + 放大
            sendShortCmd(1);
        } else if (id == R.id.iv_zoom_near) {  // - 缩小
            sendShortCmd(-1);
        }

    }

    @Override
    public boolean onLongClick(View v) {
        TgLogger.debug(TAG, "onLongClick");
        int id = v.getId();
        TgLogger.debug(TAG, "onClick id = " + id);
        if (id == R.id.iv_zoom_far) { // + 放大

            startLongCmd(ZOOM_FAR_CMD);
        } else if (id == R.id.iv_zoom_near) {  // - 缩小

            startLongCmd(ZOOM_NEAR_CMD);
        }

        // Returning false leaves the long press unconsumed, so the framework still delivers
        // onClick when the finger lifts, and that tap goes through sendShortCmd, which clears
        // currentCmd.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The near button gets the bottom-rounded pressed background and any other id the
            // top-rounded one; ACTION_UP restores the matching normal drawable.
            v.setBackgroundResource(id == R.id.iv_zoom_near ? R.drawable.btn_background_white_bottom_gray_r10 : R.drawable.btn_background_white_top_gray_r10);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setBackgroundResource(id == R.id.iv_zoom_near ? R.drawable.btn_background_white_bottom_r10 : R.drawable.btn_background_white_top_r10);
        }

        if (focusListener != null) {
            // Sent for every action, not only down and up: isTouchUp is true only on ACTION_UP,
            // and the second flag is true for the far button.
            focusListener.onTouchState((event.getAction() == MotionEvent.ACTION_UP), id == R.id.iv_zoom_far);
        }

        // Returning false lets the click and long-click listeners still receive the gesture.
        return false;
    }

    public interface FocusListener {
        void onStartCmd(int cmd);

        void onStopCmd();

        void onShortCmd(int cmd);

        void onTouchState(boolean isTouchUp, boolean isLargeFocusStatus);
    }

    public TGFocusingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGFocusingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setFocusTouchListener(FocusListener listener) {
        focusListener = listener;
    }

    public void setSendFocusCmd(boolean sendFocusCmd) {
        this.sendFocusCmd = sendFocusCmd;
    }

}
