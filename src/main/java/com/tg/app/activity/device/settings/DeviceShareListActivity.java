/*
 * Lists the accounts a device is shared with, lets the owner revoke a share, and opens the screen
 * for adding one. onCreate builds the views with initView and then reads the device ID; every
 * onResume calls setupAdapter, which binds a new adapter and reloads the list from the server. A
 * delete tap goes from the adapter listener to showDeleteDialog and, on confirm, to cancelShare,
 * which removes the entry locally only after the server call succeeds. shareUsers is the single
 * list shared by the adapter and both network callbacks.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseActivity;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.adapter.DeviceShareAdapter;
import com.tg.appcommon.android.CustomDialog;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.CancelShareBean;
import com.tg.data.http.entity.ShareUser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tg.http.biz.BizApiProvider;

public class DeviceShareListActivity extends BaseActivity {
    private RecyclerView shareListView ;
    /**
     * Mutated in place by both callbacks (clear/addAll, remove) so the adapter, which holds this
     * same list, sees each change.
     */
    private List<ShareUser> shareUsers = new ArrayList<>();
    private long deviceId;
    private LinearLayout noDataLayout;
    private DeviceShareAdapter shareAdapter;

    /**
     * The account sent is the phone number when it is non-empty, otherwise the email, which is the
     * same choice showDeleteDialog shows to the user.
     */
    private void cancelShare(ShareUser shareUser , int position) {
        if (shareUser == null) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("account", !TextUtils.isEmpty(shareUser.getPhone()) ? shareUser.getPhone() : shareUser.getEmail());
        hashMap.put("device_id", String.valueOf(deviceId));
        showLoading();
        BizApiProvider.getApi()
                .unshareDevice(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<CancelShareBean>>() {
                    @Override
                    protected void showErrorCode(int errorCode, String message) {}

                    @Override
                    protected void showError(String err) {}

                    @Override
                    protected void onData(List<CancelShareBean> data) {
                        // Removes by the index captured when the dialog was built, then switches
                        // to the empty view if this was the last share.
                        shareUsers.remove(position);
                        if(shareUsers != null && shareUsers.size() > 0){
                            shareListView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            shareAdapter.notifyDataSetChanged();
                        }else{
                            shareListView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }


    /**
     * Called on each resume, so the list is refetched and changes made in ShareActivity appear on
     * return; a new adapter is created every time.
     */
    private void setupAdapter() {
        shareAdapter = new DeviceShareAdapter(DeviceShareListActivity.this, shareUsers);
        shareListView.setAdapter(shareAdapter);
        loadShareUsers();
        // Setting the listener after starting the load is harmless because the response is
        // delivered asynchronously on the main thread.
        shareAdapter.setDeleteListener(new DeviceShareAdapter.DeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                showDeleteDialog(position);
            }
        });
    }

    private void loadShareUsers(){
        showLoading();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("device_id", String.valueOf(deviceId));
        BizApiProvider.getApi()
                .getShareUsers(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<ShareUser>>() {
                    @Override
                    protected void showErrorCode(int errorCode, String message) {
                        // Only these two codes produce a toast (device ID empty, and device not
                        // the user's); every other error code is ignored.
                        if(errorCode == 50721){
                            showToast(R.string.deviceid_empty);
                        }else if(errorCode == 50723){
                            showToast(R.string.device_notyou);
                        }
                    }

                    @Override
                    protected void showError(String err) {}

                    @Override
                    protected void onData(List<ShareUser> data) { 
                        // Cleared before refilling so reloads on each resume do not duplicate
                        // entries; null data ends in the empty view.
                        shareUsers.clear();
                        if(data != null){
                            shareUsers.addAll(data);
                        }
                        if(shareUsers != null && shareUsers.size() > 0){
                            shareListView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            shareAdapter.notifyDataSetChanged();
                        }else{
                            shareListView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }

    @Override
    protected void initView() {
        shareListView = findViewById(R.id.rv_device_share_list);
        shareListView.setLayoutManager(new LinearLayoutManager(this));
        shareListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        noDataLayout = findViewById(R.id.ll_device_share_no_data);
        findViewById(R.id.device_share_list_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceShareListActivity.this, ShareActivity.class);
                // deviceId is read at click time, so it holds the value set after initView in
                // onCreate.
                intent.putExtra("ext_device_id" , deviceId);
                startActivity(intent);
            }
        });

        TextView titleTv = findViewById(R.id.device_name);
        titleTv.setText(R.string.share_list);
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_share_list);
        hideActionBar();
        // initView runs before deviceId is set; this works only because nothing in it reads
        // deviceId until a click.
        initView();
        DeviceSettingsInfo deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        // The settings extra is required here: its deviceID keys every share request on this
        // screen.
        deviceId = deviceSettingsInfo.deviceID;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupAdapter();
    }

    public void showDeleteDialog(int position) {
        ShareUser user = shareUsers.get(position);
        // The dialog names the same phone-or-email value that cancelShare will send as the
        // account.
        String userName = !TextUtils.isEmpty(user.getPhone()) ? user.getPhone() : user.getEmail();
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.useCustomLayout()
                .setMessage(String.format(getString(R.string.delete_share_tip), userName))
                .setPositiveButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is looked up again at confirm time, using the position
                        // captured when the dialog opened.
                        cancelShare(shareUsers.get(position) , position);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();

    }


}
