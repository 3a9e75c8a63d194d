package com.zaldefen.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog holding the given content view along the bottom of the screen, full width. A tap
 * outside closes it; so does dragging the content down past a third of its height, unless
 * setDraggable(false) (for content that scrolls vertically itself, such as wheels).
 */
public class BottomDialog extends Dialog {
    private boolean draggable = true;
    private float dragStartY;

    public BottomDialog(Context context, View contentView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        contentView.setOnTouchListener(this::onContentTouch);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    private boolean onContentTouch(View view, MotionEvent event) {
        if (!draggable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationY(Math.max(0, event.getRawY() - dragStartY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (view.getTranslationY() > view.getHeight() / 3f) {
                    dismiss();
                } else {
                    view.setTranslationY(0);
                }
                return true;
            default:
                return false;
        }
    }
}
