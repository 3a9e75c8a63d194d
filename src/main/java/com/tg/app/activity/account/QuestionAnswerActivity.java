/*
 * Shows one help question and its answer from the FeedBackInfo passed in the intent. The toolbar
 * title is also taken from an intent extra.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appbase.custom.base.FeedBackInfo;
import com.base.BaseActivity;
import com.tg.app.R;

public class QuestionAnswerActivity extends BaseActivity {

    /**
     * HelpAndFeedbackActivity fills both keys when it opens this screen from an FAQ row.
     */
    public static final String EXTRA_TITLE_KEY = "key_title";
    public static final String EXTRA_FEED_INFO = "key_feedinfo";

    TextView questionText;
    TextView answerText;

    TextView titleText;

    @Override
    protected void initView() {
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final Intent i = getIntent();
        // The intent must carry EXTRA_FEED_INFO. Without it feedBackInfo is null and getTitle()
        // below throws.
        FeedBackInfo feedBackInfo = i.getParcelableExtra(EXTRA_FEED_INFO);
        titleText = findViewById(R.id.titletv);
        // The title comes only from the extra. HelpAndFeedbackActivity passes the localized FAQ
        // label.
        titleText.setText(i.getStringExtra(EXTRA_TITLE_KEY));

        questionText = findViewById(R.id.questiontv);
        questionText.setText(feedBackInfo.getTitle());
        answerText = findViewById(R.id.answertv);
        answerText.setText(feedBackInfo.getAnswer());

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_questionanswer);
        hideActionBar();
        initView();
    }
}
