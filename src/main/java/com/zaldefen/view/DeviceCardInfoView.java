/*
 * Builds a horizontal container holding two icon-and-label items. Each item is made by item(),
 * which also adds it to that container, so the first item always sits left of the second. Callers
 * set icons, texts and colors through the setters or reach the views directly through the getters.
 * The visibility setters hide either item with GONE, so the other item moves over.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The service row under a device card: up to two items, each an icon and a label (for example the
 * cloud plan and the AI service).
 */
public class DeviceCardInfoView extends LinearLayout {

    private final LinearLayout linearLayout;
    private final LinearLayout view1;
    private final LinearLayout view2;
    private final ImageView ivFirst;
    private final ImageView ivSecond;
    private final TextView tvFirst;
    private final TextView tvSecond;

    public DeviceCardInfoView(Context context) {
        this(context, null);
    }

    public DeviceCardInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The container fills the width, while each item inside keeps its own wrap-content width.
        addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ivFirst = new ImageView(context);
        tvFirst = new TextView(context);
        // item() has to run after linearLayout is assigned, because it adds the new item to that
        // container.
        view1 = item(context, ivFirst, tvFirst);
        ivSecond = new ImageView(context);
        tvSecond = new TextView(context);
        view2 = item(context, ivSecond, tvSecond);
    }

    /**
     * Lays out one item: a 16dp square icon followed by a 12sp label. The label is padded by a
     * quarter of the icon size on its left and the full icon size on its right, which spaces the
     * next item from it. For example, at density 2.0 the icon is 32 px, with 8 px of padding
     * before the label and 32 px after it.
     */
    private LinearLayout item(Context context, ImageView icon, TextView text) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        item.addView(icon, new LayoutParams(size, size));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setPadding(size / 4, 0, size, 0);
        item.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        linearLayout.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return item;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public View getView1() {
        return view1;
    }

    public View getView2() {
        return view2;
    }

    public ImageView getIvFirst() {
        return ivFirst;
    }

    public ImageView getIvSecond() {
        return ivSecond;
    }

    public TextView getTvFirst() {
        return tvFirst;
    }

    public TextView getTvSecond() {
        return tvSecond;
    }

    public void setFirstItemVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden first item takes no space and the second item
        // moves to the start.
        view1.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSecondItemVisible(boolean visible) {
        view2.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFirstImageIcon(int resId) {
        ivFirst.setImageResource(resId);
    }

    public void setSecondImageIcon(int resId) {
        ivSecond.setImageResource(resId);
    }

    /**
     * Takes a string resource id; the first label has no plain-text overload.
     */
    public void setFirstText(int resId) {
        tvFirst.setText(resId);
    }

    public void setSecondText(int resId) {
        tvSecond.setText(resId);
    }

    /**
     * Plain-text overload, offered for the second label only.
     */
    public void setSecondText(String text) {
        tvSecond.setText(text);
    }

    public void setFirstTextColor(int color) {
        tvFirst.setTextColor(color);
    }

    public void setSecondTextColor(int color) {
        tvSecond.setTextColor(color);
    }
}
