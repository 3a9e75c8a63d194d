/*
 * Extends the switch setting row with an optional mark text, a left arrow image and a radio-style
 * check image that takes the switch's place in delete mode. The constructors read the extra
 * attributes, then initViews finds the views in the inherited itemView and fills them. The
 * one-argument constructor skips the attribute read, so the mark is null at size 10 and the arrow
 * is hidden. setDeleteMode(true) must come first, or setImageCheckState and toggleCheckState do
 * nothing.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourceUtil;

public class SettingItemSwitchViewEx extends SettingItemSwitchView {

    private TextView markView;

    private ImageView leftArrow;
    private ImageView checkImage;

    private boolean leftImageVisible;

    private String markText;

    /**
     * Mark text size in sp, the unit of TextView.setTextSize(float); it stays 10 unless
     * switch_text_mark_size gives another value.
     */
    private int markSize = 10;

    private boolean deleteMode = false;
    private boolean checkState = false;

    public SettingItemSwitchViewEx(Context context) {
        super(context);
        initViews();
    }

    public SettingItemSwitchViewEx(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemSwitchViewEx(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before initViews so the mark text, size and arrow visibility are
        // known when the views are filled.
        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemSwitchViewEx);

        markText = typedArray.getString(R.styleable.SettingItemSwitchViewEx_switch_text_mark);
        leftImageVisible = typedArray.getBoolean(R.styleable.SettingItemSwitchViewEx_switch_left_image_visibility, false);
        markSize = typedArray.getInt(R.styleable.SettingItemSwitchViewEx_switch_text_mark_size, markSize);

        typedArray.recycle();
    }

    private void initViews() {

        // Each lookup is null-checked below, so a layout without the mark, arrow or check view
        // still builds.
        markView = itemView.findViewById(R.id.tv_item_text_mark);
        checkImage = itemView.findViewById(R.id.check_imageButton);

        if (markView != null) {
            markView.setText(markText);
            markView.setTextSize(markSize);
        }

        leftArrow = itemView.findViewById(R.id.left_arrow);
        if (leftArrow != null) {
            leftArrow.setVisibility(leftImageVisible ? View.VISIBLE : View.GONE);
        }

    }

    public void setCheckImageOnClickListener(@Nullable OnClickListener listener) {
        if (checkImage != null) {
            checkImage.setOnClickListener(listener);
        }
    }

    /**
     * True hides switchView and shows checkImage, false does the reverse. The flag is stored even
     * when there is no check image, but visibilities only change when there is one.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        if (checkImage != null) {
            switchView.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
            checkImage.setVisibility(this.deleteMode ? View.VISIBLE : View.GONE);
        }
    }

    public void setImageCheckState(boolean check) {
        // Outside delete mode the call is ignored and checkState keeps its previous value.
        if (deleteMode) {
            checkState = check;
            if (checkState) {
                checkImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_radio_btn_yes));
            } else {
                checkImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_radio_btn_no));
            }
        }
    }

    /**
     * Finds the mark view again and hides it when the new text is empty; a non-empty mark does not
     * show it again, setExtraVisible(true) does that.
     */
    public void setMark(String mark) {
        markText = mark;
        markView = itemView.findViewById(R.id.tv_item_text_mark);

        if (markView != null) {
            markView.setText(markText);


            if (StringUtils.isEmpty(markText)) {
                markView.setVisibility(View.GONE);
            }
        }
    }

    public void toggleCheckState() {
        if (deleteMode) {
            // Example: false becomes true and the yes-radio drawable is shown; a second call
            // returns to false and the no drawable.
            checkState = !checkState;
            if (checkState) {
                checkImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_radio_btn_yes));
            } else {
                checkImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_radio_btn_no));
            }
        }
    }

    public boolean getCheckImageState() {
        return checkState;
    }

    public ImageView getLeftImage() {
        return leftArrow;
    }

    public void setLeftImageVisible(boolean visible) {
        leftImageVisible = visible;
        if (leftArrow != null) {
            leftArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the mark text under the switch.
     */
    public void setExtraVisible(boolean visible) {
        if (markView != null) {
            markView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.settings_item_switch_ex;
    }
}
