/*
 * Builds ARGB colors from one fixed RGB blue at a chosen alpha; both presets use alpha 0, so they
 * are fully transparent.
 */
package app.geo;

import android.graphics.Color;

public class ColorPresets {

    public static int withAlpha(int a) {
        return Color.argb(a, 0x3b, 0xbe, 0xff);
    }

    public static final int TRANSPARENT_BLUE = withAlpha(0);
    public static final int TRANSPARENT_BLUE_ALT = withAlpha(0);
}
