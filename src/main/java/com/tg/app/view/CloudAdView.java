/*
 * Dismissible banner that shows a text line and a close button from an inflated layout. Tapping
 * the text hands the stored URL to the listener, but only when both the URL and the listener are
 * set; tapping close hides the banner and then notifies the listener. The setVisibility override
 * keeps the banner hidden while its text is empty, so the text must be set before the banner is
 * made visible.
 */
package com.tg.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tg.app.R;

/**
 * 云录广告
 */
public class CloudAdView extends LinearLayout {

    private String url;
    private TextView contentView;
    private AdClickListener adClickListener;
    public CloudAdView(Context context) {
        super(context);
        initView(context);
    }

    public CloudAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CloudAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        // The layout is inflated into this view and attached to it, so the child lookups run
        // against this view's own children.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_cloud_ad_view, this, true);
        contentView = view.findViewById(R.id.cloud_ad_content);
        view.findViewById(R.id.cloud_ad_closed).setOnClickListener(this::onCloseClicked);
        contentView.setOnClickListener(this::onContentClicked);

    }

    private void onContentClicked(View view) {
        if (!TextUtils.isEmpty(url) && adClickListener != null) {
            adClickListener.onUrlClick(url);
        }
    }

    private void onCloseClicked(View view) {
        setVisibility(GONE);
        if (adClickListener != null) {
            adClickListener.onCloseClick();
        }
    }

    public void setAdClickListener(AdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The text is checked on every call, so setting text later does not show a hidden banner
        // again until setVisibility is called again.
        super.setVisibility(TextUtils.isEmpty(contentView.getText().toString()) ? GONE : visibility);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public interface AdClickListener {
        void onUrlClick(String url);
        void onCloseClick();
    }
}
