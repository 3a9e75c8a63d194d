/*
 * Edit text that keeps its cursor at the end of its text and ignores touch-downs that arrive
 * within 500 ms of the previous one.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText {
    public MyEditText(Context context) {
        super(context);
    }
    public MyEditText(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public MyEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any cursor move or range selection is overridden, so the caret always returns to the
        // end.
        setSelection(getText().length());
    }
    private long lastClickTime = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long clickTime = System.currentTimeMillis();
            // With downs at 0, 300 and 900 ms, the one at 300 is swallowed and the one at 900
            // passes; the time updates either way, so steady fast taps stay blocked.
            if (clickTime - lastClickTime < 500) {
                lastClickTime = clickTime;
                return true;
            }
            lastClickTime = clickTime;
        }
        return super.onTouchEvent(event);
    }
}
