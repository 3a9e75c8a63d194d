package com.fenvitro;

import androidx.annotation.ColorRes;

import com.andexert.library.RippleView;

/**
 * Styling setters for a tab. Each is documented to return the tab, so calls can be chained.
 * setRippleColor takes a color resource id, while setTextColor takes a color value. setTextSize is
 * in sp.
 */
public interface TabViewStyler {

    /**
     * Specifies the icon for a tab in the tab view
     * @param iconDrawableId res id of drawable icon
     * @return  this
     */
    TabView setIconRes(int iconDrawableId);

    /**
     * <p>Set the ripple listener</p>
     * @param listener listener for the ripple
     * @return this
     */
    TabView setRippleListener(RippleView.OnRippleCompleteListener listener);


    /**
     * <p>Set the ripple diameter on click</p>
     * @param diameter ripple diameter
     * @return this
     */
    TabView setRippleDiameter(float diameter);

    /**
     * Enable or disable ripple
     * @param enabled   false to disable, true to enable
     * @return this
     */
    TabView setRippleEnabled(Boolean enabled);

    /**
     * <p>Set the text color to use for this tab</p>
     * @param color text color
     * @return this
     */
    TabView setTextColor(int color);

    /**
     * Set the ripple design type
     * @param rippletype type of ripple
     * @return this
     */
    TabView setRippleType(RippleView.RippleType rippletype);

    /**
     * Sets the text size for the titles
     * @param sp text size
     * @return this
     */
    TabView setTextSize(int sp);

    /**
     * Sets the background res id for the tab view
     * @param drawableResId id of the resource
     * @return this
     */
    TabView setBackgroundRes(int drawableResId);

    /**
     * Sets the tab as being clickable or not
     * @param clickable true to enable touch functionality, false otherwise
     * @return this
     */
    TabView setClickable(Boolean clickable);

    /**
     * Set the ripple color res id
     * @param colorResId   id of the color resource
     * @return this
     */
    TabView setRippleColor(@ColorRes int colorResId);

    /**
     * Sets the tab view elevation
     * @param elevation elevation
     * @return  this
     */
    TabView setElevation(int elevation);
}
