/*
 * Custom layout that shows a device preparation guide: the next button stays dimmed until the user
 * ticks a confirmation checkbox, and only then does a click call start on the listener set through
 * setOnApResetFinishListener. Tapping the help text switches the screen to reset instructions and
 * calls stop on the same listener. The toolbar back button finishes the host when the view's
 * context is an Activity. All three constructors run initViews, which inflates the layout into
 * this frame and wires these listeners.
 */
package com.tg.app.activity.device.add;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callbacks.Listener;
import com.tg.app.R;
import com.tg.app.helper.AppVariantHelper;

public class NormalApGuideView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "NormalApGuideView";

    private Button nextButton;
    private TextView descriptionView;
    private TextView apTitle;
    private TextView wifiTitle;

    private TextView helpView;

    private CheckBox listenerCheckBox;
    private Listener resetListener;

    public NormalApGuideView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public NormalApGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NormalApGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Full opacity when checked and 0.4 otherwise; only the look changes, because the button stays
     * clickable and onClick makes the real check.
     */
    private void updateNextButtonAlpha(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            nextButton.setAlpha(1f);
        } else {
            nextButton.setAlpha(0.4f);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_ap_guide, this);
        nextButton = findViewById(R.id.btn_before_add_next);
        apTitle = findViewById(R.id.tv_device_ap_add_title);
        wifiTitle = findViewById(R.id.tv_device_wifi_add_title);
        descriptionView = findViewById(R.id.tv_preparation_before_add_description);
        helpView = findViewById(R.id.tv_device_ap_add_help);

        helpView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Starts dimmed; the listener below only changes alpha when the checked state later
        // changes.
        nextButton.setAlpha(0.4f);
        listenerCheckBox = findViewById(R.id.cb_listener);
        listenerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    nextButton.setAlpha(1f);
                } else {
                    nextButton.setAlpha(0.4f);
                }
            }
        });
        findViewById(R.id.back_toolbar).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // For the brand app variant, passes the Wi-Fi title, checkbox and help view to
        // AppVariantHelper.setFlashTexts after they are wired.
        if (AppVariantHelper.isBrandApp()) {
            AppVariantHelper.setFlashTexts(wifiTitle, listenerCheckBox, helpView);
        }
    }

    /**
     * Wires the same views and listeners as initViews but does not inflate the layout, so the
     * layout must already be attached to this view; it also skips the brand-app text step.
     */
    protected void initViewsAlt() {
        nextButton = findViewById(R.id.btn_before_add_next);
        apTitle = findViewById(R.id.tv_device_ap_add_title);
        wifiTitle = findViewById(R.id.tv_device_wifi_add_title);
        descriptionView = findViewById(R.id.tv_preparation_before_add_description);
        helpView = findViewById(R.id.tv_device_ap_add_help);

        helpView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setAlpha(0.4f);
        listenerCheckBox = findViewById(R.id.cb_listener);
        listenerCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> updateNextButtonAlpha(compoundButton, isChecked));
        findViewById(R.id.back_toolbar).setOnClickListener(view -> onBackClick(view));
    }

    private void onBackClick(View view) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * The listener gets start from the next button and stop from showResetGuide; with null, both
     * clicks fire no callback.
     */
    public void setOnApResetFinishListener(Listener listener) {
        this.resetListener = listener;
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_before_add_next) {
            // A click while the box is unchecked is ignored, even though the button still looks
            // clickable at 0.4 alpha.
            if (listenerCheckBox.isChecked() && resetListener != null) {
                resetListener.start();
            }
        } else if (viewId == R.id.tv_device_ap_add_help) {
            showResetGuide();
        }
    }

    /**
     * Public, so callers can switch to reset mode directly; no code here shows the hidden help and
     * description views again.
     */
    public void showResetGuide() {
        helpView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
        apTitle.setText(R.string.device_reset);
        if (resetListener != null) {
            resetListener.stop();
        }
    }

}
