/*
 * Shows one feedback question category. The category name and the list of FeedBackInfo items both
 * arrive in the launching intent. Each item becomes a tappable row that opens
 * QuestionAnswerActivity with that item, and a separate submit action opens FeedBackActivity.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appbase.custom.base.FeedBackInfo;
import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.activity.FeedBackActivity;

import java.util.List;

public class QuestionTypeActivity extends BaseActivity {
    TextView typeTextView;
    LinearLayout typeLayout;
    /**
     * Intent extra keys the launcher must use. The list extra is read as a parcelable array list
     * of FeedBackInfo and must be present, because initView iterates it directly.
     */
    public static final String feedInfoListKey = "key_feedinfolist";
    public static final String typeKey = "key_type";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, since Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_questiontype);
        hideActionBar();
        initView();
    }

    /**
     * Opens FeedBackActivity with no extras; the View argument is not read.
     */
    public void doSubmit(View view) {
        Intent intent = new Intent(QuestionTypeActivity.this, FeedBackActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initView() {
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        typeTextView = findViewById(R.id.typetv);
        typeLayout = findViewById(R.id.typelayout);
        Intent intent = getIntent();
        final String type = intent.getStringExtra(typeKey);
        typeTextView.setText(type);
        List<FeedBackInfo> info = intent.getParcelableArrayListExtra(feedInfoListKey);
        for (final FeedBackInfo feedInfo : info) {
            // The row is inflated with a null parent, so its root layout params from XML are not
            // applied; the next line sets full width and wrap-content height for the vertical
            // container instead.
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(QuestionTypeActivity.this).inflate(R.layout.layout_question_item, null);
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView textView = relativeLayout.findViewById(R.id.tv);
            textView.setText(feedInfo.getTitle());
            typeLayout.addView(relativeLayout);
            // feedInfo is final for each loop pass, so every row's listener captures its own item.
            // It sends that item under "key_feedinfo", with the FAQ string as "key_title".
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent answerIntent = new Intent(QuestionTypeActivity.this, QuestionAnswerActivity.class);
                    answerIntent.putExtra("key_title", getString(R.string.faq));
                    answerIntent.putExtra("key_feedinfo", feedInfo);
                    startActivity(answerIntent);
                }
            });
        }
    }
}
