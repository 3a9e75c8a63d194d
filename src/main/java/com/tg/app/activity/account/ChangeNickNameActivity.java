/*
 * Lets the user edit their nickname and saves it to the server. onCreate loads the stored nickname
 * before initView so the field starts filled. A delete button is shown whenever the field is
 * non-empty. The confirm button trims the input and then finishes without a request if nothing
 * changed, warns if the input is empty, and otherwise calls submitNickName. On success the new
 * name is saved to preferences and the screen closes, and AccountAndSafeActivity rereads it on
 * resume.
 */
package com.tg.app.activity.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.data.http.entity.ModifyNickNameBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tg.http.biz.BizApiProvider;

public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nickNameEdit;
    private String originalNickName;

    private void focusAndShowKeyboard(EditText editText) {
        /*
         * 这里一定要设置为: WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
         * 当 WINDOW 获取焦点时 ==> 设置 SOFT_INPUT_STATE_ALWAYS_VISIBLE ==〉 顾名思义就是总是显示输入法
         */
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Shows the loading view, sends {"nickname": value} on an IO thread and handles the result on
     * the main thread. onFinish hides the loading view after success or failure.
     */
    private void submitNickName(String nickname) {
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("nickname", nickname);
        BizApiProvider.getApi().modifyNickName(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ModifyNickNameBean>() {
                    @Override
                    protected void onData(ModifyNickNameBean modifyNickNameBean) {
                        Toast.makeText(ChangeNickNameActivity.this, R.string.modify_success, Toast.LENGTH_SHORT).show();
                        // Saves the trimmed name under the same key AccountAndSafeActivity reads,
                        // then finishes right away while the write is still pending.
                        PreferenceUtils.putStringAsync(getBaseContext(), "pre_user_nick_name", nickname);
                        finish();
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void showError(String message) {
                        // Both error callbacks show the same fixed Chinese text and ignore the
                        // server message and code.
                        Toast.makeText(ChangeNickNameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void showErrorCode(int code, String message) {
                        Toast.makeText(ChangeNickNameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void initView() {
        RelativeLayout myToolBar = findViewById(R.id.toolbar);
        TextView mTitleView = myToolBar.findViewById(R.id.device_name);
        ImageButton mBackBtn = myToolBar.findViewById(R.id.back_toolbar);
        nickNameEdit = findViewById(R.id.change_nick_name_edit_text);
        final ImageButton deleteButton = findViewById(R.id.delete_edit_text);
        // originalNickName has to be loaded before this line. onCreate reads it just before
        // calling initView.
        nickNameEdit.setText(originalNickName);
        // afterTextChanged only runs on later edits, so the initial visibility of the delete
        // button is set here.
        if (!TextUtils.isEmpty(nickNameEdit.getText().toString())) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }

            }
        });
        TextView toolbar_select = myToolBar.findViewById(R.id.toolbar_select);
        toolbar_select.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mTitleView.setText(R.string.set_nick_name);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickNameEdit.setText("");
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_toolbar) {
            finish();
        } else if (v.getId() == R.id.toolbar_select) {
            String editString = nickNameEdit.getText().toString().trim();

            // The trimmed input is compared with the stored name. For example, stored "Tom" and
            // input " Tom " trims to "Tom", which is equal, so the screen closes without a
            // request.
            if (TextUtils.equals(editString, originalNickName)) {
                finish();
                return;
            }

            // This check only runs when the trimmed text differs from the stored name. An
            // all-whitespace input trims to "" and gets the warning toast.
            if (TextUtils.isEmpty(editString)) {
                Toast.makeText(this, R.string.change_nick_name_is_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // The text is read and trimmed again, which gives the same value as editString.
            submitNickName(nickNameEdit.getText().toString().trim());

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_nick_name);
        hideActionBar();
        // This must run before initView, which copies it into the edit field.
        originalNickName = PreferenceUtils.getString(getBaseContext(), "pre_user_nick_name");
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus change, whether gained or lost, and each time it asks for the
        // keyboard again.
        focusAndShowKeyboard(nickNameEdit);
        String str = nickNameEdit.getText().toString().trim();
        // The caret is placed at the length of the trimmed text. If the text is empty or all
        // whitespace, the selection is left where it is.
        if (str.length() > 0) {
            nickNameEdit.setSelection(str.length());
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
