/*
 * Setup screen shown before adding a doorbell, built by inflating a layout into this frame and
 * wiring its views in the constructor. A confirmation checkbox gates the next button: it only
 * changes the button's opacity, while onClick is what actually blocks the listener until the box
 * is ticked. Tapping the help text switches the screen to a reset guide and calls the listener's
 * stop. The back toolbar finishes the hosting Activity. The listener is set from outside and may
 * be null at any time, so every use checks it first.
 */
package com.brirolin.module.device.type.doorbell;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import callbacks.Listener;

public class DoorbellGuideView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "DoorbellGuideView";
    private CheckBox listenerCheckBox;
    private Button nextButton;
    private TextView apAddTitle;
    private TextView wifiAddTitle;
    private TextView apHelpText;
    private TextView preparationDescription;
    /**
     * Receives start when the user proceeds and stop when the reset guide opens; null means
     * neither call is made.
     */
    private Listener apResetFinishListener;

    public DoorbellGuideView(Context context) {
        super(context);
        initView();
    }

    public DoorbellGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DoorbellGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // All lookups below depend on this layout being inflated into this view first, so this
        // call must come before any findViewById.
        View.inflate(getContext(), R.layout.brirolin_view_door_bell_guide, this);
        nextButton = findViewById(R.id.btn_before_add_next);
        apAddTitle = findViewById(R.id.tv_device_ap_add_title);
        wifiAddTitle = findViewById(R.id.tv_device_wifi_add_title);
        preparationDescription = findViewById(R.id.tv_preparation_before_add_description);
        apHelpText = findViewById(R.id.tv_device_ap_add_help);
        apHelpText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // 0.4 is the "not ready" opacity, matching the unchecked checkbox; the button remains
        // clickable, so the checkbox test in onClick is the real gate.
        nextButton.setAlpha(0.4f);
        listenerCheckBox = findViewById(R.id.cb_listener);
        listenerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nextButton.setAlpha(1f);
                } else {
                    nextButton.setAlpha(0.4f);
                }
            }
        });
        // Only closes the screen when the context is itself an Activity; with a wrapped context
        // such as a theme wrapper the tap does nothing.
        findViewById(R.id.back_toolbar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_before_add_next) {
            // Both conditions are required: an unticked box ignores the tap even though the button
            // is clickable, and a missing listener makes the tap a no-op.
            if (listenerCheckBox.isChecked() && apResetFinishListener != null) {
                apResetFinishListener.start();
            }
        } else if (view.getId() == R.id.tv_device_ap_add_help) {
            showResetGuide();
        }
    }

    public void setOnApResetFinishListener(Listener listener) {
        this.apResetFinishListener = listener;
    }

    /**
     * Changes the same views in place rather than showing a new screen, so there is no path back
     * to the original texts short of rebuilding the view.
     */
    public void showResetGuide() {
        apHelpText.setVisibility(GONE);
        preparationDescription.setVisibility(GONE);
        apAddTitle.setText(R.string.device_reset);
        if (apResetFinishListener != null) {
            apResetFinishListener.stop();
        }
    }

    /**
     * Does the same wiring as initView with lambdas but does not inflate, so it only works once
     * the layout is already in this view; running it again replaces the listeners with equivalent
     * ones and resets the button to 0.4 even if the box is checked.
     */
    protected void initViewLambdas() {
        nextButton = findViewById(R.id.btn_before_add_next);
        apAddTitle = findViewById(R.id.tv_device_ap_add_title);
        wifiAddTitle = findViewById(R.id.tv_device_wifi_add_title);
        preparationDescription = findViewById(R.id.tv_preparation_before_add_description);
        apHelpText = findViewById(R.id.tv_device_ap_add_help);
        apHelpText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setAlpha(0.4f);
        listenerCheckBox = findViewById(R.id.cb_listener);
        listenerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateNextButtonAlpha(buttonView, isChecked);
        });
        findViewById(R.id.back_toolbar).setOnClickListener(v -> {
            closeActivity(v);
        });
    }

    /**
     * Shared by the lambda wiring; 1f when checked and 0.4f otherwise, mirroring the inline
     * listener in initView.
     */
    private void updateNextButtonAlpha(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            nextButton.setAlpha(1f);
        } else {
            nextButton.setAlpha(0.4f);
        }
    }

    private void closeActivity(View v) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
