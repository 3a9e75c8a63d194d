/*
 * Robolectric tests of a camera event opened from the message list, with the native graphics mode
 * and TextureView shadows needed to render decoded video. openEvent creates a camera, optionally
 * buys cloud storage, uploads the event's encrypted five-second recording files and its picture,
 * raises a motion alarm and taps the single list entry to open MessagePlayActivity. The tests then
 * check the played picture, the saved MP4 or JPEG in the folder from dcim(), the cover's rotation,
 * a CloudMediaSource whose storage id changes, and that releasing the player ends the recorder's
 * decode thread. Waiting on playback, downloads and lists is done by polling with await.
 */
package com.tg.message.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.tg.app.activity.device.CameraViewActivityTest.box;
import static com.tg.app.activity.device.CameraViewActivityTest.find;
import static com.tg.app.activity.device.CameraViewActivityTest.showsDevicePicture;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.module.media.play.decoration.CloudDecodeRecorder;
import com.brirolin.module.media.source.impl.CloudMediaSource;
import com.tg.app.TextureContent;
import com.tg.app.activity.device.HomeTestBase;
import com.tg.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.device.StandInDevice;
import stubs.server.BoughtService;

/**
 * A camera's event opened from the message list: with cloud storage bought, its page plays the
 * event's cloud recording and saves the clip as an MP4; without, it shows and saves the picture.
 * Shares CameraViewActivityTest's configuration: the native libraries bind to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TextureContent.SurfaceShadow.class, TextureContent.TextureViewShadow.class})
public class MessageCloudClipTest extends HomeTestBase {

    /**
     * The camera's motion event of two minutes ago, its picture and its recording around it
     * uploaded to cloud storage as the camera does; the list's tap on it opens its message page.
     */
    private MessagePlayActivity openEvent(boolean storageBought) throws Exception {
        // The camera is created with its P2P id, uuid and password, and a time an hour in the
        // past.
        StandInDevice camera = new StandInDevice("TGPP-000033-CLIP", "CAM-CLIP", "clip-pass", false, System.currentTimeMillis() - 3600_000L);
        if (storageBought) BoughtService.buy(server, "CAM-CLIP", "storage", 7, null);
        openHome("CAM-CLIP");
        // The event time is two minutes ago, in seconds, rounded down to a multiple of 5 to match
        // the five-second files; for example now = 1003 gives 883, then 880.
        long at = (System.currentTimeMillis() / 1000 - 120) / 5 * 5;
        SimpleDateFormat path = new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss");
        // Uploads six files, at 5-second steps from 5 s before the event to 20 s after it, each
        // named by its time and encrypted with the server's key for this camera.
        for (long file = at * 1000 - 5000; file <= at * 1000 + 20_000; file += 5000) {
            call("/stand-in/device/cloud-upload", "{\"uuid\":\"CAM-CLIP\",\"ossid\":\"ev1\",\"path\":\"" + path.format(file) + ".data\",\"data\":\""
                    + Base64.getEncoder().encodeToString(camera.cloudFile(file, server.desKey("CAM-CLIP"))) + "\"}");
        }
        // The unencrypted file at the event time supplies the picture: an int read at byte 4 gives
        // its length, and the picture starts at byte 16.
        byte[] frames = camera.cloudFile(at * 1000);
        byte[] picture = Arrays.copyOfRange(frames, 16, 16 + ByteBuffer.wrap(frames).getInt(4));
        call("/stand-in/device/cloud-upload", "{\"uuid\":\"CAM-CLIP\",\"ossid\":\"ev1\",\"path\":\"pic_1-0.jpg\",\"data\":\""
                + Base64.getEncoder().encodeToString(picture) + "\"}");
        // The alarm points at the event's storage id ev1 and at the uploaded picture's URL on the
        // server.
        call("/stand-in/device/alarm", "{\"uuid\":\"CAM-CLIP\",\"tag\":\"motion\",\"start_ts\":" + at + ",\"ossid\":\"ev1\",\"image_path\":\""
                + server.url() + "/cloud-media/CAM-CLIP/ev1/pic_1-0.jpg\"}");

        home.findViewById(R.id.btn_brirolin_device_list_message).performClick();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The message list's RecyclerView sits inside the pull-to-load view and is found by type.
        RecyclerView list = find(messages.findViewById(R.id.pull_load_more_recyclerview), RecyclerView.class);
        await(() -> list.getAdapter().getItemCount() == 1);
        // Without a measure and layout the list has no child views, so getChildAt(0) would have
        // nothing to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(messages).getNextStartedActivity();
        assertNotNull("the tap opened nothing", intent);
        assertEquals(MessagePlayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MessagePlayActivity.class, intent).setup().get();
    }

    @Test
    public void storageBoughtEventPlaysItsRecordingAndSavesTheClip() throws Exception {
        // The folder is taken before the page opens; files are counted in it after saving.
        File dcim = dcim();
        MessagePlayActivity page = openEvent(true);
        View root = page.getWindow().getDecorView();
        TextView saveLine = page.findViewById(R.id.download_type_tv);
        // the recording plays in the page's player, then the page offers the clip
        await(() -> TextureContent.give(root) && showsDevicePicture(find(root, TextureView.class).getBitmap()));
        assertTrue(showsDevicePicture(find(root, TextureView.class).getBitmap()));
        // The save line changes to Save video only after the recording is ready for saving.
        await(() -> "Save video".contentEquals(saveLine.getText()));
        assertEquals("Save video", saveLine.getText().toString());

        page.findViewById(R.id.line_download).performClick();
        assertTrue(ShadowToast.showedToast("Video saved"));
        // Exactly one MP4 must have been written.
        File[] saved = dcim.listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, saved.length);
        byte[] mp4 = Files.readAllBytes(saved[0].toPath());
        ByteBuffer b = ByteBuffer.wrap(mp4);
        assertEquals("ftyp", new String(mp4, 4, 4, StandardCharsets.ISO_8859_1));
        // box returns the offset of the named box at or after the given offset; moov comes after
        // the leading ftyp.
        int moov = box(mp4, "moov", 0);
        assertTrue(moov > 0);
        // the video track's samples are the camera's frames: 20 a file, from the event's files
        int stsz = box(mp4, "stsz", moov);
        int stco = box(mp4, "stco", moov);
        // In stsz, after size, type, version and flags and the fixed sample size, the sample count
        // is at offset 16 and the first sample's size at offset 20 (when the fixed size is zero).
        assertTrue(b.getInt(stsz + 16) + " frames", b.getInt(stsz + 16) >= 20);
        // In stco the first chunk offset is at 16, after the entry count; decoding bytes from
        // there with the first sample's size yields the first frame as an image.
        Bitmap first = BitmapFactory.decodeByteArray(mp4, b.getInt(stco + 16), b.getInt(stsz + 20));
        assertEquals(640, first.getWidth());
        assertEquals(360, first.getHeight());
        assertTrue(showsDevicePicture(first));
    }

    @Test
    public void eventWithoutStorageShowsAndSavesThePictureOnly() throws Exception {
        File dcim = dcim();
        MessagePlayActivity page = openEvent(false);
        ImageView cover = page.findViewById(R.id.cover);
        // The cover gets a drawable once the page has loaded the event picture.
        await(() -> cover.getDrawable() != null);
        assertEquals("Save picture", ((TextView) page.findViewById(R.id.download_type_tv)).getText().toString());

        // until the cover's picture has loaded the page says it is still downloading; the user taps again
        await(() -> {
            page.findViewById(R.id.line_download).performClick();
            return ShadowToast.showedToast("Picture saved");
        });
        assertTrue(ShadowToast.showedToast("Picture saved"));
        // Without storage only the picture is saved, never a video.
        assertEquals(1, dcim.listFiles((dir, name) -> name.endsWith(".jpg")).length);
        assertEquals(0, dcim.listFiles((dir, name) -> name.endsWith(".mp4")).length);
    }

    @Test
    public void eventOfACameraMountedTurnedShowsItsPictureTurned() throws Exception {
        // the camera reports that it is mounted turned by 90 degrees
        call("/stand-in/device/p2p", "{\"uuid\":\"CAM-CLIP\",\"p2p_id\":\"TGPP-000033-CLIP\",\"password\":\"clip-pass\","
                + "\"abilities\":\"{\\\"RotateVideo\\\":\\\"CW90\\\"}\"}");
        MessagePlayActivity page = openEvent(false);
        ImageView cover = page.findViewById(R.id.cover);
        // the layout's placeholder shows until the event's picture is set in its place
        await(() -> cover.getDrawable() instanceof BitmapDrawable);
        // The cover view is turned by 90 degrees to match the camera's reported mounting.
        assertEquals(90f, cover.getRotation(), 0f);
    }

    @Test
    public void sourceWhoseStorageIdIsChangedDownloadsFromTheNewStorage() throws Exception {
        // No storage is bought here; the test drives CloudMediaSource itself rather than through
        // the page.
        new StandInDevice("TGPP-000033-CLIP", "CAM-CLIP", "clip-pass", false, System.currentTimeMillis() - 3600_000L);
        openHome("CAM-CLIP");
        // The time is in milliseconds, rounded to a five-second boundary so it names the uploaded
        // file.
        long time = (System.currentTimeMillis() / 1000 - 120) / 5 * 5 * 1000;
        // The uploaded content is plain text; the test only checks whether the file is found, not
        // what is in it.
        call("/stand-in/device/cloud-upload", "{\"uuid\":\"CAM-CLIP\",\"ossid\":\"ev1\",\"path\":\"" + new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss").format(time)
                + ".data\",\"data\":\"" + Base64.getEncoder().encodeToString("five seconds".getBytes(StandardCharsets.UTF_8)) + "\"}");
        // The detail call takes the token in the body and returns the numeric device id that
        // CloudMediaSource needs.
        long deviceId = call("/app/device/detail", "{\"token\":\"" + HttpConfigurations.getInstance().getUserToken() + "\",\"uuid\":\"CAM-CLIP\"}")
                .getJSONObject("data").getLong("id");
        // the source is made with another storage id, then given the one the recording is in
        CloudMediaSource source = new CloudMediaSource(app, server.desKey("CAM-CLIP"), deviceId, "ev0");
        // The list is copy-on-write so that statuses added by the listener from another thread can
        // be read here.
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        source.setErrorListener(statuses::add);
        source.setOssId("ev1");
        source.submit(time);
        await(() -> !statuses.isEmpty());
        // The source is destroyed before asserting, so that its work stops even if the assertion
        // fails.
        source.destroy();
        // 2002: the file came; 2004 would be the old storage's "no such file"
        assertEquals(Collections.singletonList(2002), statuses);
    }

    @Test
    public void releasedPlayerEndsItsRecordersDecodeThread() throws Exception {
        MessagePlayActivity page = openEvent(true);
        TextView saveLine = page.findViewById(R.id.download_type_tv);
        await(() -> "Save video".contentEquals(saveLine.getText()));
        assertEquals("Save video", saveLine.getText().toString());
        MessagePlayerView player = page.findViewById(R.id.top_view);
        // Reads the private mediaDecoration and thread fields by reflection; renaming either field
        // breaks this test.
        Field recorder = MessagePlayerView.class.getDeclaredField("mediaDecoration");
        recorder.setAccessible(true);
        Field thread = CloudDecodeRecorder.class.getDeclaredField("thread");
        thread.setAccessible(true);
        Thread decoding = (Thread) thread.get(recorder.get(player));
        // While the clip is offered, the recorder's decode thread is running.
        assertTrue(decoding.isAlive());

        // what the page's onDestroy does
        player.release();
        // Waits up to 5 seconds for the thread to end after the release.
        decoding.join(5000);
        assertFalse("the recorder's decode thread outlived the player", decoding.isAlive());
    }
}
