package com.tg.app.view;

import android.content.Context;

/**
 * The two-channel player with the channels' places swapped (ACCameraPlayerView builds it when the
 * user turned on "swap screens"): the second channel takes the large pane.
 */
public class CameraPlayerPiPSwapVerticalView extends CameraPlayerPiPVerticalView {

    public CameraPlayerPiPSwapVerticalView(Context context) {
        super(context);
    }

    @Override
    protected int resolveLayoutIndex(int index) {
        return index == 0 ? 1 : 0;
    }

    @Override
    protected int getPiPType() {
        return 2;
    }
}
