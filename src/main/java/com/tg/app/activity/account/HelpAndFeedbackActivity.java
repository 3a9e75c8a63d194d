/*
 * Builds the help screen from one server response. That response holds an FAQ array and an object
 * of problem categories, found under language-specific keys that come from string resources.
 * fetchHelpData turns the response into org.json and then fills two containers, usualLayout with
 * FAQ rows and typeLayout with category rows. If building the rows throws, the keys are switched
 * once to the other language and the request is sent again. FAQ rows open QuestionAnswerActivity,
 * category rows open QuestionTypeActivity with the parsed question list, and doSubmit opens
 * FeedBackActivity.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.FeedBackInfo;
import com.base.BaseActivity;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.activity.FeedBackActivity;
import com.tg.appcommon.android.LocaleUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tg.http.biz.BizApiProvider;

public class HelpAndFeedbackActivity extends BaseActivity {
    /**
     * usualLayout receives the FAQ rows and typeLayout receives the category rows. Both are filled
     * in fetchHelpData's callback.
     */
    LinearLayout usualLayout, typeLayout;

    private String faqKey;
    private String problemKey;
    /**
     * Set before the first retry, so the switch to the other language's keys happens at most once
     * for the activity's lifetime.
     */
    private boolean retriedOtherLanguage;

    public void doSubmit(View v) {
        Intent i = new Intent(this, FeedBackActivity.class);
        startActivity(i);
    }

    @Override
    protected void initView() {
        ((TextView)findViewById(R.id.tv_help_feedback_title)).setText(R.string.help_feedback);
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView usualTv = new TextView(this);
        usualTv.setText(R.string.faq);
        usualTv.setPadding(18, 18, 18, 18);
        usualTv.setTextColor(Color.parseColor("#838385"));

        usualLayout = findViewById(R.id.usuallayout);
        typeLayout = findViewById(R.id.typelayout);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help_feedback);
        hideActionBar();
        initView();

        // The keys are taken from localized resources before the first request. They may be
        // replaced in the retry branch.
        faqKey = getString(R.string.application_base);
        problemKey = getString(R.string.account_problem);

        loadHelpContent();
    }

    private void fetchHelpData() {
        showLoading();
        HashMap<String,String> map = new HashMap<>();
        // The request is sent with an empty parameter map.
        BizApiProvider.getApi().getPersonalQuestions(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<Object>() {
                    @Override
                    protected void onData(Object o) {
                        try {
                            // The response object is serialized with fastjson and parsed again
                            // with org.json so that opt lookups by key can be used.
                            String s = JSON.toJSONString(o);
                            final JSONObject jsonObject = new JSONObject(s);
                            // optJSONArray and optJSONObject return null when a key is missing or
                            // has another type. In that case addFaqItems or addQuestionTypes
                            // throws, and the catch below handles it.
                            final JSONArray faqArray = jsonObject.optJSONArray(faqKey);
                            final JSONObject typesObject = jsonObject.optJSONObject(problemKey);
                            // Because observeOn already delivers on the main thread, runOnUiThread
                            // runs this block at once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        addFaqItems(faqArray);
                                        addQuestionTypes(typesObject);
                                    } catch (Exception ex) {
                                        // retry once with the keys of the other language
                                        if (retriedOtherLanguage) {
                                            return;
                                        }
                                        retriedOtherLanguage = true;
                                        // Picks the keys of the language the device is not using.
                                        // A Simplified Chinese device retries with the English
                                        // keys, and any other device retries with the Chinese
                                        // ones.
                                        if (LocaleUtil.isSimplifiedChineseLanguage(HelpAndFeedbackActivity.this)) {
                                            faqKey = "FAQ";
                                            problemKey = "Problem classification";
                                        } else {
                                            faqKey = "常见问题";
                                            problemKey = "问题分类";
                                        }
                                        loadHelpContent();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A failure to parse the response itself is only logged and does not
                            // trigger the language retry.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void showError(String message) {

                    }

                    @Override
                    protected void showErrorCode(int code, String message) {

                    }
                });
    }

    /**
     * Each array element is parsed into a FeedBackInfo and shown as an inflated row titled with
     * its question. Tapping a row opens the answer screen with the FAQ label as its title. Calling
     * this with a null array throws at length().
     */
    private void addFaqItems(JSONArray faqArray) {
        for (int i = 0; i < faqArray.length(); i++) {
            final FeedBackInfo info = JSON.parseObject(faqArray.optString(i), FeedBackInfo.class);
            final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(HelpAndFeedbackActivity.this).inflate(R.layout.layout_question_item, null);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView questionTitle = layout.findViewById(R.id.tv);
            questionTitle.setText(info.getTitle());
            usualLayout.addView(layout);
            final String title = getString(R.string.faq);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(HelpAndFeedbackActivity.this, QuestionAnswerActivity.class);
                    i.putExtra(QuestionAnswerActivity.EXTRA_TITLE_KEY, title);
                    i.putExtra(QuestionAnswerActivity.EXTRA_FEED_INFO, info);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Each key of the categories object becomes one row labelled with the key. Its array is parsed
     * into FeedBackInfo items right away and sent to QuestionTypeActivity as a parcelable list.
     */
    private void addQuestionTypes(JSONObject typesObject) {
        Iterator iterator = typesObject.keys();
        while (iterator.hasNext()) {
            final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(HelpAndFeedbackActivity.this).inflate(R.layout.layout_question_item, null);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView questionTypeTv = layout.findViewById(R.id.tv);
            final String key = iterator.next().toString();
            questionTypeTv.setText(key);
            typeLayout.addView(layout);

            final JSONArray qeustionArray = typesObject.optJSONArray(key);
            final ArrayList<FeedBackInfo> infoList = new ArrayList<>();
            // If a key's value is not an array, qeustionArray is null and this loop throws. The
            // caller then handles it through the language retry.
            for (int a = 0; a < qeustionArray.length(); a++) {
                FeedBackInfo info = JSON.parseObject(qeustionArray.optString(a), FeedBackInfo.class);
                infoList.add(info);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(HelpAndFeedbackActivity.this, QuestionTypeActivity.class);
                    i.putExtra("key_type", key);
                    i.putParcelableArrayListExtra("key_feedinfolist", infoList);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Serves both the first load from onCreate and the single retry with the other language's
     * keys.
     */
    private void loadHelpContent() {
        fetchHelpData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
