/*
 * A compound input field inflated from R.layout.edit_text that wraps an EditText with an optional
 * left icon, a show-password checkbox, a "get code" text, a trailing image icon and a split line.
 * The attribute-reading constructor fills the config fields first, and init then uses them to
 * build and style the child views. Right padding for the trailing checkbox, icon and code text is
 * set in posted runnables, because measured widths are only known after layout. The public setters
 * and listeners act on the inner EditText or child views, so they rely on init having run.
 * Password masking is tied to the checkbox only when the edit_inputType attribute is
 * "textPassword".
 */
package com.tg.login.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.ui.UIUtil;

import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.login.R;

public class TGEditText extends LinearLayout {

    /**
     * These three strings are compared with the raw edit_inputType attribute value in
     * getInputType, setCheckBox and updatePasswordVisibility.
     */
    private static final String NUMBER_TYPE = "number";
    private static final String NUMBER_PASSWORD_TYPE = "numberPassword";
    private static final String TEXT_PASSWORD_TYPE = "textPassword";
    /**
     * Length cap used by applyDefaultFilter.
     */
    private static final int MAX_LENGTH = 20;

    /**
     * Kept only by the one-argument constructor; readAttributes overwrites it with the attribute
     * string, which is null when the attribute is absent, and getInputType then maps null to the
     * email type.
     */
    private String inputType = "textEmailAddress";

    private Drawable leftIconDrawable;
    private ImageView leftIcon;
    private boolean leftIconVisible = false;

    private ImageView imageIcon;
    private boolean imageIconVisible = false;  // 控制imageIcon的可见性

    private String hint;
    private EditText editText;

    private boolean drawableStartVisible = false;
    private boolean validateCodeVisible = false;

    private TextView codeText;
    private CheckBox checkBox;
    /**
     * Raw int from the attribute, passed straight to setVisibility.
     */
    private int checkBoxVisibility = View.GONE;

    /**
     * For the split-line size and margins, zero keeps the layout's own value; only values above
     * zero are applied in setSplitLineView.
     */
    private float splitLineHeight = 0;
    private int splitLineColor = 0;
    /**
     * Minus one means no background attribute was given.
     */
    private int backgroundRes = -1;

    private int hintColor = 0;
    /**
     * Hint size, read as a plain integer rather than a dimension, is passed to EditTextHintHelper
     * by setupEditText and setHint.
     */
    private int hintTextSize = 14;
    private float splitLineMarginStart = 0;
    private float splitLineMarginEnd = 0;

    private String digits;

