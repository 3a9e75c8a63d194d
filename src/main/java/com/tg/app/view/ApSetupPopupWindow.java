/*
 * Shows a full-screen popup with access-point setup tips and a close button. setupViews must be
 * called after construction: it fills the second tip with a prefix from WifiScanPrefix, makes the
 * close button dismiss the popup, and sets the touch flags. On dismiss it puts the activity
 * window's alpha back to 1.
 */
package com.tg.app.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;

public class ApSetupPopupWindow extends PopupWindow {
	private View contentView;
	private Activity activity;


	/**
	 * Passing MATCH_PARENT for both sizes makes the popup cover the whole window. No views are
	 * bound here, so setupViews must follow.
	 */
	public ApSetupPopupWindow(View view, Activity activity) {
		super(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.contentView = view;
		this.activity = activity;
	}

	public void setupViews() {
		TextView tv = contentView.findViewById(R.id.tv_ap_tips_setup_two_content);
		tv.setText(String.format(activity.getResources().getString(R.string
				.ap_tips_setup_two_description), WifiScanPrefix.INSTANCE.getPrefix()));

		// The null check keeps a popup built without an activity from failing when it closes.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (activity != null) {
					WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
					lp.alpha = 1f;
					activity.getWindow().setAttributes(lp);
				}
			}
		});
		
		ImageButton btnWifiClose = contentView.findViewById(R.id.add_close);
		btnWifiClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		setTouchable(true);
		setOutsideTouchable(false);
		// This replaces the focusable value of true passed to the super constructor.
		setFocusable(false);
		setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截，点击窗口后其他视图不会收到touch事件
			}
		});
	}

}
