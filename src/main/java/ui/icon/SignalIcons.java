/*
 * Sets a signal-strength drawable as the left compound drawable of a TextView, from either a 4G
 * set or a Wi-Fi set, and clears the other three positions.
 */
package ui.icon;

import android.widget.TextView;

import com.module.commonui.R;
import com.tg.appcommon.android.ResourceUtil;

public class SignalIcons {

    /**
     * 信号强度
     */
    public static void setSignalIcon(boolean is4G, TextView textView, int sign) {
        // Thresholds are inclusive, and a stronger signal picks a lower suffix: 80 gives _1, 50
        // gives _2, 30 gives _3, and anything under 25, negatives included, keeps _4.
        int source = R.drawable.ic_brirolin_global_signal_4g_4;
        if (is4G) {
            if (sign >= 75) {
                source = R.drawable.ic_brirolin_global_signal_4g_1;
            } else if (sign >= 50) {
                source = R.drawable.ic_brirolin_global_signal_4g_2;
            } else if (sign >= 25) {
                source = R.drawable.ic_brirolin_global_signal_4g_3;
            }
        } else {
            // The Wi-Fi path replaces the 4G default with its own weakest image before the
            // thresholds are checked.
            source = R.drawable.ic_brirolin_global_signal_wifi_4;
            if (sign >= 75) {
                source = R.drawable.ic_brirolin_global_signal_wifi_1;
            } else if (sign >= 50) {
                source = R.drawable.ic_brirolin_global_signal_wifi_2;
            } else if (sign >= 25) {
                source = R.drawable.ic_brirolin_global_signal_wifi_3;
            }
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(source), null, null, null);
    }
}
