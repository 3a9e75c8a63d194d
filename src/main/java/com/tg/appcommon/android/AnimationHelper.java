/*
 * Provides animation shortcuts: a static int value animator and an instance method that scales a
 * view up from nothing. getInstance creates one shared instance on its first call, though the
 * public constructor lets callers make others.
 */
package com.tg.appcommon.android;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationHelper {

    private static AnimationHelper instance;

    public AnimationHelper() {

    }

    public static AnimationHelper getInstance() {
        if (instance == null) {
            instance = new AnimationHelper();
        }

        return instance;
    }

    /**
     * Plays for 300 ms linearly, then once more from the start, because a repeat count of 1 means
     * two plays. For example, 0 to 100 runs twice in about 600 ms. The started animator is
     * returned so it can be cancelled.
     */
    public static ValueAnimator animateValue(int start, int end, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(listener);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
        return animator;
    }

    /**
     * Grows from zero to full size around the view's center. count is the number of extra repeats,
     * so 2 plays three times.
     */
    public void startScaleAnimation(View view, int duration, int count) {
        Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(count);
        animation.setFillAfter(true); //设置为true，动画转化结束后被应用
        view.startAnimation(animation);
    }

}
