package com.tg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.app.R;
import com.tg.app.activity.FeedBackActivity;
import com.tg.app.activity.account.ChangeNickNameActivity;
import com.tg.app.activity.account.HelpAndFeedbackActivity;
import com.tg.app.activity.account.QuestionAnswerActivity;
import com.tg.app.activity.account.QuestionTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account screens against the server: nickname, help pages, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends LoginTestBase {

    @Test
    public void nicknameIsChangedOnTheServer() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        ChangeNickNameActivity screen = Robolectric.buildActivity(ChangeNickNameActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.change_nick_name_edit_text)).setText("Kim");
        screen.findViewById(R.id.toolbar_select).performClick();
        await(screen::isFinishing);

        assertEquals("Kim", PreferenceUtils.getString3(app, "pre_user_nick_name"));
        logIn("a@b.example", "secret123");
        assertEquals("Kim", PreferenceUtils.getString3(app, "pre_user_nick_name"));
    }

    @Test
    public void helpCategoryLeadsToItsAnswerAndFeedbackIsSent() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        ViewGroup types = help.findViewById(R.id.typelayout);
        await(() -> types.getChildCount() > 0);
        types.getChildAt(0).performClick();
        Intent typeIntent = shadowOf(help).getNextStartedActivity();
        QuestionTypeActivity type = Robolectric.buildActivity(QuestionTypeActivity.class, typeIntent).setup().get();
        ((ViewGroup) type.findViewById(R.id.typelayout)).getChildAt(0).performClick();
        QuestionAnswerActivity answer = Robolectric.buildActivity(QuestionAnswerActivity.class,
                shadowOf(type).getNextStartedActivity()).setup().get();
        assertEquals("How do I change my nickname?", ((TextView) answer.findViewById(R.id.questiontv)).getText().toString());
        assertTrue(((TextView) answer.findViewById(R.id.answertv)).getText().toString().contains("nickname"));

        help.doSubmit(null);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_question)).setText("The night view is dark");
        feedback.findViewById(R.id.feedback_submit).performClick();
        await(feedback::isFinishing);
        assertEquals("The night view is dark", server.feedbackQuestions().get(0));
    }
}
