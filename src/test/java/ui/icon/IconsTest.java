/*
 * A Robolectric test that calls BatteryIcons.setBatteryIcon and SignalIcons.setSignalIcon with
 * sample inputs and checks the drawable resource each one put on a view, read back through
 * Robolectric's shadow of the drawable (getCreatedFromResId).
 */
package ui.icon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.module.commonui.R;
import com.tg.appcommon.android.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconsTest {

    @Test
    public void batteryIconFollowsChargeStateAndPercentBand() {
        Context context = RuntimeEnvironment.getApplication();
        // The same ImageView is reused for every call, so each assertion sees only what the call
        // just before it left on the view.
        ImageView icon = new ImageView(context);

        BatteryIcons.setBatteryIcon(icon, 1, 35, false);
        assertEquals(R.drawable.ic_brirolin_battery_charge30, shadowOf(icon.getDrawable()).getCreatedFromResId());

        BatteryIcons.setBatteryIcon(icon, 0, 85, true);
        assertEquals(R.drawable.icon_camera_player_battery_svg100, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The -1, -1 case is checked by visibility, not by resource id.
        BatteryIcons.setBatteryIcon(icon, -1, -1, true);
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void signalIconFollowsStrengthBand() {
        // The application is put into AppContextHolder before any SignalIcons call.
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        TextView text = new TextView(RuntimeEnvironment.getApplication());

        SignalIcons.setSignalIcon(true, text, 60);
        // getCompoundDrawables returns left, top, right and bottom, so index 0 is the left
        // drawable of the TextView.
        assertEquals(R.drawable.ic_brirolin_global_signal_4g_2,
                shadowOf(text.getCompoundDrawables()[0]).getCreatedFromResId());

        SignalIcons.setSignalIcon(false, text, 10);
        assertEquals(R.drawable.ic_brirolin_global_signal_wifi_4,
                shadowOf(text.getCompoundDrawables()[0]).getCreatedFromResId());
    }
}
