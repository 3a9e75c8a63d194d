/*
 * Shows a web page inside a tab. newInstance stores the URL in the fragment's arguments, onCreate
 * reads it back, and onCreateView inflates the layout and gives the activity, web view and URL to
 * a WebViewHelper before asking it to load the page. Activity results reach the same helper.
 */
package com.tg.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.base.BaseFragment;
import com.tg.app.R;

public class StatTabFragment extends BaseFragment {
    /**
     * One helper lasts as long as the fragment, so if the view is recreated it is reused with the
     * new web view.
     */
    private final WebViewHelper webHelper = new WebViewHelper();
    private String url;

    public static StatTabFragment newInstance(String url) {
        StatTabFragment instance = new StatTabFragment();
        instance.setArguments(createArguments(url));
        return instance;
    }

    /**
     * The URL goes into the arguments so that it survives the fragment being recreated.
     */
    public static Bundle createArguments(String url) {
        Bundle data = new Bundle();
        data.putString("key_weburl", url);
        return data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, url stays null.
            url = getArguments().getString("key_weburl");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle mSavedInstance) {
        super.onCreateView(inflater, container, mSavedInstance);
        View v = inflater.inflate(R.layout.lamp_web, container, false);
        setupWebView(v);
        return v;
    }

    public void setupWebView(View rootView) {
        WebView webView = rootView.findViewById(R.id.webview);

        View mbackView = rootView.findViewById(R.id.back_toolbar);
        mbackView.setOnClickListener(v -> onBackClick(v));
        webHelper.setActivity(activity);
        webHelper.setWebView(webView);
        // onCreate runs before onCreateView, so url has already been read from the arguments here.
        webHelper.setUrl(url);
        webHelper.loadWebPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered, whatever its request code.
        webHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void onBackClick(View v) {
        // Back closes the whole host activity, not only this tab.
        getActivity().finish();
    }

    public boolean isBackEnabled() {
        return true;
    }


}
