/*
 * Builds and shows a two-option dialog about one preset position, with its texts, layout and
 * dialog type chosen by an integer mode. configure inflates the layout, fills in the title and
 * options for the mode, wires the clicks and creates the dialog. It must therefore run before
 * show, which only displays the dialog that configure stored. Either option reports the stored
 * position and mode to the listener and then dismisses, while the cancel view only dismisses.
 */
package com.tg.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tg.app.R;
import com.tg.appcommon.android.BottomDialog;
import com.tg.appcommon.android.ResourceUtil;

public class PrePositionOptionDialog {
    /**
     * Mode value that selects the lamp layout and a plain Dialog, and leaves the title as
     * inflated.
     */
    public static final int LAMP_MODE = 999;

    private final Context context;

    private Dialog dialog;

    private TextView firstOption;

    private TextView secondOption;

    private TextView titleText;

    private OnPositionClickListener listener;

    /**
     * Zero-based position; the title shows it plus one.
     */
    private int position = -1;

    private int mode;

    public PrePositionOptionDialog(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Skips showing for a finishing Activity, and any other context shows directly; dialog stays
     * null until configure has run.
     */
    public void show() {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        dialog.show();
    }

    /**
     * Each call inflates a new view and builds a new dialog, replacing the earlier one, and
     * returns this so show can be chained.
     */
    @NonNull
    public PrePositionOptionDialog configure(int position, int mode) {
        this.mode = mode;
        this.position = position;
        int layoutId = R.layout.dialog_pre_position_list;

        if (mode == LAMP_MODE) {
            layoutId = R.layout.dialog_pre_position_lamp;
        }

        View view = LayoutInflater.from(context).inflate(layoutId, null);
        titleText = view.findViewById(R.id.tv1);
        firstOption = view.findViewById(R.id.tv2);
        secondOption = view.findViewById(R.id.tv3);
        // Modes 3 and 4 hide the first option and use fixed title and second-option texts. Every
        // other mode except LAMP_MODE gets the formatted preset title, so position 2 shows 3.
        if (mode == 3) {
            titleText.setText(R.string.stop_cruise);
            firstOption.setVisibility(View.GONE);
            secondOption.setText(R.string.txt_stop);
        } else if (mode == 4) {
            firstOption.setVisibility(View.GONE);
            titleText.setText(R.string.switch_cruise);
            secondOption.setText(R.string.txt_switch);
        } else if (mode != LAMP_MODE) {
            titleText.setText(String.format(ResourceUtil.getString(R.string.pre_position_setting), position + 1));
        }

        // This chain is checked separately from the title chain: mode 0 hides the first option and
        // relabels the second, and mode 2 relabels and recolors the second. Mode 1 keeps the
        // layout's own option texts.
        if (mode == 0) {
            firstOption.setVisibility(View.GONE);
            secondOption.setText(R.string.pre_position_setting_pos);

        } else if (mode == 2) {
            secondOption.setText(R.string.remove_pre_position_setting_pos);
            secondOption.setTextColor(ResourceUtil.getResources().getColor(R.color.lock_dell_no_call_color));
        }

        // Both options send identical arguments, so a listener can tell them apart only by the
        // clicked view.
        firstOption.setOnClickListener(this::onFirstOptionClick);
        secondOption.setOnClickListener(this::onSecondOptionClick);

        if (mode == LAMP_MODE) {
            dialog = new Dialog(context, R.style.alert_dialog);
        } else {
            dialog = new BottomDialog(context, R.style.alert_dialog);
        }

        dialog.setContentView(view);

        view.findViewById(R.id.tv4).setOnClickListener(this::onCancelClick);

        LinearLayout llLayout = view.findViewById(R.id.lLayout_bg);

        // The background width is 80% of the screen width, so 1080 px gives 864 px, and the height
        // wraps its content.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        //设置宽度
        llLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (metrics.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * The listener runs before dismiss, and a null listener still dismisses.
     */
    private void onFirstOptionClick(View view) {
        if (listener != null) {
            listener.onPositionClick(view, position, mode);
        }
        dialog.dismiss();
    }

    private void onSecondOptionClick(View view) {
        if (listener != null) {
            listener.onPositionClick(view, position, mode);
        }
        dialog.dismiss();
    }

    private void onCancelClick(View view) {
        dialog.dismiss();
    }

    public void setListener(OnPositionClickListener listener) {
        this.listener = listener;
    }

    public interface OnPositionClickListener {
        void onPositionClick(View view, int position, int mode);
    }
}
