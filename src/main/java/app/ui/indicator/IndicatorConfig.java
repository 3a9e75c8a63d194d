/*
 * Holds an indicator's colors, orientation, style, slide mode and slider size. Each setter stores
 * its argument as given, with no checks, and unset fields keep Java's zero values.
 */
package app.ui.indicator;

/**
 * The indicator's style as IndicatorStyler reads it from the view's attributes.
 */
public class IndicatorConfig {
    private int checkedColor;
    private int normalColor;
    private int orientation;
    private int style;
    private int slideMode;
    private float sliderWidth;
    private float sliderHeight;

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
    }

    /**
     * Width and height are only set together in this call, so this class never updates one without
     * the other.
     */
    public void setSliderSize(float width, float height) {
        this.sliderWidth = width;
        this.sliderHeight = height;
    }
}
