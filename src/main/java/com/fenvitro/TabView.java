/*
 * Builds a tab as a RelativeLayout wrapping a RippleView, which holds a vertical, centered
 * LinearLayout of icon and title. setChecked stores the flag and mirrors it into the selected
 * state of the icon and title, so selector drawables and colors can show it. The builder and
 * styler setters each change one child view or the tab itself, and return this for chaining.
 */
package com.fenvitro;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.andexert.library.RippleView;

/**
 * One tab of a TabGroup: an icon over a title that can be checked. Tapping a selectable tab
 * checks it; every change of the checked state goes to the group's listener.
 */
public class TabView extends RelativeLayout implements Checkable, TabViewBuilder, TabViewStyler {

    /**
     * <p>Told when the tab is checked or unchecked</p>
     */
    public interface OnCheckedChangeWidgetListener {
        /**
         * Called after the new state is stored, so isChecked on buttonView already returns
         * isChecked.
         */
        void onTabChecked(TabView buttonView, boolean isChecked);
    }

    private final RippleView rippleView;
    private final ImageView iconView;
    private final TextView titleView;
    private boolean checked;
    /**
     * When false, taps still run the tab's click listener but no longer check it.
     */
    private boolean selectable = true;
    /**
     * Holds at most one listener. The setter is package-private, and a later call replaces the
     * earlier one, null included.
     */
    private OnCheckedChangeWidgetListener widgetListener;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        content.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The ripple layer holds the content and takes the taps, which count as taps on the tab.
        rippleView = new RippleView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rippleView.addView(content, params);
        // Forwarding to this view's performClick, rather than clicking the ripple, applies the
        // selectable rule and fires listeners set on the tab.
        rippleView.setOnClickListener(v -> performClick());
        addView(rippleView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener listener) {
        this.widgetListener = listener;
    }

    /**
     * Only ever checks. A tap on a tab that is already checked changes no state and sends no check
     * callback, so unchecking must come from setChecked(false) or toggle. The state is set before
     * super.performClick, so the tab's OnClickListener already sees it checked.
     */
    @Override
    public boolean performClick() {
        if (selectable) {
            setChecked(true);
        }
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // The early return stops repeat callbacks. It also stops a listener that calls setChecked
        // with the same value on this tab from recursing.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        iconView.setSelected(checked);
        titleView.setSelected(checked);
        if (widgetListener != null) {
            widgetListener.onTabChecked(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Goes through setChecked, so the listener is notified, but it ignores selectable and can
     * uncheck.
     */
    @Override
    public void toggle() {
        setChecked(!checked);
    }

    // ---- builder ----

    @Override
    public TabView setTabTitleRes(int titleStringResId) {
        titleView.setText(titleStringResId);
        return this;
    }

    @Override
    public TabView setTabIconRes(int iconRes) {
        iconView.setImageResource(iconRes);
        return this;
    }

    @Override
    public TabView setSelectable(boolean b) {
        selectable = b;
        return this;
    }

    @Override
    public TabView setTabId(int viewId) {
        setId(viewId);
        return this;
    }

    /**
     * The width is given in dp and converted to pixels with the display density, truncated toward
     * zero: at density 2.75, 45 dp becomes 123.75 and then 123 px. Without existing params it
     * creates LinearLayout params with wrap_content height; otherwise only the width changes.
     */
    @Override
    public TabView setTabWidth(int tabItemWidthDp) {
        ViewGroup.LayoutParams params = getLayoutParams();
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabItemWidthDp, getResources().getDisplayMetrics());
        if (params == null) {
            params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = width;
        }
        setLayoutParams(params);
        return this;
    }

    // ---- styler ----

    @Override
    public TabView setIconRes(int iconDrawableId) {
        return setTabIconRes(iconDrawableId);
    }

    @Override
    public TabView setRippleListener(RippleView.OnRippleCompleteListener listener) {
        rippleView.setOnRippleCompleteListener(listener);
        return this;
    }

    /**
     * RippleView is given a radius, so the diameter is halved: 64 becomes 32.
     */
    @Override
    public TabView setRippleDiameter(float diameter) {
        rippleView.setRippleRadius(diameter / 2f);
        return this;
    }

    /**
     * The Boolean is unboxed, so null throws NullPointerException.
     */
    @Override
    public TabView setRippleEnabled(Boolean enabled) {
        rippleView.setEnabled(enabled);
        return this;
    }

    /**
     * Takes a color value, whereas setRippleColor takes a color resource id and resolves it
     * through ContextCompat.
     */
    @Override
    public TabView setTextColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    @Override
    public TabView setRippleType(RippleView.RippleType rippletype) {
        rippleView.setRippleType(rippletype);
        return this;
    }

    @Override
    public TabView setTextSize(int sp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    @Override
    public TabView setBackgroundRes(int drawableResId) {
        setBackgroundResource(drawableResId);
        return this;
    }

    /**
     * Applies to the ripple layer, which is the view that receives taps, and leaves the tab's own
     * clickable flag unchanged.
     */
    @Override
    public TabView setClickable(Boolean clickable) {
        rippleView.setClickable(clickable);
        return this;
    }

    @Override
    public TabView setRippleColor(@ColorRes int colorResId) {
        rippleView.setRippleColor(ContextCompat.getColor(getContext(), colorResId));
        return this;
    }

    /**
     * An int overload that widens the value to float and calls View.setElevation; the value is in
     * pixels.
     */
    @Override
    public TabView setElevation(int elevation) {
        super.setElevation(elevation);
        return this;
    }
}
