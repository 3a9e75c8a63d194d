/*
 * Bottom sheet holding a pan-tilt control view whose touches are passed to the listener given at
 * construction. Its height is sized from the hosting CameraViewActivity's camera container, and
 * the window is shown without a dimmed background.
 */
package com.tg.app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zaldefen.view.BaseBottomSheetDialog;
import com.zaldefen.view.PtzView;
import com.brirolin.base.toolkit.DensityUtil;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;

import java.util.Objects;

public class PtzBottomSheetDialog extends BaseBottomSheetDialog {

    private PtzControlView ptzControlView;

    public PtzBottomSheetDialog(Context context, @NonNull PtzView.PtzControlListener listener) {
        super(context);
        // ptzControlView is assigned only in onContentViewCreated, so this line relies on the base
        // constructor having already built the content view.
        this.ptzControlView.setOnPtzControlTouchListener(listener);
        // 背景不加暗色遮罩
        Objects.requireNonNull(this.dialog.getWindow()).setDimAmount(0.0f);
    }


    @Override
    protected void onContentViewCreated(@NonNull View view) {
        // The context must be a CameraViewActivity, or the cast throws ClassCastException.
        int cameraContainerHeight = ((CameraViewActivity) context).getCameraContainerHeight();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // The height is the camera container height plus 98 dp; for example, a 600 px container at
        // density 3 gives 600 + 294 = 894 px.
        layoutParams.height = cameraContainerHeight + DensityUtil.dpToPx(context,98);
        view.setLayoutParams(layoutParams);

        ptzControlView = view.findViewById(R.id.bottom_sheet_ptz_control);
        ptzControlView.setClickable(true);
        ptzControlView.setImageView(R.mipmap.ptz_control_bg_new);
        view.findViewById(R.id.btn_dialog_ptz_control_close).setOnClickListener(this::onCloseClicked);
    }


    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_bottom_sheet_ptz_control;
    }
}
