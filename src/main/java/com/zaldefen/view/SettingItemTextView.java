/*
 * Builds a settings row with a name, a content text, an optional number, an optional link text and
 * a right arrow. It uses the layout named by item_layout, or getLayoutResID if that attribute is
 * absent. Each constructor reads the attributes, then initViews inflates the layout into this view
 * once, caches the child views, and applies backgrounds, styles, arrow settings and texts. It also
 * hands the divider to the inherited lineView and hideLine. Most setters then use the cached child
 * views without null checks, so the layout must contain them.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourceUtil;

public class SettingItemTextView extends SettingItemLineView {

    @ColorInt
    private int contentColor;

    @ColorInt
    private int nameColor;
    protected View rootView;

    private String contentText;
    private String nameText;

    private TextView nameView;
    private TextView contentView;
    private TextView numberView;
    private TextView urlView;

    private Drawable itemBackground;
    private Drawable rightArrowDrawable;
    private Drawable contentBackground;

    /**
     * Layout inflated into this view: item_layout if set, otherwise getLayoutResID of the runtime
     * class, so subclasses such as SettingItemTextViewEx get their own layout.
     */
    protected int itemLayout;

    private boolean lineVisible = false;
    private boolean contentDrawableVisible = true;
    private boolean rightArrowVisible = true;

    private float contentWeight;
    private float nameWeight;
    /**
     * Alpha of the right arrow, 0.4 unless item_right_alpha is set.
     */
    private float rightAlpha = 0.4f;

    private int rightMargin = 0;

    private int contentStyle = Typeface.NORMAL;
    private int nameStyle = Typeface.NORMAL;
    private ImageView rightArrow;

    public SettingItemTextView(Context context) {
        super(context);
        // With null attrs, obtainStyledAttributes supplies no XML values, so fields take the
        // fallbacks in loadAttributes unless the theme provides them.
        loadAttributes(context, null);
        initViews(context);
    }

    public SettingItemTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initViews(context);
    }

    private void loadAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemTextView);
        // getLayoutResID is called during the constructor chain, so an override must not rely on
        // fields that the subclass sets later.
        itemLayout = typedArray.getResourceId(R.styleable.SettingItemTextView_item_layout, getLayoutResID());

        nameText = typedArray.getString(R.styleable.SettingItemTextView_text_name);
        contentText = typedArray.getString(R.styleable.SettingItemTextView_text_content);

        lineVisible = typedArray.getBoolean(R.styleable.SettingItemTextView_text_line_visibility, false);
        itemBackground = typedArray.getDrawable(R.styleable.SettingItemTextView_item_background);
        rightArrowDrawable = typedArray.getDrawable(R.styleable.SettingItemTextView_item_right_arrow);
        // getDimension returns pixels and the cast drops the fraction, e.g. 12.7 px becomes 12.
        rightMargin = (int) typedArray.getDimension(R.styleable.SettingItemTextView_right_margin_arrow, 0);
        contentBackground = typedArray.getDrawable(R.styleable.SettingItemTextView_item_content_background);
        contentDrawableVisible = typedArray.getBoolean(R.styleable.SettingItemTextView_content_drawable_visibility, true);
        nameWeight = typedArray.getFloat(R.styleable.SettingItemTextView_text_name_weight, 2);
        contentWeight = typedArray.getFloat(R.styleable.SettingItemTextView_text_content_weight, 1);

        nameColor = typedArray.getColor(R.styleable.SettingItemTextView_text_name_color, context.getResources().getColor(R.color.global_customize_fixed_color_black));
        contentColor = typedArray.getColor(R.styleable.SettingItemTextView_text_content_color, context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        contentStyle = typedArray.getInt(R.styleable.SettingItemTextView_text_content_style, Typeface.NORMAL);
        nameStyle = typedArray.getInt(R.styleable.SettingItemTextView_text_name_style, Typeface.NORMAL);
        rightArrowVisible = typedArray.getBoolean(R.styleable.SettingItemTextView_right_arrow_visibility, true);

        rightAlpha = typedArray.getFloat(R.styleable.SettingItemTextView_item_right_alpha, rightAlpha);
        typedArray.recycle();
    }

    private void setTextAndColor(TextView textView, String text, int color) {
        textView.setText(text);
        textView.setTextColor(color);
    }

    private void applyBackground() {
        if (itemBackground != null) {
            // The drawable goes both on this view and on the text_bg child, so the layout must
            // contain text_bg whenever item_background is set.
            setBackground(itemBackground);
            rootView.findViewById(R.id.text_bg).setBackground(itemBackground);
        }
    }

    private void inflateRootView(Context context) {
        if (rootView == null) {
            // With attachToRoot true the inflater returns this view itself, so rootView is this
            // layout and later lookups search its inflated children. The null check stops a second
            // call from inflating again.
            rootView = LayoutInflater.from(context).inflate(itemLayout, this, true);
        }
    }

    private void initViews(Context context) {
        inflateRootView(context);
        applyBackground();
        nameView = rootView.findViewById(R.id.tv_item_text_name);
        contentView = rootView.findViewById(R.id.tv_item_text_content);
        numberView = rootView.findViewById(R.id.tv_item_text_number);
        rightArrow = rootView.findViewById(R.id.iv_right_arrow);

        //链接地址，如果不需要进行显示，可以直接进行隐藏
        urlView = rootView.findViewById(R.id.tv_url);

        if (contentBackground != null) {
            contentView.setBackground(contentBackground);
        }

        // Only BOLD is applied; any other style value leaves the layout's typeface.
        if (nameStyle == Typeface.BOLD) {
            nameView.setTypeface(null, Typeface.BOLD);
        }
        if (contentStyle == Typeface.BOLD) {
            contentView.setTypeface(null, Typeface.BOLD);
        }

        rightArrow.setAlpha(rightAlpha);

        if (!rightArrowVisible) {
            // INVISIBLE with a width of 1 px keeps the arrow in the layout while it takes almost
            // no room.
            rightArrow.setVisibility(INVISIBLE);
            ViewGroup.LayoutParams layoutParams = rightArrow.getLayoutParams();
            layoutParams.width = 1;
            rightArrow.setLayoutParams(layoutParams);
        } else if (rightArrowDrawable != null) {
            rightArrow.setImageDrawable(rightArrowDrawable);
        }

        if(rightMargin != 0) {
            // The cast requires the arrow's parent to be a RelativeLayout; any other parent throws
            // ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightArrow.getLayoutParams();
            layoutParams.rightMargin = rightMargin;
            rightArrow.setLayoutParams(layoutParams);
        }


        setTextAndColor(nameView, nameText, nameColor);
        setTextAndColor(contentView, contentText, contentColor);

        // Runs after the content text is set. When content_drawable_visibility is false it clears
        // the compound drawables the layout gave the content view.
        hideContentDrawables();

        // Assigned before hideLine so the inherited line handling acts on this layout's
        // rl_text_line view.
        lineView = rootView.findViewById(R.id.rl_text_line);
        hideLine(lineVisible);

        onInitFinished();
    }

    private void onInitFinished() {
    }

    private void hideContentDrawables() {
        if (!contentDrawableVisible) {
            contentView.setCompoundDrawables(null, null, null, null);
        }
    }

    public void setContent(String content) {
        contentText = content;
        // Also stores the text in contentText, unlike setName, which leaves nameText unchanged.
        contentView.setText(contentText);
    }

    public String getName() {
        CharSequence name = nameView.getText();
        return name.toString();
    }

    public void setName(@StringRes int res) {
        String name = ResourceUtil.getString(res);
        nameView.setText(name);
    }

    public TextView getContent() {
        return contentView;
    }

    public void setContentTextColor(@ColorInt int color) {
        contentView.setTextColor(color);
    }

    public void setNumber(String number) {
        numberView.setText(number);
        // Hidden when StringUtils.isEmpty reports the number empty and shown otherwise, so an
        // empty string removes the number view from the row.
        numberView.setVisibility(StringUtils.isEmpty(number) ? GONE : VISIBLE);
    }


    public void setUrlVisible(boolean visible) {
        if (urlView != null) {
            urlView.setVisibility(visible ? VISIBLE : GONE);
        }
    }


    public int getLayoutResID() {
        return R.layout.settings_item_text;
    }

    public void setRightArrow(int res) {
        rightArrow.setImageResource(res);
    }

    public ImageView getRightArrow() {
        return rightArrow;
    }


    @Override
    public void setBackgroundResource(int resid) {
        // Applies the resource only to the text_bg child and not to this view, unlike
        // applyBackground, which sets both.
        rootView.findViewById(R.id.text_bg).setBackgroundResource(resid);
    }

    public void setContent(@StringRes int res) {
        contentText = ResourceUtil.getString(res);
        contentView.setText(contentText);
    }

    public void setNumberColor(@ColorInt int color) {
        numberView.setTextColor(color);
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getUrlTextView() {
        return urlView;
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setNameColor(@ColorInt int nameColor) { nameView.setTextColor(nameColor); }

    public void setContentVisible(boolean visible) {
        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setWikiIconVisible(boolean visible) {
        if (nameView != null) {
            if (visible) {
                // The intrinsic-bounds variant sizes the wiki icon from the drawable itself.
                // Hiding clears all four compound drawables, including any the layout set.
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_wiki), null);
            } else {
                nameView.setCompoundDrawables(null, null, null, null);
            }
        }
    }
}
