/*
 * Full-screen lock overlay that closes on the first tap and reports RESULT_LOCKED to the activity
 * that started it. Back presses, decor-view clicks and touch-up events all go through
 * onBackPressed, which sets the result before finishing.
 */
package com.tg.app.activity.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tg.app.R;

public class SleepLockActivity extends Activity {

    public static final int RESULT_LOCKED = 100;

    @Override
    public void onBackPressed() {
        setResult(RESULT_LOCKED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sleep_lock);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_UP closes the overlay, so a press finishes before the activity does;
        // returning true consumes the event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onBackPressed();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
