/*
 * Container screen that hosts a single MessageFragment, built from the launching intent's extras
 * with the flag true, inside child_container. It sets a white status bar with dark icons after the
 * content is in place.
 */
package com.tg.message.msg;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.tg.message.R;

public class MessageActivity extends BaseActivity {

    @Override
    protected int statusBarColor() {
        return getResources().getColor(com.module.commonui.R.color.white);
    }

    @Override
    protected void initView() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * commitNow runs the replace at once, so the fragment is attached before onCreate returns.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.child_container, fragment);
        ft.commitNow();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set. That is why this call comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_container);
        hideActionBar();

        Fragment fragment = MessageFragment.newInstance(getIntent().getExtras(), true);
        showFragment(fragment);
        getResources().getInteger(com.module.commonui.R.integer.layout_brirolin_global_message_page_style);
        // The status bar is made transparent first, then given a white color and dark icons to
        // match the white page.
        StatusBarUtils.setTransparentStatusBar(this);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(com.module.commonui.R.color.white));
        StatusBarUtils.setStatusBarDark(this, true);
    }
}
