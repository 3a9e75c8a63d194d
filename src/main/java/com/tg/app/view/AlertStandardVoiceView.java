/*
 * Collects text for a spoken alert, with a trimmed character counter shown as "n/10", and a
 * confirm button that stays dimmed until the input has non-blank text. Two checkboxes act as a
 * pair that sets voiceType. A click on the confirm image runs sendVoice, which trims the input,
 * picks a voice name from voiceType, and either asks VoiceEngine whether that voice is available
 * or initializes it with the text. Speech is stopped when the view is detached.
 */
package com.tg.app.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.VoiceEngine;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.TgLogger;

public class AlertStandardVoiceView extends RelativeLayout {
    /**
     * Passed to the hint helper together with the hint string. The counter uses NUMBER_LIMIT
     * instead.
     */
    public static final int MAX_TEXT_LENGTH = 14;
    private static final String TAG = AlertStandardVoiceView.class.getSimpleName();
    /**
     * Used only as the denominator of the counter text. Nothing here stops input past it.
     */
    private static final int NUMBER_LIMIT = 10;
    /**
     * Starts as male and changes only through the two checkbox clicks. The checkboxes' initial
     * checked states come from the layout.
     */
    private int voiceType = VOICE_MALE;


    private EditText inputText;
    private TextView numberText;
    private Button confirmButton;
    private CheckBox maleCheck;
    private CheckBox femaleCheck;
    private final VoiceEngine voiceHelper =
            new VoiceEngine();
    private String text;

    private static final int VOICE_MALE = 0;

    private static final int VOICE_FEMALE = 1;

    private static final int DEFAULT_VOICE = VOICE_FEMALE;

    public Button getButton() {
        return confirmButton;
    }

    /**
     * Sets the listener.
     */
    private void setListener(View rootView) {
        // A click on a checkbox forces it checked and unchecks the other. Clicking the box that is
        // already checked keeps it checked instead of toggling it off.
        maleCheck.setOnClickListener(this::onMaleClick);
        femaleCheck.setOnClickListener(this::onFemaleClick);
        // The confirm action is on image1, not on confirmButton. confirmButton is only dimmed or
        // enabled here, and callers reach it through getButton.
        rootView.findViewById(R.id.image1).setOnClickListener(this::onConfirmClick);
        addTextWatcher();

    }

    public AlertStandardVoiceView(Context context) {
        super(context);
        initView(context);
    }

    public AlertStandardVoiceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlertStandardVoiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void onMaleClick(View view) {
        voiceType = VOICE_MALE;
        maleCheck.setChecked(true);
        femaleCheck.setChecked(false);
    }

    private void onFemaleClick(View view) {
        voiceType = VOICE_FEMALE;
        femaleCheck.setChecked(true);
        maleCheck.setChecked(false);
    }

    /**
     * Initializes the layout view.
     */
    private void initView(Context context) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.activity_custom_alert_sound_standard, this, true);
        inputText = rootView.findViewById(R.id.et_text);
        EditTextHintHelper.setSizedHintFromRes(
                inputText,
                MAX_TEXT_LENGTH,
                R.string.txt_input_warnning_voice);
        numberText = rootView.findViewById(R.id.tv_input_number);
        // The counter starts at "0/10" and the button starts dimmed, which matches the empty
        // input.
        setInputTextNumber(0);
        confirmButton = rootView.findViewById(R.id.login);
        DeviceIntentHelper.setButtonEnabledDimmed(confirmButton, false);
        maleCheck = rootView.findViewById(R.id.check_box_male_voice);
        femaleCheck = rootView.findViewById(R.id.check_box_female_voice);
        voiceHelper.release(context);
        setListener(rootView);
    }

    private void setInputTextNumber(int count) {
        // For a count of 3 this shows "3/10".
        String limit = "/" + NUMBER_LIMIT;
        String text = count + limit;
        numberText.setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any speech in progress when the view leaves the window.
        voiceHelper.stopSpeaking();
    }

    public void setFrom(String text) {
        this.text = text;
        voiceHelper.setText(text);
    }

    public boolean sendVoice(Context context, boolean justCheck) {
        // Blank input skips the engine entirely and falls through to return true.
        String text = inputText.getText().toString().trim();
        TgLogger.debugLegacy(TAG + "=" + text);
        if (!StringUtils.isEmpty(text)) {
            // VOICE_MALE selects the first name. Any other voiceType selects the second.
            String voiceName = voiceType == VOICE_MALE ? "xiaoyu" : "xiaoyan" ;
            // In check mode only availability is returned, and the engine is not initialized.
            if (justCheck) {
                return voiceHelper.isVoiceAvailable(context, text, voiceName);
            }
            voiceHelper.initialize(context, text, voiceName);
        }
        // Also returned for blank input and after initialize, whatever the engine did.
        return true;
    }

    private void onConfirmClick(View view) {
        // The result of sendVoice is ignored on a click.
        sendVoice(view.getContext(), false);
    }

    private void addTextWatcher() {
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text dims the button and resets the count to zero.
                if (TextUtils.isEmpty(s.toString())) {
                    setInputTextNumber(0);
                    DeviceIntentHelper.setButtonEnabledDimmed(confirmButton, false);
                } else {
                    String trim = s.toString().trim();
                    if (TextUtils.isEmpty(trim)) {
                        setInputTextNumber(0);
                        DeviceIntentHelper.setButtonEnabledDimmed(confirmButton, false);
                    } else {
                        int length = trim.length();
                        // Counts trimmed characters, so "hi " shows "2/10". Whitespace-only text
                        // counts 0 and leaves the button dimmed.
                        setInputTextNumber(length);
                        DeviceIntentHelper.setButtonEnabledDimmed(confirmButton, length >= 1);
                    }
                }

            }
        });

    }
}