    /**
     * Symbols accepted by setLetterOrDigitFilterSymbolsLength in addition to ASCII letters and
     * digits.
     */
    private String filterSymbols = "'-!\"#$%&()*,./:;?@[\\]^_`{|}~+<=>";

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Focus listeners go to the inner EditText, so events report that view and not this
        // container.
        editText.setOnFocusChangeListener(l);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        editText.setOnClickListener(l);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * Maps the attribute string to an InputType mask, for example "numberPassword" gives
     * TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD; null or any unknown value gives the
     * email-address text type.
     */
    private int getInputType() {
        if (StringUtils.equalsSafe(inputType, TEXT_PASSWORD_TYPE)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (StringUtils.equalsSafe(inputType, NUMBER_TYPE)) {
            return InputType.TYPE_CLASS_NUMBER;//数字
        } else if (StringUtils.equalsSafe(inputType, NUMBER_PASSWORD_TYPE)) {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;//数字密码
        } else {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }
    }

    public TGEditText(Context context) {
        super(context);
        // No attributes are read on this path, so every field keeps its initializer default: email
        // input, no icons, no code text and a hidden checkbox.
        init(context);
    }

    public TGEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // readAttributes must run before init, which builds every child view from the fields it
        // sets.
        readAttributes(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_text, this, true);

        // The checkbox must be looked up before setupEditText, because updatePasswordVisibility
        // dereferences it.
        setCheckBox(view);

        // 布局
        setSendCodeView(view);
        setBackgroundResource(view);

        boolean pwdVisible = false;
        if (StringUtils.equalsSafe(inputType, TEXT_PASSWORD_TYPE)) {
            pwdVisible = true;
            // A password field never shows the code text, even when edit_visibility_validateCode
            // is true.
            codeText.setVisibility(View.GONE);
        }

        // 左侧图标
        leftIcon = findViewById(R.id.left_icon_iv);
        
        imageIcon = findViewById(R.id.iv_image_icon);
        imageIcon.setVisibility(imageIconVisible ? VISIBLE : GONE);  // 根据属性设置可见性
        setupEditText(view, context, pwdVisible);

        // Posted because measured widths are zero before layout; the padding keeps typed text from
        // running under the trailing icons. Each posted runnable replaces all four padding values,
        // so whichever runs last decides the final padding.
        if (imageIcon.getVisibility() == View.VISIBLE) {
            imageIcon.post(new Runnable() {
                @Override
                public void run() {
                    if(null != editText) {
                        if (checkBox != null && checkBox.getVisibility() == VISIBLE) {
                            editText.setPadding(0, 0, checkBox.getMeasuredWidth() + imageIcon.getMeasuredWidth(), 0);
                        } else {
                            editText.setPadding(0, 0, imageIcon.getMeasuredWidth(), 0);
                        }
                    }
                }
            });
        }
        
        setSplitLineView(view);

        int pageStyle = context.getResources().getInteger(R.integer.layout_brirolin_global_login_page_style);
        int editTextStyle = context.getResources().getInteger(R.integer.layout_brirolin_global_login_page_edit_text_style);
        // When the layout override prefs are on, "standard" forces style 0, "background" forces
        // style 1, any other value keeps the resource style, and the edit-text style is always
        // taken from the prefs.
        if (LayoutCustomPrefs.isRedirectEnabled() && LayoutCustomPrefs.isCustomizeSwitchOn(context)) {
            String overrideStyle = LayoutCustomPrefs.getLayoutOverride(context, "LoginActivity");
            if ("standard".equals(overrideStyle)) { // 标准登录
                pageStyle = 0;
            } else if ("background".equals(overrideStyle)) { // 背景登录
                pageStyle = 1;
            }
            editTextStyle = LayoutCustomPrefs.getLoginEditTextElement(context);
        }
        // 标准登录界面
        if (pageStyle == 0) {
            // In the standard style the left icon is shown only when the attribute enables it, a
            // drawable is set and editTextStyle is 1; in every other case the icon is hidden and
            // the field gets a 22dp left margin instead.
            if (leftIconVisible && leftIconDrawable != null) {
                if (editTextStyle == 1) {
                    leftIcon.setVisibility(View.VISIBLE);
                    leftIcon.setImageDrawable(leftIconDrawable);
                } else { // 极简风格不要Icon
                    leftIcon.setVisibility(View.GONE);
                    EditText tvEdit = view.findViewById(R.id.tg_edit);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvEdit.getLayoutParams();
                    params.leftMargin = DensityUtil.dpToPx(context, 22f);
                    tvEdit.setLayoutParams(params);
                }
            } else {
                leftIcon.setVisibility(View.GONE);
                EditText tvEdit = view.findViewById(R.id.tg_edit);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvEdit.getLayoutParams();
                params.leftMargin = DensityUtil.dpToPx(context, 22f);
                tvEdit.setLayoutParams(params);
            }

        } else if (pageStyle == 1) { // 背景登录界面
            if (leftIconVisible && leftIconDrawable != null) {
                leftIcon.setVisibility(View.VISIBLE);
                leftIcon.setImageDrawable(leftIconDrawable);
            } else {
                // Without an icon the background style uses a 10dp left margin, narrower than the
                // 22dp of the standard style.
                EditText tvEdit = view.findViewById(R.id.tg_edit);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvEdit.getLayoutParams();
                params.leftMargin = DensityUtil.dpToPx(context, 10f);
                tvEdit.setLayoutParams(params);
            }
            // 背景登录配置相关背景
            RelativeLayout rlEdit = view.findViewById(R.id.rl_edit);
            View etSplite = view.findViewById(R.id.et_split_line);
            // The background style always hides the split line, so split-line attributes set
            // earlier have no visible effect here.
            etSplite.setVisibility(GONE);

            // This replaces any edit_background applied earlier by setBackgroundResource:
            // editTextStyle 0 draws a line background, and any other value draws a rounded one.
            if (editTextStyle == 0) {
                rlEdit.setBackgroundResource(R.drawable.light_gray2_line_bg);
            } else {
                rlEdit.setBackgroundResource(R.drawable.light_gray2_rounded_bg);
            }
        }
    }

