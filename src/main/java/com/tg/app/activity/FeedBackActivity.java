/*
 * Builds a one-field feedback form in code and submits its text. A tap on the button sends the
 * trimmed text through BizApiProvider on an I/O thread and handles the answer on the main thread:
 * the data callback closes the screen, either error callback shows the message as a toast and
 * keeps the text, and the loading indicator shown before the request is hidden in onFinish.
 */
package com.tg.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.BaseActivity;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.data.http.entity.FeedbackBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import tg.http.biz.BizApiProvider;

/**
 * Sends the user's question to the server (/personal/feedback); the screen closes once it is
 * taken, and stays open with the text on a failure.
 */
public class FeedBackActivity extends BaseActivity {

    private EditText questionEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        questionEdit = new EditText(this);
        questionEdit.setId(R.id.feedback_question);
        // Four lines tall at least, so there is room for a longer question.
        questionEdit.setMinLines(4);
        Button submit = new Button(this);
        submit.setId(R.id.feedback_submit);
        submit.setText(R.string.help_feedback);
        submit.setOnClickListener(this::submit);
        root.addView(questionEdit);
        root.addView(submit);
        setContentView(root);
        hideActionBar();
        initView();
    }

    @Override
    protected void initView() {
    }

    private void submit(View v) {
        String question = questionEdit.getText().toString().trim();
        // Text that is empty after trimming, such as "   ", sends nothing and shows no message.
        if (TextUtils.isEmpty(question)) {
            return;
        }
        showLoading();
        BizApiProvider.getApi().submitFeedback(question)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<FeedbackBean>() {
                    @Override
                    protected void onData(FeedbackBean bean) {
                        // Only a successful answer closes the screen; on an error the typed text
                        // stays for another try.
                        finish();
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void showError(String message) {
                        // Both error paths show the server's message the same way.
                        Toast.makeText(FeedBackActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void showErrorCode(int code, String message) {
                        Toast.makeText(FeedBackActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
