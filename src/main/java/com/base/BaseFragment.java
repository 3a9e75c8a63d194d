package com.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.loading.LoadingDialog;
import com.module.commonui.R;
import com.tg.appcommon.android.AppContextHolder;

/**
 * Base fragment that keeps its host activity and one lazily created loading dialog.
 */
public abstract class BaseFragment extends Fragment {

    protected LoadingDialog loadingDialog;
    protected Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null until onCreate runs, so showLoading and the screen-size getters must not be
        // used before then.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * getResources throws when the fragment is not attached. Application resources are returned in
     * that case and when there is no context.
     */
    public Resources getSafeResources() {
        try {
            if (getContext() == null) return AppContextHolder.getApplication().getResources();
            else return getResources();
        } catch (Throwable e) {
            return AppContextHolder.getApplication().getResources();
        }
    }

    protected void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            // The message is applied only when the dialog is created; later calls keep the first
            // message.
            loadingDialog.setMessage(msg);
        }
        loadingDialog.show();
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessageRes(R.string.loading);
        }
        loadingDialog.show();
    }


    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.cancel();
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        super.onDestroy();
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Size in pixels of the default display, taken from the host activity's window service.
        return outMetrics.widthPixels;
    }

    public int getScreenHeight() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
