/*
 * The first test runs the same message query the list uses, puts the first item into an intent for
 * MessagePlayActivity, and waits on the main looper for the AI feedback prompt. After the yes tap,
 * it asks the server directly and expects a refusal, because the feedback is already recorded. The
 * second test drives VideoDownloader through its callbacks alone and checks that repeated request
 * errors still end in onDownloadFinished. The local await polls a condition while running queued
 * main-thread work.
 */
package com.tg.message.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.login.LoginTestBase;
import com.tg.message.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.message.query.MessageQueryRepository;
import stubs.server.StandInAccount;

/**
 * A person alert from the message list opens on the message page, which shows the event and asks
 * the server whether the AI result wants feedback; the user's "yes" is taken by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePlayTest extends LoginTestBase {
    /**
     * Set in setUp; its token and its bind and alarm calls reach the server from outside the app.
     */
    private StandInAccount account;

    @Before
    public void setUp() throws Exception {
        account = signedIn("play@b.example", "secret1");
        // the message page reaches the app module that the start (TgSdkHelper.initApp) registers
    }

    /**
     * Checks once, then runs up to 300 rounds of idling the main looper and sleeping 20 ms, about
     * six seconds, before failing with the given reason.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 300 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            ok = done.getAsBoolean();
        }
        assertTrue(what, ok);
    }

    @Test
    public void personAlertShowsAndTakesFeedback() throws Exception {
        long deviceId = account.bind("CAM-PLAY", "camera");
        // The start time is 60 seconds before now, and the returned message id is used to match
        // the listed item.
        long msgId = account.alarm("CAM-PLAY", "body", System.currentTimeMillis() / 1000 - 60);

        // the list's page of messages, as MessageFragment loads it
        JSONObject query = new JSONObject();
        query.put("page", "1");
        query.put("limit", "30");
        query.put("message_type", Collections.singletonList("body"));
        List<RxResponse<MessageDataBean>> page = new ArrayList<>();
        // The subscription may deliver later, so responses are collected into a list and awaited.
        MessageQueryRepository.getMessageData(query).subscribe(page::add);
        await("no message page", () -> !page.isEmpty());
        MessageDataBean.ItemsBean item = page.get(0).content.getItems().get(0);
        // The first item of the page must be the alarm raised above.
        assertEquals(String.valueOf(msgId), item.getMsg_id());

        // what the list's tap hands to the message page (AppModuleImpl.openMessagePlay)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagePlayActivity.class);
        intent.putExtra("ext_event_message", item);
        intent.putExtra("ext_device_des_key", "");
        MessagePlayActivity screen = Robolectric.buildActivity(MessagePlayActivity.class, intent).setup().get();

        View feedback = screen.findViewById(R.id.ai_feedback_view);
        await("the AI feedback prompt did not show", () -> feedback.getVisibility() == View.VISIBLE);
        // A body alarm is shown as Person.
        assertEquals("Person", ((TextView) screen.findViewById(R.id.tv_event_type)).getText().toString());

        screen.findViewById(R.id.ai_feedback_yes).performClick();
        await("the feedback was not taken", () -> feedback.getVisibility() == View.GONE);
        String refused = null;
        try {
            // The server must refuse a second question about feedback for this request. call
            // throws IllegalStateException with the server's message when the envelope is not ok.
            StandInAccount.call(server, "/app/ai/affirm/should", "{\"token\":\"" + account.token
                    + "\",\"device_id\":\"" + deviceId + "\",\"request_id\":\"" + item.getRequestid() + "\"}");
        } catch (IllegalStateException e) {
            refused = e.getMessage();
        }
        // String.valueOf puts "null" in the failure message when the call was not refused.
        assertTrue(String.valueOf(refused), refused != null && refused.contains("feedback already given"));
    }

    @Test
    public void clipDownloadFinishesWhenEverySegmentFails() {
        MessageDataBean.ItemsBean message = new MessageDataBean.ItemsBean();
        message.setStart_time("2024-05-01 10:00:00");
        boolean[] finished = {false};
        // Only onDownloadFinished is recorded, in a one-element array that the anonymous callback
        // can write to.
        VideoDownloader downloader = new VideoDownloader("des-key", message, RuntimeEnvironment.getApplication(),
                new VideoDownloader.DownloadCallback() {
                    public void onStart() { }
                    public void onAudioData(AVFrames avFrames) { }
                    public void onDownloadFinished() { finished[0] = true; }
                    public void onEmpty() { }
                    public void onVideoData(AVFrames avFrames) { }
                    public void onCacheReady(String cachePath) { }
                    public void onSaveResult(boolean success) { }
                    public void onDownloadFailed() { }
                });
        // the storage is ready and sends the first request; each of the six requests then fails
        downloader.onOssInitSuccess();
        for (int i = 0; i < 6; i++) {
            downloader.onError("socket closed");
        }
        // Six errors in a row must still end the download through onDownloadFinished.
        assertTrue("the clip download never finished", finished[0]);
    }
}
