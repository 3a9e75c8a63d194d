/*
 * Edits a device's display name, prefilled from the ext_device_name extra. The name is saved
 * either to the local ObjectBox store or through the remote name service, depending on whether LAN
 * search is enabled in the camera hub at submit time. Both paths report success the same way: a
 * toast, plus a RESULT_OK result that carries the new name under ext_device_name for the caller to
 * read. The local path keeps the screen open after saving, while the remote path finishes it on
 * success.
 */
package com.tg.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivity;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.info.DeviceInfoFactory;
import com.tg.app.R;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceItem_;
import com.tg.data.http.entity.ChangeDeviceNameBean;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ChangeDeviceNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEditText;
    /**
     * Comes from the ext_device_id extra. It is used as the local entity id and, as a string, as
     * the remote device id. It stays 0 when the extra is absent, because the field itself is
     * passed as the default.
     */
    private long deviceId;

    @Override
    protected void initView() {
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.device_name);
        ImageButton backButton = toolbar.findViewById(R.id.back_toolbar);
        Intent intent = getIntent();
        String name = intent.getStringExtra("ext_device_name");
        deviceId = intent.getLongExtra("ext_device_id", deviceId);
        TextView rightTitle = toolbar.findViewById(R.id.toolbar_select);
        ImageButton clearText = findViewById(R.id.delete_edit_text);
        rightTitle.setOnClickListener(this);
        backButton.setOnClickListener(this);

        title.setText(R.string.change_device_name);

        nameEditText = findViewById(R.id.change_nick_name_edit_text);
        // The clear button is shown here only for a non-empty starting name. For an empty name it
        // keeps the layout's visibility until the text changes.
        if (!TextUtils.isEmpty(name)) {
            nameEditText.setText(name);
            clearText.setVisibility(View.VISIBLE);
        }

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the field has text; clearName's empty text
                // also passes through here and hides it.
                if (!TextUtils.isEmpty(s)) {
                    clearText.setVisibility(View.VISIBLE);
                } else {
                    clearText.setVisibility(View.GONE);
                }
            }
        });

        clearText.setOnClickListener(v -> clearName(v));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The right-hand toolbar text acts as the save button.
        if (id == R.id.toolbar_select) {
            submitName();
        } else if (id == R.id.back_toolbar) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_nick_name);
        //去掉ActionBar
        hideActionBar();
        initView();
    }

    private void clearName(View v) {
        nameEditText.setText("");
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void submitName() {
        // The name is trimmed first, so a name of only spaces is rejected as empty.
        final String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.device_name_is_empty);
            return;
        }

        // Checked on every submit rather than cached, so the store used follows the hub's current
        // mode.
        if (CameraHub.getInstance().isLanSearchEnabled()) {
            Box<DeviceItem> deviceItemBox = ObjectBoxUtil.getDeviceItemBox();
            if (deviceItemBox != null) {
                // Finds the device by id and closes the query right after reading the single
                // result.
                Query<DeviceItem> query = deviceItemBox.query().equal(DeviceItem_.id, deviceId).build();
                DeviceItem deviceItem = query.findFirst();
                query.close();
                // If the box or the entity is missing, nothing is saved and no message is shown.
                if (deviceItem != null) {
                    deviceItem.name = name;
                    deviceItemBox.put(deviceItem);
                    // Unlike the remote branch, this branch does not finish the activity, so the
                    // user stays on the screen with the result already set.
                    notifyNameChanged(name);
                }
            }
        } else {
            DeviceInfoFactory.getDeviceNameService().modifyName(String.valueOf(deviceId), name).subscribe(new Observer<RxResponse<ChangeDeviceNameBean>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(RxResponse<ChangeDeviceNameBean> response) {
                    // A null response, or one whose isSuccess is false, gets the same failure
                    // toast as an error, and the screen stays open.
                    if (response != null && response.isSuccess) {
                        notifyNameChanged(name);
                        finish();
                    } else
                        Toast.makeText(ChangeDeviceNameActivity.this, R.string.device_name_changed_failure, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(ChangeDeviceNameActivity.this, R.string.device_name_changed_failure, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Only sets the result and leaves finishing to the caller. A second call replaces the earlier
     * result intent.
     */
    private void notifyNameChanged(String name) {
        Toast.makeText(this, R.string.device_name_changed_success, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("ext_device_name", name);
        setResult(RESULT_OK, intent);
    }
}
