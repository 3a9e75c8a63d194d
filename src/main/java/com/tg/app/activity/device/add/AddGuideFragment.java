/*
 * Shows the preparation screen before an add starts, with text chosen by the add type in its
 * arguments, and calls onGuideNext when the user taps next. For the QR type it also enables a
 * spoken prompt, scheduled one second after each resume and stopped on pause, and a tips popup
 * that switches the prompt to the Wi-Fi reset sound. For the SIM type, next stays disabled until
 * the checkbox is ticked. The lifecycle order matters: onCreate reads the type, onCreateView binds
 * the views, onActivityCreated applies the per-type text and onResume starts the prompt.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaldefen.view.BasePopupWindow;
import com.tg.app.R;
import com.tg.app.helper.AppVariantHelper;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.SoundPrompts;

public class AddGuideFragment extends Fragment {
    private TextView descriptionView;
    private TextView tipsView;
    private CheckBox listenerCheckBox;
    private Button nextButton;
    /**
     * Read from the arguments in onCreate. It stays 0 without arguments, and 0 matches no branch
     * in onActivityCreated.
     */
    private int guideType;
    private zoom.GuideCallback listener;
    /**
     * A new popup is assigned on each tips tap.
     */
    private BasePopupWindow tipPopup;
    private TextView localTipsView;
    /**
     * Set to true only for the QR guide; it gates both schedulePrompt and stopPrompt.
     */
    private boolean promptEnabled = false;
    /**
     * Bound to the main looper, so delayed prompts run on the UI thread. A single handler holds
     * every pending prompt, which lets stopPrompt drop them all at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on each schedulePrompt after the previous player is destroyed.
     */
    private SoundPlayerManager soundPlayer;

    /**
     * The type is stored in the arguments bundle so it comes back when the fragment is recreated.
     */
    public static AddGuideFragment newInstance(int type) {
        AddGuideFragment fragment = new AddGuideFragment();
        Bundle args = new Bundle();
        args.putInt(AddFragmentTabActivity.EXTRA_ADD_DEVICE_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when setAddListener has not been called.
     */
    private void onNextClick(View view) {
        if (null != listener) {
            listener.onGuideNext();
        }
    }

    private void playPrompt(String url) {
        if (getActivity() == null) {
            return;
        }
        if (soundPlayer != null) {
            soundPlayer.playUrl(url, true);
        }
    }

    private void schedulePrompt(String url) {
        if (!promptEnabled) {
            return;
        }
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
        if (getActivity() == null) {
            return;
        }
        soundPlayer = SoundPlayerManager.getInstance(getActivity());
        // Starts after a 1000 ms delay. The fragment may be detached by then, which is why
        // playPrompt checks getActivity again.
        handler.postDelayed(() -> AddGuideFragment.this.playPrompt(url), 1000);
    }

    private void showTipPopup() {
        // The reset sound takes over from the power prompt, because schedulePrompt destroys the
        // current player first. It starts 1000 ms later, like the power prompt.
        if (promptEnabled) {
            final String url = SoundPrompts.getWifiResetUrl(getActivity());
            schedulePrompt(url);
        }
        (tipPopup = new BasePopupWindow() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            protected void onViewInflated(@NonNull View root) {
                tipPopup.setOnDismissListener(this::restoreAlpha);
                root.findViewById(R.id.add_close).setOnClickListener(this::dismissTipPopup);
                tipPopup.getPopupWindow().setTouchInterceptor(this::onTouchIntercept);
            }

            @Override
            protected void onContentReady(@NonNull View root) {
                TextView tvTitleOne = root.findViewById(R.id.tv_ap_tips_setup_one_title);
                TextView tvTitleTwo = root.findViewById(R.id.tv_ap_tips_setup_two_title);
                TextView tvTitleThree = root.findViewById(R.id.tv_ap_tips_setup_three_title);
                TextView tvContentOne = root.findViewById(R.id.tv_ap_tips_setup_one_content);
                TextView tvContentTwo = root.findViewById(R.id.tv_ap_tips_setup_two_content);
                tvTitleOne.setText(R.string.qr_code_tips_one_title);
                tvTitleTwo.setText(R.string.qr_code_tips_two_title);
                tvTitleThree.setText(R.string.qr_code_tips_three_title);
                tvContentOne.setText(R.string.qr_code_tips_one_content);
                tvContentTwo.setText(R.string.qr_code_tips_two_content);
            }

            private void restoreAlpha() {
                tipPopup.restoreWindowAlpha(getActivity());
            }

            private void dismissTipPopup(View view) {
                tipPopup.dismiss();
            }

            @Override
            protected void applyDefaultFocus() {
                tipPopup.setTouchFlags(true, false, false);
            }

            // Returning false means the interceptor consumes no touch, so touches are handled
            // normally.
            private boolean onTouchIntercept(View v, MotionEvent event) {
                return false;
            }
        }).showPopupWithDefaultSize(getActivity(), R.layout.ap_add_tip_pop, getView(), Gravity.CENTER);
    }

    private void stopPrompt() {
        if (!promptEnabled) {
            return;
        }
        // A null token drops every pending post on this handler, including a start that has not
        // run yet. promptEnabled stays true, so the next onResume schedules the prompt again.
        handler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (guideType == AddFragmentTabActivity.ADD_TYPE_QR) {
            // Only the QR guide turns the prompt on. For other types schedulePrompt returns at
            // once and no sound is played.
            promptEnabled = true;
            descriptionView.setText(R.string.device_add_qrcode_turn_on_power);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTipPopup();
                }
            });
        } else if (guideType == AddFragmentTabActivity.ADD_TYPE_AP_SECONDARY) {
            descriptionView.setText(R.string.device_add_ap_turn_on_power);
        } else if (guideType == AddFragmentTabActivity.ADD_TYPE_LAN) {
            descriptionView.setText(R.string.preparation_before_add_lan_description);
        } else if (guideType == AddFragmentTabActivity.ADD_TYPE_AP_TERTIARY) {
            descriptionView.setText(R.string.device_add_ap_turn_on_power);
            localTipsView.setVisibility(View.VISIBLE);
        } else if (guideType == AddFragmentTabActivity.ADD_TYPE_SIM) {
            descriptionView.setText(R.string.device_add_ap_turn_on_power);
            // The SIM guide starts with next disabled; onListenerChecked then ties it to the
            // checkbox.
            nextButton.setEnabled(false);
            listenerCheckBox.setVisibility(View.VISIBLE);
        }

        if (AppVariantHelper.isBrandApp()) {
            AppVariantHelper.setFlashTexts(
                    descriptionView,
                    listenerCheckBox,
                    tipsView
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            guideType = getArguments().getInt(AddFragmentTabActivity.EXTRA_ADD_DEVICE_TYPE, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound here because onActivityCreated, which runs later, writes to
        // them.
        View view = inflater.inflate(R.layout.fragmen_add_guide, container, false);
        descriptionView = view.findViewById(R.id.tv_preparation_before_add_description);
        tipsView = view.findViewById(R.id.tips);
        localTipsView = view.findViewById(R.id.ap_local_tips);
        listenerCheckBox = view.findViewById(R.id.cb_listener);
        nextButton = view.findViewById(R.id.btn_before_add_next);
        nextButton.setOnClickListener(this::onNextClick);
        listenerCheckBox.setOnCheckedChangeListener(this::onListenerChecked);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the scheduling in onResume, so a queued prompt does not start after the
        // fragment pauses.
        stopPrompt();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onActivityCreated, so the QR guide's promptEnabled flag is already set when
        // the first prompt is scheduled.
        schedulePrompt(SoundPrompts.getWifiPowerUrl(getActivity()));
    }

    private void onListenerChecked(CompoundButton buttonView, boolean isChecked) {
        // Next mirrors the checkbox, so unticking it disables the button again.
        nextButton.setEnabled(isChecked);
    }

    public void setAddListener(zoom.GuideCallback listener) {
        this.listener = listener;
    }
}
