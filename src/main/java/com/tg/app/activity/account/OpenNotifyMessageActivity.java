/*
 * Screen with one button that asks for the permission named
 * "android.permission.NOTIFICATION_SERVICE" through XXPermissions. The toolbar title comes from
 * modifyToolBar, and the status bar color is applied.
 */
package com.tg.app.activity.account;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tg.app.R;

import java.util.List;

public class OpenNotifyMessageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        // The button with id "login" is the one that starts the permission request.
        findViewById(R.id.login).setOnClickListener(this);
        modifyToolBar(R.string.new_notification);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {

            // The library checks the named permission and reports the result through the granted
            // or denied callback. Each callback receives the permission list and a boolean.
            XXPermissions.with(this)
                    .permission("android.permission.NOTIFICATION_SERVICE")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean result) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean result) {

                        }
                    });


        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_open_notifymessage);
        // Here initView runs before hideActionBar, while the other screens in this package call
        // hideActionBar first.
        initView();
        hideActionBar();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
