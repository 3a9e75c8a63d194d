/*
 * Shows a web page in the WebView set up through WebBaseActivity, taking the title and URL from
 * the "key_title" and "key_weburl" extras. The toolbar back button goes back through page history
 * before closing the screen.
 */
package com.tg.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.tg.app.R;
import com.tg.app.activity.base.WebBaseActivity;
import com.tg.app.util.KeyboardPaddingHelper;

public class WebActivity extends WebBaseActivity {
    /**
     * Goes back one page while the WebView has history. Once there is none, it closes the
     * activity.
     */
    private void onBackClick(View v) {
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        hideActionBar();
        KeyboardPaddingHelper.attach(this);
        tvTitle = findViewById(R.id.device_name);
        tvTitle.setText(getIntent().getStringExtra("key_title"));
        findViewById(R.id.back_toolbar).setOnClickListener(view -> onBackClick(view));
        mWebview = findViewById(R.id.webview);
        mWebUrl = getIntent().getStringExtra("key_weburl");
        // initWeb runs only when a URL was given; an empty or missing one leaves the WebView
        // unloaded.
        if (!TextUtils.isEmpty(mWebUrl)) {
            initWeb();
        }
    }
}
