package com.base;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import app.loading.LoadingDialog;
import com.module.commonui.R;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.helper.ConnectivityHelper;

/**
 * Base for screens that take a title from the launching intent, show it in the shared toolbar
 * layout, and hold a ConnectivityHelper registration only while resumed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final String SETTING_ITEM_TITLE = "device_setting_item_title";
    LoadingDialog mLoadingDialog;
    protected String mTitle;

    protected void hideActionBar() {
        if (getSupportActionBar() != null) getSupportActionBar().hide();
    }

    protected void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.cancel();
    }

    /**
     * 修改标题等一系列toolbar信息
     */
    protected void modifyToolBar(String title, boolean flag) {
        // Does nothing if the layout has no toolbar or no device_name view. When flag is true, a
        // null or empty title keeps both the current text and mTitle.
        RelativeLayout mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.global_customize_fixed_color_light_gray));
            TextView tv = mToolbar.findViewById(R.id.device_name);
            if (tv != null) {
                if (!flag) tv.setVisibility(View.GONE);
                else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setTextColor(getResources().getColor(R.color.global_customize_fixed_color_black));
                    if (!StringUtils.isEmpty(title)) {
                        tv.setText(title);
                        this.mTitle = title;
                    }
                }
            }
        }
    }

    protected abstract void initView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Read before the subclass calls setContentView, so subclasses must call
            // super.onCreate first for the title to reach the toolbar.
            mTitle = getIntent().getStringExtra(SETTING_ITEM_TITLE);
        }
        // Checked once here; switching later needs a direct setStatusBarColor call.
        if (shouldSetStatusBarColor()) {
            this.setStatusBarColor();
        }
    }

    /**
     * Subclasses return true to have the status bar tinted during onCreate.
     */
    public boolean shouldSetStatusBarColor() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled before the reference is dropped so the dialog does not outlive the activity
        // window.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.cancel();
        this.mLoadingDialog = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume, so the helper is registered only while this activity
        // is in the foreground.
        ConnectivityHelper.getInstance().unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectivityHelper.getInstance().register();
    }

    protected void setClickBack(@Nullable final View.OnClickListener callback) {
        View view = findViewById(R.id.iv_back_toolbar);
        // Layouts use one of two back-button ids; the first one found wins. A null callback makes
        // the button finish the activity.
        if (view == null) view = findViewById(R.id.back_toolbar);
        if (view != null) {
            if (callback != null) view.setOnClickListener(callback);
            else view.setOnClickListener(v -> finish());
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Only non-empty titles are applied, so screens opened without the extra keep the layout's
        // own toolbar text.
        if (!StringUtils.isEmpty(mTitle)) modifyToolBar(mTitle);
    }

    protected void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, this.statusBarColor());
        } else {
            StatusBarUtils.setStatusBarColor(this, this.statusBarColor());
        }
    }

    protected void showToast(String message) {
        // Posted to the UI thread so it can be called from any thread. It uses the application
        // context, so the toast does not depend on this activity's window.
        runOnUiThread(() -> Toast.makeText(AppContextHolder.getApplication(), message, Toast.LENGTH_SHORT).show());
    }

    protected void showToast(int resID) {
        runOnUiThread(() -> Toast.makeText(AppContextHolder.getApplication(), resID, Toast.LENGTH_SHORT).show());
    }

    protected void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setMessageRes(R.string.loading);
        }
        // Showing a dialog on a window that is going away can fail, so the show is skipped then.
        if (!this.isFinishing() && !this.isDestroyed()) mLoadingDialog.show();
    }

    protected void showLoading(String msg) {
        // The message is set only when the dialog is first created; later calls reuse it, whatever
        // msg is passed.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setMessage(msg);
        }
        if (!this.isFinishing() && !this.isDestroyed()) mLoadingDialog.show();
    }

    protected int statusBarColor() {
        return getResources().getColor(R.color.global_customize_fixed_color_light_gray);
    }

    /**
     * @param title 标题
     */
    protected void modifyToolBar(String title) {
        this.modifyToolBar(title, true);
    }

    /**
     * @param resID 标题资源id
     */
    protected void modifyToolBar(@StringRes int resID) {
        this.modifyToolBar(ResourceUtil.getString(resID), true);
    }

    protected void modifyToolBar() {
        // Shows and recolors the title view but leaves its text unchanged.
        this.modifyToolBar(null);
    }

    protected void showLongToast(int resID, int y) {
        runOnUiThread(() -> {
            try {
                Toast toast = Toast.makeText(AppContextHolder.getApplication(), resID, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, y);
                toast.show();
            } catch (Throwable e) {
                // Falls back to a plain short toast if building or positioning the long one
                // throws.
                showToast(resID);
            }
        });
    }
}
