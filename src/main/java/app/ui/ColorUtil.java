/*
 * Blends two ARGB colours channel by channel, moving each channel the given fraction of the way
 * from the start colour to the end colour.
 */
package app.ui;

public class ColorUtil {

    // Function to interpolate between two colors
    public static int interpolateColor(float fraction, int startColor, int endColor) {
        int a1 = (startColor >> 24) & 0xFF;
        int r1 = (startColor >> 16) & 0xFF;
        int g1 = (startColor >> 8) & 0xFF;
        int b1 = (startColor & 0xFF);

        int a2 = (endColor >> 24) & 0xFF;
        int r2 = (endColor >> 16) & 0xFF;
        int g2 = (endColor >> 8) & 0xFF;
        int b2 = (endColor & 0xFF);

        // Each step truncates toward zero, so fraction 0.5 from 0x00 to 0xFF gives 0 + (int)127.5
        // = 127; fraction 0 returns the start value and fraction 1 the end value.
        int a = a1 + (int) (fraction * (a2 - a1));
        int r = r1 + (int) (fraction * (r2 - r1));
        int g = g1 + (int) (fraction * (g2 - g1));
        int b = b1 + (int) (fraction * (b2 - b1));

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

}
