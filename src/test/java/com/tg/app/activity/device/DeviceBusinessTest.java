package com.tg.app.activity.device;

import static com.tg.app.activity.device.CameraViewActivityTest.framesAdvance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.xbanner.XBanner;
import com.tg.app.LampTabActivity;
import com.tg.app.R;
import com.tg.app.TextureContent;
import com.tg.lamp.view.LampPlayerProgressView;
import com.tg.app.activity.PassiveDeviceActivity;
import com.tg.app.activity.device.settings.AddPicBirdActivity;
import com.tg.app.activity.device.settings.StatisticsBirdActivity;
import com.tg.car.activity.DriveMapActivity;
import com.tg.car.activity.ElectricFenceActivity;
import com.tg.data.bean.DeviceItem;
import com.tg.message.msg.MessageActivity;
import com.tg.message.msg.MessagePlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubs.device.StandInDevice;
import stubs.server.BoughtService;

/**
 * A device's "more" menu on the home screen and the screens it leads to. Shares CameraViewActivityTest's
 * configuration: the bell's player starts the sound, whose native library binds to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TextureContent.SurfaceShadow.class, TextureContent.TextureViewShadow.class})
public class DeviceBusinessTest extends HomeTestBase {

    /** Logs in with one device of the given type bound; the home screen opens after setUp has run on the server. */
    private void openHomeWith(String uuid, String type, String setUp) throws Exception {
        // bind sends the current user token, so the account is signed up and logged in before any
        // device is bound.
        signUp("home@b.example", "secret123");
        logIn("home@b.example", "secret123");
        bind(uuid, type);
        if (setUp != null) call(setUp.split(" ", 2)[0], setUp.split(" ", 2)[1]);
        // The home screen is built only after the server holds the device and its setup state, so
        // its first load already sees them.
        home = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list = home.findViewById(R.id.recycle);
        // await polls until the laid-out list shows the device's uuid among its texts.
        await(() -> shown().contains(uuid));
    }

    /** Taps the first device's "more" button once the list holds the device as ready says, and opens the menu. */
    private DeviceBusinessActivity openMore(Predicate<DeviceItem> ready) throws Exception {
        // A one-element array lets the lambda hand the started intent back out.
        Intent[] more = new Intent[1];
        await(() -> {
            // shown() measures and lays out the list; without it there is no view holder at
            // position 0 to tap.
            shown();
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_device_list_item_more).performClick();
            more[0] = shadowOf(home).getNextStartedActivity();
            // getNextStartedActivity consumes the intent, so each poll taps afresh and reads a new
            // one. The check runs on the device the intent carries, for example gps_model == 1
            // once the server's GPS report has reached the list's copy of the car.
            return more[0] != null && ready.test(more[0].getParcelableExtra("ext_device_info"));
        });
        // Only position 0 is tapped, so each test binds just the one device it opens.
        assertEquals(DeviceBusinessActivity.class.getName(), more[0].getComponent().getClassName());
        return Robolectric.buildActivity(DeviceBusinessActivity.class, more[0]).setup().get();
    }

    /** Taps the menu entry of that name (0: the first entry) and gives the screen it started. */
    private static Intent tap(DeviceBusinessActivity menu, int name, Class<? extends Activity> expected) {
        // Each entry is scrolled to, then the grid is measured and laid out at 1080 by 1920 so
        // that position i has a view holder before its name is read.
        RecyclerView grid = menu.findViewById(R.id.recyclerview_device_business);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            View entry = grid.findViewHolderForAdapterPosition(i).itemView;
            entries.add(((TextView) entry.findViewById(R.id.tv_layout_device_business_list_item_name)).getText().toString());
            // A name of 0 takes the first entry whatever its text. Any other name is compared with
            // that string resource as the app's locale renders it.
            if (name == 0 ? i == 0 : menu.getString(name).equals(entries.get(i))) {
                entry.performClick();
                Intent next = shadowOf(menu).getNextStartedActivity();
                assertEquals(expected.getName(), next.getComponent().getClassName());
                // The menu finishes itself once it has started the entry's screen.
                assertTrue(menu.isFinishing());
                return next;
            }
        }
        // The failure lists every entry name read, in grid order.
        throw new AssertionError("no " + menu.getString(name) + " in the menu: " + entries);
    }

    @Test
    public void carWithGpsOffersItsTrackAndFence() throws Exception {
        // The GPS report is posted before the home opens; openMore then waits for gps_model == 1
        // on the car.
        openHomeWith("CAR0001", "drwifi", "/stand-in/device/gps {\"uuid\":\"CAR0001\",\"lat\":22.5,\"lng\":114.0,\"speed\":10,\"direction\":90}");

        Intent track = tap(openMore(car -> car.gps_model == 1), R.string.device_function_track, DriveMapActivity.class);
        assertEquals("CAR0001", ((DeviceItem) track.getParcelableExtra("ext_device_info")).uuid);

        // The first tap finished the menu, so openMore taps "more" on the home again for a fresh
        // one.
        Intent fence = tap(openMore(car -> car.gps_model == 1), R.string.device_function_electric_fence, ElectricFenceActivity.class);
        ElectricFenceActivity fenceScreen = Robolectric.buildActivity(ElectricFenceActivity.class, fence).setup().get();
        // the car has no car service: the screen offers it over the map
        assertEquals(View.VISIBLE, fenceScreen.findViewById(R.id.electric_rl_bkg).getVisibility());
    }

    @Test
    public void lampOffersItsStudySessions() throws Exception {
        // A null setUp makes no server call.
        openHomeWith("LAMP0001", "LampCamWifi", null);

        // A check that always passes takes the first intent that the "more" tap starts.
        Intent study = tap(openMore(lamp -> true), R.string.txt_study_assistant, LampTabActivity.class);
        assertEquals("LAMP0001", ((DeviceItem) study.getParcelableExtra("ext_device_info")).uuid);
    }

    @Test
    public void doorbellOpensItsEventAlbum() throws Exception {
        // The ring time is in seconds, one minute ago.
        long at = System.currentTimeMillis() / 1000 - 60;
        openHomeWith("BELL0001", "doorbellwifi", "/stand-in/device/alarm {\"uuid\":\"BELL0001\",\"tag\":\"doorbell\",\"start_ts\":" + at
                + ",\"ossid\":\"ring1\",\"image_path\":\"" + server.url() + "/cloud-media/BELL0001/ring1/pic_2-0.jpg\"}");
        // the ring's three pictures, uploaded as the doorbell does
        String hour = new SimpleDateFormat("yyyy/MM/dd/HH").format(new Date(at * 1000));
        // Three uploads, i = 0 to 2, give pic_2-0.jpg to pic_2-2.jpg under the ring's hour path
        // with ossid ring1. The banner below waits for exactly these three.
        for (int i = 0; i <= 2; i++) {
            call("/stand-in/device/cloud-upload", "{\"uuid\":\"BELL0001\",\"ossid\":\"ring1\",\"path\":\"" + hour + "/pic_2-" + i
                    + ".jpg\",\"data\":\"" + Base64.getEncoder().encodeToString(("picture " + i).getBytes()) + "\"}");
        }

        // 0 picks the first menu entry, which here starts PassiveDeviceActivity.
        Intent album = tap(openMore(bell -> true), 0, PassiveDeviceActivity.class);
        PassiveDeviceActivity albumScreen = Robolectric.buildActivity(PassiveDeviceActivity.class, album).setup().get();
        // find descends from the pull-to-refresh view to the first RecyclerView inside it.
        RecyclerView events = find(albumScreen.findViewById(R.id.pull_message_recycler_view), RecyclerView.class);
        await(() -> events.getAdapter().getItemCount() == 1);
        assertEquals(1, events.getAdapter().getItemCount());
        // the newest event is shown at once: its pictures run in the banner
        XBanner pictures = albumScreen.findViewById(R.id.banner);
        await(() -> pictures.getRealCount() == 3);
        assertEquals(3, pictures.getRealCount());
    }

    @Test
    public void birdPictureIsAnsweredWithTheFeedersBirdsAsCorrected() throws Exception {
        // subclass holds name_score pairs; Robin_0.92 is expected back as "Robin" and "92.0%", and
        // Sparrow_0.41 as "Sparrow" and "41.0%".
        openHomeWith("BIRD0001", "wifibirdfeeder", "/stand-in/device/alarm {\"uuid\":\"BIRD0001\",\"tag\":\"bird\",\"subclass\":\"Robin_0.92,Sparrow_0.41\",\"ossid\":\"b1\",\"image_path\":\"" + server.url() + "/cloud-media/BIRD0001/b1/pic_1-0.jpg\"}");
        // birdsOfPicture returns once the answer holds Sparrow, so both birds are present when the
        // list is compared.
        assertEquals(List.of("Robin", "92.0%", "Sparrow", "41.0%"), birdsOfPicture("Sparrow"));

        // the event's page from the feeder's messages: its link corrects the event's birds
        Activity messages = Robolectric.buildActivity(MessageActivity.class, tap(openMore(feeder -> true), R.string.device_function_msg, MessageActivity.class)).setup().get();
        RecyclerView events = find(messages.findViewById(R.id.pull_load_more_recyclerview), RecyclerView.class);
        await(() -> events.getAdapter().getItemCount() == 1);
        // texts measures and lays out the event list, so child 0 exists to be tapped.
        texts(events); // laid out as on the screen
        events.getChildAt(0).performClick();
        // The event's page is built from the intent that the message list started for the tapped
        // row.
        MessagePlayActivity page = Robolectric.buildActivity(MessagePlayActivity.class, shadowOf(messages).getNextStartedActivity()).setup().get();
        ArrayList<View> link = new ArrayList<>();
        // findViewsWithText searches the page's whole window for views that read "Not accurate".
        page.getWindow().getDecorView().findViewsWithText(link, "Not accurate", View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no link reads Not accurate", link.size() == 1 && link.get(0).isShown());
        link.get(0).performClick();
        // The dialog fragment tagged "name" is added asynchronously, so its view is read only once
        // the fragment is found.
        await(() -> page.getFragmentManager().findFragmentByTag("name") != null);
        View dialog = page.getFragmentManager().findFragmentByTag("name").getView();
        ((TextView) dialog.findViewById(R.id.edt_scan_qrcode_uuid)).setText("Wren");
        dialog.findViewById(R.id.btn_scan_qrcode_next).performClick();
        // The toast shows once the correction has been sent; only then is the picture asked about
        // again.
        await(() -> ShadowToast.showedToast("Thanks for your feedback"));
        // After the correction the feeder's picture is answered with Wren alone, at 100.0%.
        assertEquals(List.of("Wren", "100.0%"), birdsOfPicture("Wren"));
    }

    /** Picks a picture on the feeder's bird pictures screen and gives the birds it is answered with, once they hold that name. */
    private List<String> birdsOfPicture(String name) throws Exception {
        // Each call opens a fresh menu from the home, since tapping an entry finishes the menu.
        Intent open = tap(openMore(feeder -> true), R.string.pictures_birds, AddPicBirdActivity.class);
        AddPicBirdActivity screen = Robolectric.buildActivity(AddPicBirdActivity.class, open).setup().get();
        File picture = new File(app.getCacheDir(), "bird.jpg");
        // A blank 64 by 48 RGB JPEG in the app's cache directory serves as the picked picture.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        View similarity = screen.findViewById(R.id.ai_similarity);
        // The poll counter sits in an array so the lambda can increment it.
        int[] waited = {0};
        await(() -> {
            // a picture picked as PickOrTakeImageActivity hands it back, again while the recognition address is on its way
            if (waited[0]++ % 25 == 0) {
                screen.findViewById(R.id.upload_text).performClick();
                // The upload tap starts the picker; its intent is answered with request code 999
                // and the picture's path under add_image_path.
                shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 999, new Intent().putExtra("add_image_path", picture.getPath()));
            }
            // The wait ends once the similarity area's visible texts include the expected name.
            return texts(similarity).contains(name);
        });
        return texts(similarity);
    }

    @Test
    public void birdStatisticsCountTheFeedersBirdsOfFifteenDays() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        openHomeWith("BIRD0002", "wifibirdfeeder", null);
        // The ai service is bought before the menu opens; openMore then waits until the device
        // item carries ai_server_data.
        BoughtService.buy(server, "BIRD0002", "ai", 30, "premium");
        // Each row pairs a subclass with seconds before now: 60 s, 1 h, 2 h and 20 days. The
        // expected rows count Robin 2 and Sparrow 1. Those counts follow if each event counts once
        // for its highest-scored bird and the 20-day event falls outside the range: Robin from the
        // first two events, Sparrow from the third.
        String[][] seen = {{"Robin_0.9,Sparrow_0.2", "60"}, {"Sparrow_0.3,Robin_0.8", "3600"}, {"Sparrow_0.7", "7200"}, {"Robin_0.9", String.valueOf(20 * 86400)}};
        for (String[] s : seen) {
            // start_ts is now minus the row's seconds, so the times are relative to the test's
            // run.
            call("/stand-in/device/alarm", "{\"uuid\":\"BIRD0002\",\"tag\":\"bird\",\"subclass\":\"" + s[0] + "\",\"start_ts\":" + (now - Long.parseLong(s[1])) + "}");
        }
        Intent open = tap(openMore(feeder -> feeder.ai_server_data != null), R.string.statistics_birds, StatisticsBirdActivity.class);
        StatisticsBirdActivity screen = Robolectric.buildActivity(StatisticsBirdActivity.class, open).setup().get();
        ListView birds = screen.findViewById(R.id.double_light_list);
        // Two rows, Robin and Sparrow, are awaited before the rows are read.
        await(() -> birds.getAdapter().getCount() == 2);
        List<String> rows = new ArrayList<>();
        // getView with a null convertView builds each row anew, and texts flattens it into its
        // visible strings.
        for (int i = 0; i < birds.getAdapter().getCount(); i++) rows.addAll(texts(birds.getAdapter().getView(i, null, birds)));
        assertEquals(List.of("Robin", "2", "Learn more", "Sparrow", "1", "Learn more"), rows);
    }

    // Measures at an exact width of 1080 and at most 1920 high, then lays out at the measured
    // height so wrap-content rows get real sizes before their texts are read.
    private static List<String> texts(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Keeps a TextView only if it is itself VISIBLE and its text is not empty. Unlike the base
        // class's walk, this drops empty labels, so the expected lists hold no blanks.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void paidDoorbellRingWithoutPicturePlaysItsCloudRecording() throws Exception {
        // The ring is half an hour ago, rounded down to a multiple of 5 seconds: 1234567 becomes
        // 1234565. The 5-second upload steps below then start on that grid.
        long at = (System.currentTimeMillis() / 1000 - 1800) / 5 * 5;
        openHomeWith("BELL0002", "doorbellwifi", "/stand-in/device/alarm {\"uuid\":\"BELL0002\",\"tag\":\"doorbell\",\"start_ts\":" + at + "}");
        // a later ring with no recording: the page opens on it and the server has no clip for it
        call("/stand-in/device/alarm", "{\"uuid\":\"BELL0002\",\"tag\":\"doorbell\",\"start_ts\":" + (at + 600) + "}");
        // The storage service is bought for this bell only; the free doorbell test skips it.
        BoughtService.buy(server, "BELL0002", "storage", 7, null);
        // the ring's recording, from 5 s before it to 15 s after, uploaded as the doorbell does
        StandInDevice bell = new StandInDevice("TGPP-000034-BELL", "BELL0002", "bell-pass", false, System.currentTimeMillis() - 3600_000L);
        SimpleDateFormat path = new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss");
        // Four files start at at*1000 minus 5000, at*1000, plus 5000 and plus 10000 ms, each named
        // by its minute and second under its hour path.
        for (long file = at * 1000 - 5000; file <= at * 1000 + 10_000; file += 5000) {
            call("/stand-in/device/cloud-upload", "{\"uuid\":\"BELL0002\",\"ossid\":\"ring2\",\"path\":\"" + path.format(new Date(file)) + ".data\",\"data\":\""
                    + Base64.getEncoder().encodeToString(bell.cloudFile(file, server.desKey("BELL0002"))) + "\"}");
        }

        Intent album = tap(openMore(b -> true), 0, PassiveDeviceActivity.class);
        PassiveDeviceActivity albumScreen = Robolectric.buildActivity(PassiveDeviceActivity.class, album).setup().get();
        View root = albumScreen.getWindow().getDecorView();
        assertTrue(TextureContent.give(root)); // the player's surface from the page's first draw, as on a phone
        RecyclerView events = find(albumScreen.findViewById(R.id.pull_message_recycler_view), RecyclerView.class);
        // Two events: the ring at `at` and the later one posted 600 s after it.
        await(() -> events.getAdapter().getItemCount() == 2);
        // Layout gives the list view holders, so position 1 can be tapped.
        events.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        events.layout(0, 0, 1080, 1920);
        // the recorded ring plays in the player, and again when tapped again: its frames are drawn one after another
        for (int play = 1; play <= 2; play++) {
            // Position 1 holds the earlier, recorded ring; the page opens on the later one at
            // position 0.
            events.findViewHolderForAdapterPosition(1).itemView.performClick();
            // framesAdvance is shared with CameraViewActivityTest; it checks that the player's
            // TextureView draws new frames.
            assertTrue("play " + play, framesAdvance(root, find(albumScreen.findViewById(R.id.camera_view_player), TextureView.class)));
        }
        // the server's recording around the ring is loaded into the player: its 20 s and the 5 s before
        assertEquals(25000, ((LampPlayerProgressView) albumScreen.findViewById(R.id.lamp_player_progress)).getMaxProgress());
    }

    @Test
    public void freeDoorbellRingWithoutPictureIsShownWhenTapped() throws Exception {
        // No service is bought, and the alarm carries neither a picture nor a recording.
        openHomeWith("BELL0003", "doorbellwifi", "/stand-in/device/alarm {\"uuid\":\"BELL0003\",\"tag\":\"doorbell\",\"start_ts\":"
                + (System.currentTimeMillis() / 1000 - 60) + "}");

        Intent album = tap(openMore(b -> true), 0, PassiveDeviceActivity.class);
        PassiveDeviceActivity albumScreen = Robolectric.buildActivity(PassiveDeviceActivity.class, album).setup().get();
        RecyclerView events = find(albumScreen.findViewById(R.id.pull_message_recycler_view), RecyclerView.class);
        await(() -> events.getAdapter().getItemCount() == 1);
        events.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        events.layout(0, 0, 1080, 1920);
        // the ring has neither a picture nor a bought recording: tapping it leaves the player hidden
        events.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.GONE, albumScreen.findViewById(R.id.camera_view_player).getVisibility());
    }

    // Depth-first, pre-order search that includes v itself. It returns the first view of the type
    // and null when none is found.
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
