/*
 * Holds zoom parameters taken either from a text config or from a device feature, and maps a
 * slider progress onto a zoom factor. Both loaders reset every field first, so an input that is
 * rejected leaves zeros and an empty config. computeProgress maps progress linearly from 1x up to
 * maxFactor, and isBeyondBorder compares that factor with borderFactor. zoomLevel and index are
 * only stored for callers.
 */
package com.tg.app.widget;

import android.text.TextUtils;

import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.appcommon.android.TgLogger;

public class ZoomController {

    /**
     * 数字对数字变焦,多少倍、停止步数...
     */
    private String zoomConfig;
    private int index = 0;
    /**
     * 停留点数量减一
     */
    private int steps = 0;
    /**
     * 变焦后，显示图像相比原图像放大多少倍
     */
    private float maxFactor;

    private float zoomLevel;

    /**
     * 变焦界限
     */
    private float borderFactor;

    public ZoomController() {
        reset();
    }

    private void reset() {
        this.zoomConfig = "";
        steps = 0;
        maxFactor = 0;
        borderFactor=0;
        zoomLevel=0;
        index = 0;
    }


    /**
     * For "times:2L,4E,5", the parts 2, 4 and 5 give maxFactor 8, borderFactor 2 and steps 4. A
     * non-numeric part makes Float.parseFloat throw NumberFormatException, after zoomConfig has
     * already been stored.
     */
    private void applyParams(String srcZoom1, String srcZoom2, String srcStep) {
        float zoom1 = Float.parseFloat(srcZoom1);
        float zoom2 = Float.parseFloat(srcZoom2);

        this.maxFactor = zoom1 * zoom2;
        this.borderFactor = zoom1;
        this.steps = (int) Float.parseFloat(srcStep) - 1;

        TgLogger.debugLegacy("step = " + steps + ", maxFactor = " + maxFactor + ", mBorderFactor = " + borderFactor);
    }

    /**
     * With borderFactor 2 and maxFactor 8, a progress of 0.2 gives 2.4 and returns true.
     */
    public boolean isBeyondBorder(float progress){
        final float zoomFactor = computeProgress(progress);
            TgLogger.debugLegacy("mBorderFactor = " + borderFactor);
        return zoomFactor > this.borderFactor;
    }

    public void parseConfig(String srcConfig) {
        reset();
        if (TextUtils.isEmpty(srcConfig)) {
            return;
        }

        srcConfig = srcConfig.trim();
        srcConfig = srcConfig.replace(" ", "");
        srcConfig = srcConfig.replace("times:", "");

        String[] values = srcConfig.split(",");
        // Any count of comma-separated parts other than three leaves everything at its reset
        // values.
        if (values.length != 3) {
            return;
        }

        this.zoomConfig = srcConfig;
        String srcZoom1 = values[0].replace("L", "").replace("E", "");
        String srcZoom2 = values[1].replace("L", "").replace("E", "");

        TgLogger.debugLegacy(" src[0] = "+values[0]+",  src[1] = "+values[1]+",  src[2] = "+values[2]);
        applyParams(srcZoom1, srcZoom2, values[2]);
    }
    /**
     * Progress 0 gives 1 and progress 1 gives maxFactor; with maxFactor 8, a progress of 0.5 gives
     * 4.5. After a reset, maxFactor is 0, so the result becomes 1 - progress.
     */
    public float computeProgress(float progress) {
        float zoomFactor = (maxFactor - 1) * progress + 1;
        TgLogger.debugLegacy("zoomFactor = " + progress+", progress = "+zoomFactor);
        return zoomFactor;
    }

    public void loadFeature(DeviceFeature.ZoomFeature zoomFeature) {
        reset();
        if (zoomFeature == null) {
            return;
        }

        this.maxFactor = zoomFeature.maxFactor;
        this.borderFactor = zoomFeature.startFactor;
        // The steps count is stored minus one, so a feature with 5 stops yields 4.
        this.steps = zoomFeature.steps - 1;
        this.index = zoomFeature.index;

        TgLogger.debugLegacy("step = " + steps + ", maxFactor = " + maxFactor + ", mBorderFactor = " + borderFactor);
    }

    public float getMaxFactor() {
        return maxFactor;
    }

    public int getSteps() {
        return steps;
    }

    public String getZoomConfig() {
        return zoomConfig;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public int getIndex() {
        return index;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public float getBorderFactor() {
        return borderFactor;
    }
}
