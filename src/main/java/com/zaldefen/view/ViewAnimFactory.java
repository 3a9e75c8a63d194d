/*
 * Writes height and top margin into the layout params of one held view and requests a layout;
 * setView must come first, and the view must already have layout params.
 */
package com.zaldefen.view;

import android.view.View;
import android.view.ViewGroup;

public class ViewAnimFactory {

    private View targetView;

    public void setView(View view) {
        this.targetView = view;
    }

    public void setHeight(int height) {
        targetView.getLayoutParams().height = height;
        targetView.requestLayout();
    }

    public void setMarginTop(int top) {
        // Views whose params carry no margins get only a layout request.
        if (targetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
            params.topMargin = top;
            targetView.setLayoutParams(params);
        }
        targetView.requestLayout();
    }

}
