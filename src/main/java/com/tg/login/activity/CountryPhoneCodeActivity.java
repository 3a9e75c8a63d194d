/*
 * Shows a list of countries with phone codes and returns the tapped country's code to the activity
 * that started it through `startActivityForResult`. `onCreate` builds the toolbar and list, shows
 * a blocking loading dialog and asks `LoginHelper` for the country list. The callback stores the
 * list, hides the dialog and fills the adapter. A tap sends back the selected entry's `pc` value
 * under the extra "code" with `RESULT_OK`. The back button returns `RESULT_CANCELED`. Dialog show
 * and hide calls go through a main-looper handler, so the callbacks can trigger them whatever
 * thread they run on.
 */
package com.tg.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import app.loading.LoadingDialog;
import com.module.commonui.R;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.http.entity.CountryInfo;
import com.tg.login.adapter.CountryPhoneCodeAdapter;
import com.tg.loginex.helper.LoginHelper;

import java.util.List;

public class CountryPhoneCodeActivity extends BaseActivity {

    private ListView listView;
    /**
     * Holds null until the list loads, so taps before loading do nothing; it is the same list
     * given to the adapter, so row positions index straight into it.
     */
    private List<CountryInfo> countryList;
    private LoadingDialog loadingDialog = null;
    /**
     * Tied to the main looper so that dialog work posted from network callbacks runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountryPhoneCodeAdapter adapter;
    @Override
    protected void initView() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.login.R.layout.activity_country_phone_code);
        hideActionBar();

        initView();
        // Loading starts before the request is sent, and `onError` or `onCountryListLoaded`
        // dismisses the dialog.
        showLoading();
        RelativeLayout titlebar = findViewById(com.tg.login.R.id.toolbar);
        TextView title = titlebar.findViewById(com.tg.login.R.id.device_name);
        title.setText(com.tg.login.R.string.select_a_country_phone_code);
        modifyToolBar();
        findViewById(com.tg.login.R.id.back_toolbar).setOnClickListener(this::onCancelClick);

        adapter = new CountryPhoneCodeAdapter(this);
        listView = findViewById(com.tg.login.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::selectCountry);
        LoginHelper.requestCountryCodes(new LoginHelper.CountryCodeCallback() {
            @Override
            public void onError(String errorMsg) {
                hideLoading();
                ToastUtils.showToastTextOnUi(errorMsg);
            }

            @Override
            public void onCountryListLoaded(List<CountryInfo> countryList) {
                // Stored before the adapter is filled, so `selectCountry` can resolve a tapped row
                // to its entry.
                CountryPhoneCodeActivity.this.countryList = countryList;
                hideLoading();
                // The list is filled through `listView.post`, so the adapter is changed only on
                // the UI thread.
                listView.post(()->{populateList(countryList);});
            }
            private void populateList(List countryList){
                adapter.setItems(countryList);
            }
        });
    }

    private void onCancelClick(View v){
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    private void selectCountry(AdapterView<?> parent, View v, int index, long id){
        // The bounds check skips taps that arrive before the list loads or that fall outside the
        // list. For example, with 5 entries, index 5 is ignored and index 2 returns entry 2's
        // `pc`.
        if(countryList != null && index >= 0 && index < countryList.size()) {
            Intent intent = new Intent();
            intent.putExtra("code", countryList.get(index).pc);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Called directly instead of through the handler, so the dialog is dismissed before the
        // window goes away and not by a posted task that runs after it.
        hideLoadingDialog();
        super.onDestroy();
    }

    /**
     * Callers must read the "code" extra in their own `onActivityResult` for the same `reqcode`.
     */
    public static void start(Activity activity, int reqcode){
        Intent intent = new Intent(activity, CountryPhoneCodeActivity.class);
        activity.startActivityForResult(intent, reqcode);
    }

    @Override
    protected void showLoading() {
        handler.post(this::showLoadingDialog);
    }


    @Override
    protected void hideLoading() {
        handler.post(this::hideLoadingDialog);
    }

    private void showLoadingDialog() {
        // The dialog is built once, on first use, and reused for each later show; it cannot be
        // dismissed by the user.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessageRes(R.string.please_wait);
            loadingDialog.setCancelable(false);
        }
        // A show posted just before the activity finishes would otherwise attach a dialog to a
        // dead window.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

}