    private void setupEditText(@NonNull View view, Context context, boolean pwdVisible) {
        editText = view.findViewById(R.id.tg_edit);
        // 设置输入属性
        editText.setInputType(getInputType());
        editText.setHintTextColor(hintColor);
        // Without a hint attribute the layout's own hint is kept.
        if (!StringUtils.isEmpty(hint)) {
            EditTextHintHelper.setSizedHint(editText, hintTextSize, hint);
        }

        if (!StringUtils.isEmpty(digits)) {
            // When edit_digits is set, only its characters can be typed, on top of the input type
            // chosen above.
            editText.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
        // Applies the initial masking from the checkbox's current checked state; for non-password
        // types it returns at once.
        updatePasswordVisibility(checkBox);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        // The TypedArray is recycled at the end, so every attribute must be read before that call.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TGEditText);
        inputType = typedArray.getString(R.styleable.TGEditText_edit_inputType);
        leftIconDrawable = typedArray.getDrawable(R.styleable.TGEditText_edit_left_icon);
        leftIconVisible = typedArray.getBoolean(R.styleable.TGEditText_edit_left_icon_visible, false);
        drawableStartVisible = typedArray.getBoolean(R.styleable.TGEditText_edit_visibility_drawableStart, false);
        validateCodeVisible = typedArray.getBoolean(R.styleable.TGEditText_edit_visibility_validateCode, false);

        checkBoxVisibility = typedArray.getInt(R.styleable.TGEditText_edit_visibility_checkBox, View.GONE);

        splitLineHeight = typedArray.getDimension(R.styleable.TGEditText_edit_splitLine_height, DensityUtil.dpToPx(context, 0));
        splitLineMarginStart = typedArray.getDimension(R.styleable.TGEditText_edit_splitLine_marginStart, DensityUtil.dpToPx(context, 0));
        splitLineMarginEnd = typedArray.getDimension(R.styleable.TGEditText_edit_splitLine_marginEnd, DensityUtil.dpToPx(context, 0));
        splitLineColor = typedArray.getColor(R.styleable.TGEditText_edit_splitLine_color, 0);
        // When no hint color is given, the tg_edit_hint_password color from the common UI module
        // is used.
        hintColor = typedArray.getColor(R.styleable.TGEditText_edit_hint_textColor, context.getResources().getColor(com.module.commonui.R.color.tg_edit_hint_password));
        backgroundRes = typedArray.getResourceId(R.styleable.TGEditText_edit_background, -1);
        hintTextSize = typedArray.getInt(R.styleable.TGEditText_edit_hint_textSize, hintTextSize);
        hint = typedArray.getString(R.styleable.TGEditText_edit_hint);
        digits = typedArray.getString(R.styleable.TGEditText_edit_digits);
        imageIconVisible = typedArray.getBoolean(R.styleable.TGEditText_edit_visibility_imageIcon, false);
        typedArray.recycle();
    }

    private void setBackgroundResource(@NonNull View view) {
        // Applies only when edit_background was set; the background page style in init overrides
        // it afterwards.
        if (backgroundRes != -1) {
            RelativeLayout relEdit = view.findViewById(R.id.rl_edit);
            relEdit.setBackgroundResource(backgroundRes);
        }
    }

    @SuppressLint("WrongConstant")
    private void setCheckBox(@NonNull View view) {
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        this.checkBox = checkBox;
        checkBox.setOnClickListener(this::onCheckBoxClick);

        // The visibility attribute is honoured only for the "textPassword" type; all other types
        // force the checkbox to GONE.
        if (!StringUtils.equalsSafe(inputType, TEXT_PASSWORD_TYPE)) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(checkBoxVisibility);
            if(checkBoxVisibility == View.VISIBLE) {
                checkBox.post(new Runnable() {
                    @Override
                    public void run() {
                        if(null != editText) {
                            // 如果imageIcon也可见，需要考虑imageIcon的宽度
                            if (imageIcon != null && imageIcon.getVisibility() == VISIBLE) {
                                editText.setPadding(0, 0, checkBox.getMeasuredWidth() + imageIcon.getMeasuredWidth(), 0);
                            } else {
                                editText.setPadding(0, 0, checkBox.getMeasuredWidth(), 0);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * CheckBox toggles its checked state before click listeners run, so isChecked already holds
     * the new state here.
     */
    private void onCheckBoxClick(View view) {
        updatePasswordVisibility(checkBox);
    }

    private void setSendCodeView(@NonNull View view) {
        TextView codeText = view.findViewById(R.id.tv_get_code);
        this.codeText = codeText;

        // The code text is only ever made visible here; otherwise the layout's default visibility
        // stays.
        if (validateCodeVisible) {
            codeText.setVisibility(View.VISIBLE);
        }

        updateCodeTextWidth();
    }

    private void setSplitLineView(@NonNull View view) {
        View etSplite = view.findViewById(R.id.et_split_line);

        // The cast requires the split line's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) etSplite.getLayoutParams();

        boolean reSetTag = false;
        // Dimensions are truncated to whole pixels, so 1.5px becomes 1; setLayoutParams is called
        // only when something changed.
        if (splitLineHeight > 0) {
            reSetTag = true;
            layoutParams.height = (int) splitLineHeight;
        }

        if (splitLineMarginStart > 0) {
            reSetTag = true;
            layoutParams.leftMargin = (int) splitLineMarginStart;
        }

        if (splitLineMarginEnd > 0) {
            reSetTag = true;
            layoutParams.rightMargin = (int) splitLineMarginEnd;
        }

        if (reSetTag) {
            etSplite.setLayoutParams(layoutParams);
        }

        // A color of zero means no attribute was given, so the layout's background is kept.
        if (splitLineColor != 0) {
            etSplite.setBackgroundColor(splitLineColor);
        }
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public TextView getCodeText() {
        return codeText;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        // Returns the raw text, without trimming.
        return editText.getText().toString();
    }

    public void setCheckBoxClickListener(@Nullable View.OnClickListener listener) {
        // This replaces the listener set in setCheckBox, so clicks then no longer toggle password
        // masking unless the new listener handles it.
        checkBox.setOnClickListener(listener);
    }

    public void setCodeTextTypeface(@Nullable Typeface typeface) {
        codeText.setTypeface(typeface);
    }

    public void setFilters(InputFilter[] filters) {
        // Replaces every filter on the field, including any set by
        // setLetterOrDigitFilterSymbolsLength.
        editText.setFilters(filters);
    }

    public final void setHint(@StringRes int hint) {
        // Uses the size read from the attributes, or 14 when none was given.
        EditTextHintHelper.setSizedHintFromRes(editText, hintTextSize, hint);
    }

    public void setImageResource(@DrawableRes int resId) {
        this.imageIcon.setImageResource(resId);
    }

    public void setInputType(int type) {
        // The inputType field is not changed, so checkbox masking still follows the attribute
        // type.
        editText.setInputType(type);
    }

    public void setLetterOrDigitFilterSymbolsLength(int length) {
        // The first filter rejects the whole inserted chunk by returning "" if any character is
        // whitespace, a non-ASCII letter, or neither a letter nor a digit and not listed in
        // filterSymbols; returning null keeps the input as typed. Pasting "ab c" inserts nothing,
        // while "ab#1" is accepted.
        InputFilter[] inputFilters = new InputFilter[] {
                // 过滤掉其他字符，只保留大小写字母、数字和filterSymbols中的符号
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            char c = source.charAt(i);
                            if(Character.isWhitespace(c)) {
                                return "";
                            }

                            if(filterSymbols.contains(String.valueOf(c))) {
                                continue;
                            }

                            if (!Character.isLetterOrDigit(c)) {
                                return "";
                            }

                            if (Character.isLetter(c) && !isAsciiLetter(c)) {
                                return "";
                            }
                        }
                        return null;
                    }

                    public boolean isUpperCase(char ch) {
                        return ch >= 'A' && ch <= 'Z';
                    }

                    public boolean isLowerCase(char ch) {
                        return ch >= 'a' && ch <= 'z';
                    }

                    public boolean isAsciiLetter(char ch) {
                        return isUpperCase(ch) || isLowerCase(ch);
                    }

                },
                new InputFilter.LengthFilter(length)

        };
        // Replaces any filters set before, with the length filter applied after the character
        // check.
        editText.setFilters(inputFilters);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setSendCodeClickListener(@Nullable View.OnClickListener listener) {
        codeText.setOnClickListener(listener);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setTransformationMethod(TransformationMethod method) {
        editText.setTransformationMethod(method);
    }

    public void setTypeface(@Nullable Typeface typeface) {
        editText.setTypeface(typeface);
    }

    private void updatePasswordVisibility(@NonNull CheckBox cb) {
        // Masking is managed only for "textPassword"; other types keep whatever transformation
        // they have.
        if (!StringUtils.equalsSafe(inputType, TEXT_PASSWORD_TYPE)) {
            return;
        }

        // Checked shows the plain text, unchecked masks it.
        if (cb.isChecked()) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // 设置光标位置
        if (editText.getText().toString().trim().length() > 0) {
            // The cursor goes to the trimmed length, so for "abc  " it lands at 3, not at the end.
            editText.setSelection(editText.getText().toString().trim().length());
        }
    }

    public void applyDefaultFilter() {
        // Limits input to 20 characters, using the same character rules as
        // setLetterOrDigitFilterSymbolsLength.
        setLetterOrDigitFilterSymbolsLength(MAX_LENGTH);
    }

    public void updateCodeTextWidth() {
        if (validateCodeVisible) {
            // Reset to wrap_content first, so the posted measurement reflects the full text width.
            RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) codeText.getLayoutParams();
            rlLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            codeText.setLayoutParams(rlLayoutParams);
            codeText.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int curTextWidth = codeText.getMeasuredWidth();
                        final int[] location = new int[2];
                        codeText.getLocationInWindow(location);
                        // x is how far the text's right edge lies past the screen's horizontal
                        // centre, and the width is capped at that. For a 200px-wide text whose
                        // left edge is at 500 on a 1080px screen, x = 200 + 500 - 540 = 160, so
                        // the width becomes 160.
                        final int x = curTextWidth + location[0] - UIUtil.getScreenWidthPx(getContext()) / 2;
                        if (curTextWidth > x) {
                            curTextWidth = x;
                        }
                        RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) codeText.getLayoutParams();
                        rlLayoutParams.width = curTextWidth;
                        codeText.setLayoutParams(rlLayoutParams);
                        if(null != editText) {
                            // The 20dp beyond the code text's width keeps typed text clear of it;
                            // this padding replaces any icon padding set earlier.
                            editText.setPadding(0, 0, curTextWidth + UIUtil.dpToPx(getContext(), 20d), 0);
                        }
                    } catch (Throwable e) {
                        // 忽略
                    }
                }
            });
        }
    }

    // 公开方法：设置imageIcon的可见性
    public void setImageVisibility(int visibility) {
        imageIcon.setVisibility(visibility);
        
        // 图标可见性变化时，更新编辑框padding
        if (visibility == View.VISIBLE) {
            imageIcon.post(new Runnable() {
                @Override
                public void run() {
                    if(null != editText) {
                        // 如果checkBox也可见，需要考虑两个图标的宽度
                        if (checkBox != null && checkBox.getVisibility() == VISIBLE) {
                            editText.setPadding(0, 0, checkBox.getMeasuredWidth() + imageIcon.getMeasuredWidth(), 0);
                        } else {
                            editText.setPadding(0, 0, imageIcon.getMeasuredWidth(), 0);
                        }
                    }
                }
            });
        }
    }
}
