package com.tg.app.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.TextureContent;
import com.zaldefen.view.TimeRuleView;
import com.tg.app.activity.device.ui.cameraview.SdCardPlayBackFragment;
import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.app.helper.DeviceHelper;
import com.tg.login.LoginTestBase;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.bean.DeviceItem;
import com.tg.data.media.VideoDecoder;
import com.tg.app.view.CameraPlayerPiPVerticalView;
import com.tg.app.widget.PrePositionControlView;
import com.tg.app.widget.PtzControlView;
import com.tg.app.widget.SplitScreenPlayer;
import com.tg.app.widget.ZoomView;
import com.widget.CircleConsoleView;
import com.zaldefen.view.RecordAudioView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.device.DeviceHost;
import stubs.device.StandInDevice;

/**
 * The live view as a tap on a camera in the device list opens it (DeviceHelper.openDeviceView):
 * the camera connects to the stand-in device, live MJPEG frames reach the player view's decoder;
 * the timeline button switches to SD-card playback, which lists the device's records and plays
 * the card from a time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TextureContent.SurfaceShadow.class, TextureContent.TextureViewShadow.class})
public class CameraViewActivityTest extends LoginTestBase {
    private DeviceHost host;
    private StandInDevice device;
    private ActivityController<CameraViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start(0);
        device = host.add(new StandInDevice("TGPP-000456-VIEW", "uuid-view-1", "view-pass", false,
                System.currentTimeMillis() - 2 * 3600_000L));
        System.setProperty("standin.device", host.address());
        signedIn("porch@b.example", "secret123").bindCamera(device, "wifi_camera"); // the playback ruler plays the card of a Wi-Fi camera
        AppContext.setApplication(app);
        AppContextHolder.setApplication(app);
        CameraHub.getInstance().init(app);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CameraHub.getInstance().removeCameraByUuid("uuid-view-1");
        host.close();
    }

    /** The camera as the device list holds it, from the list's own query. */
    private static DeviceItem porchCamera() {
        return DeviceQuery.INSTANCE.queryDeviceByUuid("uuid-view-1").blockingFirst().content;
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // The clock moves on with real time, so that the decoder's paced frames come due.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CameraViewActivity openFromDeviceList() {
        DeviceHelper.openDeviceView(app, porchCamera(), 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the live view was not opened", intent);
        assertEquals(CameraViewActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CameraViewActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void liveViewDecodesTheDevicesPicture() throws Exception {
        // The player's picture is the device's: its colour field (red 20, blue 120), not the
        // placeholder, decoded at the size the device sends (640 x 360, or 320 x 180 once the
        // live page's quality reached it); the screen with it is kept for the record.
        CameraViewActivity activity = openLive();
        VideoDecoder decoder = activity.getPlayerView().getMediaSync();
        assertTrue(decoder.getVideoWidth() == 640 || decoder.getVideoWidth() == 320);
        assertEquals(decoder.getVideoWidth() * 9 / 16, decoder.getVideoHeight());
        assertTrue(activity.getCamera().isRunningLiveVideo());
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        TextureContent.drawInto(root, screen);
        try (FileOutputStream out = new FileOutputStream(new File("target/live-view.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void timelineOpensSdCardPlaybackOfTheDay() throws Exception {
        CameraViewActivity activity = openLive(); // its texture view has its surface from the live view on, as a window gives it
        View timeline = activity.findViewById(com.tg.app.R.id.ll_camera_player_timeline);
        assertTrue(timeline.isShown());
        timeline.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SdCardPlayBackFragment playback = (SdCardPlayBackFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.tg.app.R.id.camera_view_container);
        assertNotNull(playback);
        // the card's size from the camera (816 -> 817) makes the page load the day's records; it
        // puts them on its ruler on the main thread, and a drop before that (a drop clears the main
        // thread's queue) loses them: the page then ends playback at its first second
        TimeRuleView ruler = find(activity.getWindow().getDecorView(), TimeRuleView.class);
        await(() -> !shownParts(ruler).isEmpty());
        // The stand-in camera has recorded continuously for the last two hours.
        long millis = System.currentTimeMillis();
        int now = (int) ((millis + java.util.TimeZone.getDefault().getOffset(millis)) / 1000 % 86400);
        int from = Math.max(0, now - 1800);
        assertTrue(playback.getPlayer().hasRecordAt(from));

        // Dropping the ruler there plays the card from that time (794 -> 795): the device's
        // position markers (seconds) move the ruler on, and its pictures reach the player.
        ruler.setCurTimeFrom(TimeRuleView.TIME_SET_FROM_MANUAL);
        ruler.setCurrentTime(from, true);
        // a record list asked for earlier may still answer and park the stopped ruler at the
        // day's first part; a user then drops it again
        await(() -> {
            if (ruler.getCurrentTime() < from) {
                ruler.setCurTimeFrom(TimeRuleView.TIME_SET_FROM_MANUAL);
                ruler.setCurrentTime(from, true);
            }
            return TextureContent.give(activity.getPlayerView()) && ruler.getCurrentTime() > from;
        });
        assertTrue(ruler.getCurrentTime() + " from " + from, ruler.getCurrentTime() > from && ruler.getCurrentTime() < from + 60);
        // the card's frames are drawn one after another
        assertTrue(framesAdvance(activity.getWindow().getDecorView(), activity.getPlayerView().findViewById(com.tg.app.R.id.camera_player_view)));
    }

    /** The record parts the ruler shows (none until the page hands them over). */
    private static List<?> shownParts(TimeRuleView ruler) {
        try {
            Field parts = TimeRuleView.class.getDeclaredField("timeParts");
            parts.setAccessible(true);
            List<?> shown = (List<?>) parts.get(ruler);
            return shown == null ? Collections.emptyList() : shown;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private CameraViewActivity openLive() throws InterruptedException {
        CameraViewActivity activity = openFromDeviceList();
        await(() -> TextureContent.give(activity.getPlayerView()) && showsDevicePicture(activity));
        assertTrue(showsDevicePicture(activity));
        return activity;
    }

    @Test
    public void holdingTheTalkButtonPlaysTheMicrophoneOnTheCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CameraViewActivity activity = openLive();
        RecordAudioView talk = find(activity.getWindow().getDecorView(), RecordAudioView.class);
        talk.performLongClick();
        await(() -> device.talkSamplesPlayed() >= 8000);
        assertTrue(device.talkSamplesPlayed() >= 8000);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void panTiltPadTurnsTheCameraEachWayAndStopsOnRelease() throws Exception {
        device.settings.features.put("SupportPTZ", "Yes");
        CameraViewActivity activity = openLive();
        View root = activity.getWindow().getDecorView();
        await(() -> find(root, PtzControlView.class) != null && find(root, PtzControlView.class).isShown());
        CircleConsoleView pad = find(root, CircleConsoleView.class);
        assertTrue("the pad has no height", pad.getHeight() > 0);
        float w = pad.getWidth();
        float h = pad.getHeight();
        // up, down, left, right: where the finger goes on the pad, the way the head turns
        float[][] arrows = {{w / 2, h / 10, 0, 1}, {w / 2, h * 9 / 10, 0, -1}, {w / 10, h / 2, -1, 0}, {w * 9 / 10, h / 2, 1, 0}};
        for (float[] arrow : arrows) {
            int pan = device.pan();
            int tilt = device.tilt();
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, arrow[0], arrow[1], 0));
            drawFrame(root);
            await(() -> Math.abs(device.pan() - pan) + Math.abs(device.tilt() - tilt) >= 3);
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, arrow[0], arrow[1], 0));
            drawFrame(root);
            long stopped = System.currentTimeMillis() + 300;
            await(() -> System.currentTimeMillis() > stopped);
            int panAfter = device.pan();
            int tiltAfter = device.tilt();
            assertEquals(Math.signum(arrow[2]), Math.signum(panAfter - pan), 0);
            assertEquals(Math.signum(arrow[3]), Math.signum(tiltAfter - tilt), 0);
            long later = System.currentTimeMillis() + 300;
            await(() -> System.currentTimeMillis() > later);
            drawFrame(root);
            assertEquals("the camera kept turning after the pad was let go", panAfter, device.pan());
            assertEquals("the camera kept turning after the pad was let go", tiltAfter, device.tilt());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void panTiltPadStopsTheCameraWhenThePagerTakesTheFingerOver() throws Exception {
        device.settings.features.put("SupportPTZ", "Yes");
        CameraViewActivity activity = openLive();
        View root = activity.getWindow().getDecorView();
        await(() -> find(root, PtzControlView.class) != null && find(root, PtzControlView.class).isShown());
        CircleConsoleView pad = find(root, CircleConsoleView.class);
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        float x = at[0] + pad.getWidth() * 9 / 10f;
        float y = at[1] + pad.getHeight() / 2f;
        int pan = device.pan();
        // a finger on the pad's right turns the head; sliding it sideways hands it to the pager
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        drawFrame(root);
        await(() -> device.pan() - pan >= 3);
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x - 200, y, 0));
        drawFrame(root);
        long stopped = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > stopped);
        int panAfter = device.pan();
        long later = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > later);
        assertEquals("the camera kept turning once the pager took the finger", panAfter, device.pan());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void positionsTabShowsTheCamerasPresetsAndGuardAndDeletesTheGuardedOne() throws Exception {
        device.settings.features.put("SupportPTZ", "presetpos+cruise");
        // the guard button shows for a camera of two lenses' zoom
        device.settings.features.put("Cap-Zoom", "2lenses;times:3,2,6");
        // the camera holds preset 1 ("Door", 48-byte entry as the app writes it) and guards it
        ByteBuffer door = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN).putShort(2, (short) 1);
        door.position(16);
        door.put("Door".getBytes(StandardCharsets.UTF_8));
        device.settings.presets.put(1, door.array());
        device.settings.guardPreset = 1;
        device.settings.guardSeconds = 20;
        CameraViewActivity activity = openLive();
        View root = activity.getWindow().getDecorView();
        // the tabs: Control (the pad), Patrol, Positions; a swipe to each page and back
        androidx.viewpager.widget.ViewPager pages = root.findViewById(com.tg.app.R.id.viewPager);
        ArrayList<View> tab = new ArrayList<>();
        await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        root.findViewById(com.tg.app.R.id.switchTab).findViewsWithText(tab, "Positions", View.FIND_VIEWS_WITH_TEXT);
        for (int page : new int[]{1, 2, 1, 0}) {
            swipe(root, pages, page > pages.getCurrentItem() ? -1 : 1);
            assertEquals(page, pages.getCurrentItem());
        }
        assertTrue("no Positions tab shows", tab.size() == 1 && tab.get(0).isShown());
        tab.get(0).performClick();
        assertEquals(2, pages.getCurrentItem());
        // the tab as it stands once the camera's list and guard came in (a feature reply rebuilds the pages)
        await(() -> find(root, PrePositionControlView.class) != null && ((com.tg.app.adapter.PrePositionAdapter)
                ((RecyclerView) find(root, PrePositionControlView.class).findViewById(com.tg.app.R.id.pre_position_recyclerview))
                        .getAdapter()).getWatchPosDuration() == 20);
        PrePositionControlView positions = find(root, PrePositionControlView.class);
        RecyclerView list = positions.findViewById(com.tg.app.R.id.pre_position_recyclerview);
        com.tg.app.adapter.PrePositionAdapter presets = (com.tg.app.adapter.PrePositionAdapter) list.getAdapter();
        assertEquals(1, presets.getPoints().size());
        assertEquals("Door", presets.getPoints().get(0).name);
        // the camera's guard: preset 1 (its guard mark) and 20 s, the interval the guard dialog starts from
        assertEquals(1, presets.getWatchPosNumber());
        assertEquals(20, presets.getWatchPosDuration());

        positions.findViewById(com.tg.app.R.id.bottom_sheet_pre_position_del_btn).performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 600);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.tg.app.R.id.rl_guard).isShown());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.tg.app.R.id.pre_position_item_checkbox).performClick();
        positions.findViewById(com.tg.app.R.id.bottom_sheet_pre_position_del_submit).performClick();

        await(() -> device.settings.presets.isEmpty() && device.settings.guardPreset == -1);
        assertTrue(device.settings.presets.isEmpty());
        // the guarded preset is gone: the app stops the guard (1110)
        assertEquals(-1, device.settings.guardPreset);
        assertEquals(0, presets.getPoints().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void presetNamePastedOverTheSuggestedOneIsSavedWhole() throws Exception {
        androidx.viewpager.widget.ViewPager pages = openPtzPages();
        View root = pages.getRootView();
        ArrayList<View> tab = new ArrayList<>();
        root.findViewById(com.tg.app.R.id.switchTab).findViewsWithText(tab, "Positions", View.FIND_VIEWS_WITH_TEXT);
        tab.get(0).performClick();
        await(() -> find(root, PrePositionControlView.class) != null && find(root, PrePositionControlView.class).isShown());
        RecyclerView list = find(root, PrePositionControlView.class).findViewById(com.tg.app.R.id.pre_position_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 600);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText name = dialog.findViewById(com.tg.app.R.id.per_position_create_name_edt);
        assertEquals("Preset1", name.getText().toString());
        name.getText().replace(0, name.length(), "Front gate"); // pasted over the whole suggested name
        assertEquals("Front gate", name.getText().toString());
        dialog.findViewById(com.tg.app.R.id.btn_pos).performClick();
        await(() -> device.settings.presets.containsKey(1));
        assertEquals("Front gate", new String(device.settings.presets.get(1), 16, 10, StandardCharsets.UTF_8));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void swipeToTheNextPageLightsOnlyItsTab() throws Exception {
        androidx.viewpager.widget.ViewPager pages = openPtzPages();
        View root = pages.getRootView();
        swipe(root, pages, -1);
        assertEquals(1, pages.getCurrentItem());
        ArrayList<View> control = new ArrayList<>();
        root.findViewById(com.tg.app.R.id.switchTab).findViewsWithText(control, "Control", View.FIND_VIEWS_WITH_TEXT);
        // the tab left behind goes back to the normal colour (black), only Patrol's is white
        assertEquals(Color.BLACK, ((TextView) control.get(0)).getCurrentTextColor());
    }

    /** The live view's control pages (pad, patrol, positions) of a camera with presets and cruise, once set. */
    private androidx.viewpager.widget.ViewPager openPtzPages() throws InterruptedException {
        device.settings.features.put("SupportPTZ", "presetpos+cruise");
        androidx.viewpager.widget.ViewPager pages = openLive().getWindow().getDecorView().findViewById(com.tg.app.R.id.viewPager);
        await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        return pages;
    }

    /** A finger's swipe across the pager (-1 on to the next page, 1 back), and the frames its scroll takes. */
    private static void swipe(View root, androidx.viewpager.widget.ViewPager pages, int way) throws InterruptedException {
        int x = pages.getWidth() / 2;
        int y = pages.getHeight() - 10;
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x + way * i * x / 5, y, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x + way * x, y, 0));
        await(() -> {
            drawFrame(root);
            return pages.getScrollX() == pages.getCurrentItem() * pages.getWidth();
        });
    }

    /** What the window does on its next frame: the views draw themselves. */
    private static void drawFrame(View root) {
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void qualityChoiceInLandscapeChangesTheCamerasStream() throws Exception {
        CameraViewActivity activity = openLive();
        View resolution = activity.findViewById(com.tg.app.R.id.btn_camera_player_resolution);
        await(resolution::isShown);
        resolution.performClick();
        TextView sd = activity.findViewById(com.tg.app.R.id.camera_live_player_resolution_sd);
        assertTrue("the normal definition option is not shown", sd.isShown());
        sd.performClick();
        await(() -> device.liveWidth == 320);
        assertEquals(320, device.liveWidth);
        resolution.performClick();
        TextView hd = activity.findViewById(com.tg.app.R.id.camera_live_player_resolution_hd);
        assertTrue("the high definition option is not shown", hd.isShown());
        hd.performClick();
        await(() -> device.liveWidth == 640);
        assertEquals(640, device.liveWidth);
    }

    @Test
    public void snapshotSavesTheCamerasPicture() throws Exception {
        File dcim = dcim();
        CameraViewActivity activity = openLive();
        activity.findViewById(com.tg.app.R.id.btn_camera_player_screenshot).performClick();
        File[] shots = dcim.listFiles((dir, name) -> name.startsWith("appScreenshot"));
        assertEquals(1, shots.length);
        byte[] png = java.nio.file.Files.readAllBytes(shots[0].toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        int pixel = shot.getPixel(shot.getWidth() / 20, shot.getHeight() / 20);
        assertTrue(Math.abs(Color.red(pixel) - 20) < 16 && Math.abs(Color.blue(pixel) - 120) < 16);
    }

    @Test
    public void zoomStripZoomsTheCamerasLens() throws Exception {
        // The camera reports 3x optical zoom, twice that at the long end, in 6 stops (1x..6x).
        device.settings.features.put("Cap-Zoom", "times:3,2,6");
        CameraViewActivity activity = openLive();
        ZoomView zoom = activity.findViewById(com.tg.app.R.id.camera_player_zoomview);
        await(zoom::isShown);
        View in = zoom.findViewById(com.tg.app.R.id.iv_zoom_in);
        in.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        in.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // One stop up, 2x: a fifth of the lens's range.
        await(() -> device.zoom() > 0);
        assertEquals(0.2f, device.zoom(), 0.01f);
    }

    @Test
    public void secondLensPlaysPictureInPicture() throws Exception {
        // A camera of two lenses reports two channels: the player turns into the
        // picture-in-picture view, the first lens in the main pane, the second lens's frames (mini
        // channel) go to the small pane's decoder (MediaCodec, which has no codec here).
        device.settings.features.put("MultiChannels", "2-composed");
        CameraViewActivity activity = openLive();
        await(() -> {
            CameraPlayerPiPVerticalView pip = find(activity.getPlayerView(), CameraPlayerPiPVerticalView.class);
            return pip != null && pip.getMediaSyncMini().getVideoBufferSize() > 0
                    && TextureContent.give(activity.getPlayerView()) && showsDevicePicture(activity);
        });
        CameraPlayerPiPVerticalView pip = find(activity.getPlayerView(), CameraPlayerPiPVerticalView.class);
        assertTrue(pip.getMediaSyncMini().getVideoBufferSize() > 0);
        assertTrue(showsDevicePicture(activity));
    }

    @Test
    public void splitScreenConnectsEachCameraOfTheList() throws Exception {
        // What the device list's "multi-play" menu opens, with the list's cameras in the hub.
        CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(porchCamera()));
        Intent intent = new Intent(app, MultiPlayerActivity.class)
                .putParcelableArrayListExtra(MultiPlayerActivity.EXTRA_DEVICE_ITEMS, new ArrayList<>(Collections.singletonList(porchCamera())));
        ActivityController<MultiPlayerActivity> multi = Robolectric.buildActivity(MultiPlayerActivity.class, intent).setup();
        try {
            View root = multi.get().getWindow().getDecorView();
            // The cell connects to its camera and shows its texture once the camera's first
            // frame arrived (the cell decodes with MediaCodec, which has no codec here).
            await(() -> {
                SplitScreenPlayer player = find(root, SplitScreenPlayer.class);
                return player != null && find(player, TextureView.class).getVisibility() == View.VISIBLE;
            });
            assertEquals(View.VISIBLE, find(find(root, SplitScreenPlayer.class), TextureView.class).getVisibility());
        } finally {
            multi.pause().stop().destroy();
        }
    }

    @Test
    public void splitScreenOpensInLandscape() throws Exception {
        // Its cells are laid out across the width of a landscape screen.
        android.content.pm.ActivityInfo info = app.getPackageManager().getActivityInfo(
                new android.content.ComponentName(app, MultiPlayerActivity.class), 0);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
    }

    /**
     * The player shows the stand-in camera's colour field (red 20, blue 120).
     */
    private static boolean showsDevicePicture(CameraViewActivity activity) {
        return showsDevicePicture(activity.getPlayerView().getTextureViewBmp());
    }

    public static boolean showsDevicePicture(Bitmap frame) {
        if (frame == null) {
            return false;
        }
        int pixel = frame.getPixel(frame.getWidth() / 20, frame.getHeight() / 20);
        return Math.abs(Color.red(pixel) - 20) < 16 && Math.abs(Color.blue(pixel) - 120) < 16;
    }

    /** Lets the clock run until the player has drawn the device's picture and then a later frame of it. */
    public static boolean framesAdvance(View root, TextureView player) throws InterruptedException {
        Bitmap[] frames = new Bitmap[2];
        BooleanSupplier advanced = () -> frames[0] != null && showsDevicePicture(frames[1]) && !frames[1].sameAs(frames[0]);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            frames[1] = TextureContent.give(root) ? player.getBitmap() : null;
            if (frames[0] == null && showsDevicePicture(frames[1])) frames[0] = frames[1];
            return advanced.getAsBoolean();
        });
        return advanced.getAsBoolean();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void recordButtonSavesTheLiveViewAsMp4() throws Exception {
        File dcim = dcim();
        CameraViewActivity activity = openLive();
        activity.findViewById(com.tg.app.R.id.btn_camera_player_screencap).performClick();
        View recordTime = activity.findViewById(com.tg.app.R.id.ll_camera_player_record_time);
        await(recordTime::isShown);
        long until = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > until);
        recordTime.performClick();

        // The file is finished on a worker thread: ftyp, mdat, then moov with the sample tables.
        File[] saved = dcim.listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, saved.length);
        byte[][] mp4 = new byte[1][];
        await(() -> moov(mp4[0] = readAll(saved[0])) > 0);
        int moov = moov(mp4[0]);
        assertTrue(moov > 0);
        ByteBuffer b = ByteBuffer.wrap(mp4[0]);
        assertTrue(box(mp4[0], "jpeg", moov) > 0);
        // The video track comes first: its first sample is the camera's picture.
        int stsz = box(mp4[0], "stsz", moov);
        int stco = box(mp4[0], "stco", moov);
        int frames = b.getInt(stsz + 16);
        Bitmap first = BitmapFactory.decodeByteArray(mp4[0], b.getInt(stco + 16), b.getInt(stsz + 20));
        assertTrue(frames + " frames", frames >= 10);
        // at the size of the camera's first picture, as the recorder was told it
        assertTrue(first.getWidth() == 640 || first.getWidth() == 320);
        assertEquals(first.getWidth() * 9 / 16, first.getHeight());
        assertTrue(showsDevicePicture(first));
        // The audio track holds the camera's tone as 16-bit samples, 8000 a second.
        int audio = box(mp4[0], "stsz", stsz + 8);
        assertTrue(audio > 0);
        int audioSamples = b.getInt(audio + 16);
        assertTrue(audioSamples + " audio samples", audioSamples >= 4000);
    }

    private static byte[] readAll(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Offset of the moov box once the file is whole (its last box), else -1. */
    private static int moov(byte[] mp4) {
        ByteBuffer b = ByteBuffer.wrap(mp4);
        for (int at = 0; at + 8 <= mp4.length && b.getInt(at) >= 8; at += b.getInt(at)) {
            if (b.getInt(at + 4) == 0x6d6f6f76 && at + b.getInt(at) == mp4.length) {
                return at;
            }
        }
        return -1;
    }

    /** Offset of the first box of the given type at or after from. */
    public static int box(byte[] mp4, String type, int from) {
        for (int i = from + 4; i + 4 <= mp4.length; i++) {
            if (type.equals(new String(mp4, i, 4, StandardCharsets.ISO_8859_1))) {
                return i - 4;
            }
        }
        return -1;
    }
}
