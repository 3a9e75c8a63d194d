/*
 * Lists the users of a lock-bell device fetched from the backend and lets the user rename one
 * through a dialog. onCreate reads the device extras and calls loadUsers, whose response fills
 * userList for the adapter and switches between the list and an empty-state layout; a failed load
 * closes the activity. Tapping a row opens LockBellUpdateUserDialogFragment, whose confirm button
 * calls updateUserNickname, and only a successful response rewrites that user's name in userList.
 * On exit the device settings info is handed back to the caller as an OK result.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.activity.device.LockBellViewActivity;
import com.tg.app.adapter.LockBellUserAdapter;
import com.tg.app.fragment.LockBellUpdateUserDialogFragment;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.LockBellUserBean;

import tg.http.biz.BizApiProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LockBellUserMgrActivity extends DeviceSettingsBaseActivity {

    /**
     * Backs userAdapter by reference, so it is cleared and refilled in place and followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<LockBellUserBean> userList = new ArrayList<>();
    private DeviceSettingsInfo deviceSettingsInfo;
    private DeviceItem deviceItem;
    private LockBellUserAdapter userAdapter;
    /**
     * Set only once the dialog's view is wired in setupUpdateDialog; onUpdateConfirmed returns
     * early while it is still null.
     */
    private EditText nickNameEdit;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockbell_user_mgr);

        // initView runs first so userAdapter exists before loadUsers can deliver data.
        initView();

        Intent intent = getIntent();
        deviceSettingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        deviceItem = intent.getParcelableExtra("ext_device_info");

        // Needs the settings extra to be present, since its uuid is read directly here.
        loadUsers(deviceSettingsInfo.uuid);

        initBackButton();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void initView() {
        userAdapter = new LockBellUserAdapter(userList, this);
        ListView listView = findViewById(R.id.user_list);
        listView.setAdapter(userAdapter);
        listView.setOnItemClickListener(this::onUserItemClick);
    }

    private void onUserItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Ignores taps whose position is outside the current list, as can happen right after a
        // reload.
        if (userList.size() > 0 && position >= 0 && position < userList.size()) {
            LockBellUserBean userBean = userList.get(position);
            TgLogger.debugLegacy("userId:" + userBean.getUserId() + ", userName:" + userBean.getUsername());
            this.showUpdateUserDialog(this, userBean);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void showUpdateUserDialog(@NonNull Activity activity, LockBellUserBean userBean) {
        LockBellUpdateUserDialogFragment fragment = LockBellUpdateUserDialogFragment
                .newInstance();
        // The confirm listener receives the dialog's root view, and the buttons and name field are
        // wired from that view rather than at creation.
        fragment.setOnConfirmListener(view -> this.setupUpdateDialog(userBean, fragment, view));
        fragment.show(activity.getFragmentManager(), LockBellViewActivity.class
                .getSimpleName());

        // The keyboard is opened after a 200 ms delay so the dialog has a chance to show first.
        ThreadUtils.runOnUiThreadDelayed(this::showKeyboard, 200);

    }

    private void setupUpdateDialog(LockBellUserBean userBean, LockBellUpdateUserDialogFragment fragment, View root) {
        root.findViewById(R.id.btn_pos).setOnClickListener(v -> this.onUpdateConfirmed(userBean, fragment, v));
        root.findViewById(R.id.btn_neg).setOnClickListener(v -> this.onUpdateCancelled(fragment, v));
        nickNameEdit = root.findViewById(R.id.edt_scan_qrcode_uuid);
        this.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        nickNameEdit.requestFocus();

        String name = userBean.getUsername();
        if (!StringUtils.isEmpty(name)) {
            nickNameEdit.setText(name);
            // Prefills the current name with the cursor at its end; an empty name leaves the field
            // blank.
            nickNameEdit.setSelection(nickNameEdit.length());
        }
    }

    private void onUpdateCancelled(LockBellUpdateUserDialogFragment fragment, View view) {
        hideKeyboard(view);
        fragment.dismiss();
    }

    private void onUpdateConfirmed(LockBellUserBean userBean, LockBellUpdateUserDialogFragment fragment, View view) {
        if (null == nickNameEdit) {
            return;
        }
        String nickName = nickNameEdit.getText().toString();

        // An empty name only shows a toast, and the dialog stays open for correction.
        if (StringUtils.isEmpty(nickName)) {
            ToastUtils.showToastResOnUi(R.string.change_nick_name_is_empty);
            return;
        }
        // The dialog closes right after the request is sent, without waiting for the reply; a
        // failure is reported by toast only.
        this.updateUserNickname(deviceSettingsInfo.uuid, userBean.getUserId(), nickName);
        hideKeyboard(view);
        fragment.dismiss();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 修改用户昵称
     *
     * @param uuid      设备唯一码
     * @param userId    用户Id
     * @param nickName  用户昵称
     */
    public void updateUserNickname(String uuid, int userId, String nickName) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uuid", uuid);
        hashMap.put("user_id", String.valueOf(userId));
        hashMap.put("username", nickName);
        BizApiProvider.getApi().updateLockBellUser(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    protected void onData(EmptyBean content) {
                        // The local name changes only after the server accepts the update, so the
                        // list never shows an unsaved name.
                        updateUserName(userId, nickName);
                    }

                    @Override
                    protected void showError(String msg) {
                        TgLogger.debugLegacy("error = " + msg);
                        ToastUtils.showToastTextOnUi(msg);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        TgLogger.debugLegacy("errorInfo = " + errorInfo);
                        ToastUtils.showToastTextOnUi(errorInfo);
                    }
                });
    }

    /**
     * Renames only the first entry with a matching id and refreshes the list; if no id matches,
     * nothing changes.
     */
    private void updateUserName(int userId, String nickName) {
        int size = userList.size();
        for (int i = 0; i < size; i++) {
            if (userId == userList.get(i).getUserId()) {
                userList.get(i).setUsername(nickName);
                userAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected boolean canExit() {
        // The result is set before the base class decides whether to close, so the caller gets the
        // device settings info back.
        Intent intent = new Intent();
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        setResult(Activity.RESULT_OK, intent);
        return super.canExit();
    }

    /**
     * 加载设备用户列表
     *
     * @param uuid 设备唯一码
     */
    public void loadUsers(String uuid) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uuid", uuid);
        BizApiProvider.getApi().getLockBellUsers(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<LockBellUserBean>>() {
                    @Override
                    protected void onData(List<LockBellUserBean> content) {
                        TgLogger.debugLegacy("content = " + content.size());
                        // The list is cleared before filling, so an empty response shows the
                        // no-user layout instead of stale rows.
                        userList.clear();
                        if (content.size() > 0) {
                            userList.addAll(content);
                        }

                        findViewById(R.id.no_user_linearlayout).setVisibility(userList.size() == 0 ? View.VISIBLE : View.GONE);
                        findViewById(R.id.user_list).setVisibility(userList.size() == 0 ? View.GONE : View.VISIBLE);

                        userAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void showError(String msg) {
                        TgLogger.debugLegacy("error = " + msg);
                        ToastUtils.showToastTextOnUi(msg);
                        // Any load error closes the screen after the toast, since there is no list
                        // to manage.
                        LockBellUserMgrActivity.this.finish();
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        TgLogger.debugLegacy("errorInfo = " + errorInfo);
                        ToastUtils.showToastTextOnUi(errorInfo);
                        LockBellUserMgrActivity.this.finish();
                    }
                });
    }
}
