/*
 * Shows the key_weburl page full screen through a WebViewHelper, in one of two layouts picked by
 * the KEY_FROM_DEVICE_TIP extra. In the tip layout the optional height and margin extras resize
 * the web view and its container after layout, and rounded corners follow the margin. The other
 * layout keeps square corners and has a business area that closes the screen. The close button is
 * shown unless KEY_SHOW_CLOSE_BTN is false and also just finishes; activity results are passed on
 * to the helper.
 */
package com.tg.app.activity.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.view.RoundWebview;

import com.tg.app.WebViewHelper;

public class AddDeviceHelperActivity extends Activity {
    public static final String KEY_WEB_MARGIN = "key_web_margin";
    public static final String KEY_WEB_HEIGHT = "key_web_height";
    public static final String KEY_FROM_DEVICE_TIP = "key_from_device_tip";
    public static final String KEY_SHOW_CLOSE_BTN = "key_show_close_btn";

    private String webUrl;
    private String fromDeviceTip;
    private int webHeight = 0;
    private boolean showCloseButton = true;
    private int webMargin = 0;

    private final WebViewHelper webHelper = new WebViewHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromDeviceTip = getIntent().getStringExtra(KEY_FROM_DEVICE_TIP);
        // The tip layout is used only when the extra's value is the key string itself; a missing
        // or different value selects the add layout.
        if (StringUtils.equalsSafe(fromDeviceTip, KEY_FROM_DEVICE_TIP)) {
            setContentView(R.layout.activity_device_tip_helper);
        }else {
            setContentView(R.layout.activity_device_add_helper);
        }
        Window window = this.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webUrl = getIntent().getStringExtra("key_weburl");
        // Zero, the default, keeps the layout's own web view height, since the resize step skips
        // it.
        webHeight = getIntent().getIntExtra(KEY_WEB_HEIGHT, 0);
        webMargin = getIntent().getIntExtra(KEY_WEB_MARGIN, 0);
        showCloseButton = getIntent().getBooleanExtra(KEY_SHOW_CLOSE_BTN, true);
        initWebView();
        if (!StringUtils.equalsSafe(fromDeviceTip, KEY_FROM_DEVICE_TIP)) {
            findViewById(R.id.device_business_layout).setOnClickListener(this::onBusinessClick);
        }

        findViewById(R.id.iv_view_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.iv_view_cancel).setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
    }

    public void initWebView() {
        RoundWebview mWebView = findViewById(R.id.webview);
        // Activity, view and url are handed to the helper before loadWebPage; the url is null when
        // the key_weburl extra is absent.
        webHelper.setActivity(this);
        webHelper.setWebView(mWebView);
        webHelper.setUrl(webUrl);
        webHelper.loadWebPage();
        if (StringUtils.equalsSafe(fromDeviceTip, KEY_FROM_DEVICE_TIP)){
            // Posted so the layout params exist when read; they are cast to RelativeLayout params,
            // so the web view must sit in a RelativeLayout.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (webHeight != 0) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                        params.height = webHeight;
                        mWebView.setLayoutParams(params);
                    }
                }
            });

            if (webMargin != 0) {
                RelativeLayout layout = findViewById(R.id.ll_layout);
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                        params.topMargin = webMargin;
                        params.leftMargin = webMargin;
                        params.bottomMargin = webMargin;
                        params.rightMargin = webMargin;
                        layout.setLayoutParams(params);
                    }
                });

                // The margin is applied as raw pixels, but the radius converts the same number as
                // dp: a margin of 16 gives 16 px margins and a 32 px radius on a density-2 screen.
                mWebView.setRadius(DensityUtil.dpToPx(this, webMargin));
            }
        }else {
            mWebView.setRadius(0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void onBusinessClick(View view) {
        finish();
    }

    private void onCancelClick(View view) {
        finish();
    }

    public void setCancelButtonVisible(boolean visible) {
        findViewById(R.id.iv_view_cancel).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
