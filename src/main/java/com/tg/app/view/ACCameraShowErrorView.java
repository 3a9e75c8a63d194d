/*
 * Shows a placeholder panel with an image, a main message, a tip line and an action button, styled
 * from XML attributes (image, whether the image shows, two text colors) before the layout is
 * inflated. The constructors read the attributes first and then build the views, since the view
 * setup uses the values read. A button click goes to the playback listener if one is set,
 * otherwise to the plain click listener. The show* presets load application string resources and
 * pass them to setContent. setEmptyDataText, showNoSdcard and showNoSdcardVideo hide views that
 * only reset() makes visible again.
 */
package com.tg.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tg.app.R;
import com.tg.appcommon.android.AppContextHolder;

public class ACCameraShowErrorView extends RelativeLayout {
    private TextView mainText;
    private ImageView imageError;
    private TextView tipText;
    private Button buyButton;
    private int errorTextColor;
    private int errorTextTipColor;
    private Drawable errorImage;
    private boolean showErrorImage;
    /**
     * Only one of these two listeners handles a click. onBuyClick checks playbackListener first.
     */
    private View.OnClickListener buttonListener;
    private ACPlayBackView.PlaybackListener playbackListener;

    public ACCameraShowErrorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ACCameraShowErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must come before initView, because initView reads showErrorImage, errorImage and both
        // colors. Before the attributes are read, showErrorImage is still false, so the image
        // would be hidden.
        readAttributes(context, attrs);
        initView(context);
    }

    public ACCameraShowErrorView(Context context) {
        // No AttributeSet here, so the attribute defaults are used: the image is shown and both
        // colors take their default values.
        super(context);
        readAttributes(context, null);
        initView(context);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ACCameraShowErrorView);

        errorImage = typedArray.getDrawable(R.styleable.ACCameraShowErrorView_errorImage);
        // Defaults to true, so the image is shown unless XML turns it off.
        showErrorImage = typedArray.getBoolean(R.styleable.ACCameraShowErrorView_showErrorImage, true);

        // Both colors fall back to the same dark value when the attribute is not set.
        errorTextColor = typedArray.getColor(R.styleable.ACCameraShowErrorView_errorTextColor, Color.parseColor("#171931"));
        errorTextTipColor = typedArray.getColor(R.styleable.ACCameraShowErrorView_errorTextTipColor, Color.parseColor("#171931"));

        // The TypedArray must not be used after recycle, so every value is copied into a field
        // before this.
        typedArray.recycle();
    }

    /**
     * Initializes the layout view.
     */
    private void initView(Context context) {
        // attachToRoot is true, so the inflated children become children of this RelativeLayout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_camera_show_error_view, this, true);
        mainText = rootView.findViewById(R.id.cloud_service_disable);
        imageError = rootView.findViewById(R.id.image_error);
        tipText = rootView.findViewById(R.id.service_disable_tips);
        buyButton = rootView.findViewById(R.id.btn_playback_view_buy);

        // A hidden image gets no drawable at all. A shown one uses the XML drawable, or the
        // built-in fallback when none was given.
        if (!showErrorImage) {
            hideImage();
        } else {
            if (errorImage != null) {
                imageError.setImageDrawable(errorImage);
            } else {
                imageError.setImageResource(R.drawable.ic_global_brirolin_study);
            }
        }

        mainText.setTextColor(errorTextColor);
        tipText.setTextColor(errorTextTipColor);
        // Routing every click through onBuyClick means listeners set after construction still take
        // effect.
        buyButton.setOnClickListener(this::onBuyClick);
    }

    /**
     * With both listeners null, the click does nothing.
     */
    private void onBuyClick(View v) {
        if (playbackListener != null) {
            playbackListener.openCloudService();
        } else if (buttonListener != null) {
            buttonListener.onClick(v);
        }
    }

    public void setOnPlaybackListener(ACPlayBackView.PlaybackListener runnable) {
        this.playbackListener = runnable;
    }

    /**
     * A caller that calls setOnClickListener on this button replaces the onBuyClick routing, so
     * neither listener field is called after that.
     */
    public Button getButton() {
        return buyButton;
    }

    /**
     * Sets the onClick action of the button.
     */
    public void setButOnClickListener(View.OnClickListener listener) {
        this.buttonListener = listener;
    }

    public void setButtonText(String text) {
        buyButton.setText(text);
    }

    public void setText(String text) {
        if (mainText != null) {
            mainText.setText(text);
        }
    }

    /**
     * Returns null only when the main text view was not found in the layout.
     */
    public String getText() {
        if (mainText != null) {
            return mainText.getText().toString();
        }
        return null;
    }

    /**
     * The tip is made visible on every call, even for null text. showCarServiceUpgrade passes
     * null, which leaves the tip visible but empty.
     */
    public void setTextTip(String displayText) {
        if (tipText != null) {
            tipText.setText(displayText);
            tipText.setVisibility(VISIBLE);
        }
    }

    /**
     * Leaves only the main text showing. Call reset() before reusing the panel for an error
     * message.
     */
    public void setEmptyDataText(String displayText) {
        hideImage();
        setText(displayText);
        tipText.setVisibility(GONE);
        buyButton.setVisibility(GONE);
    }

    /**
     * Restores visibility only. Texts, the image drawable and the button label keep their last
     * values, and the main text is never hidden here.
     */
    public void reset() {
        imageError.setVisibility(VISIBLE);
        tipText.setVisibility(VISIBLE);
        buyButton.setVisibility(VISIBLE);
    }

    /**
     * The drawable is swapped but the image is not made visible. If setEmptyDataText or the
     * showErrorImage attribute hid it, call reset() first.
     */
    public void showNoSdcard() {
        buyButton.setVisibility(GONE);
        imageError.setImageResource(R.drawable.ic_global_brirolin_sd);
        setText(AppContextHolder.getApplication().getString(R.string.playback_none_sdcard));
        setTextTip(AppContextHolder.getApplication().getString(R.string.playback_none_sdcard_tips));
    }

    /**
     * Like every preset that goes through setContent, this changes text only. A button hidden
     * earlier by showNoSdcard stays hidden until reset() is called.
     */
    public void showCarServiceDisable() {
        String text = AppContextHolder.getApplication().getString(R.string.playback_car_service_disable);
        String tipsText = AppContextHolder.getApplication().getString(R.string.playback_car_service_disable_tips);
        String buyText = AppContextHolder.getApplication().getString(R.string.open_now);
        setContent(text, tipsText, buyText);
    }

    public void showCarServiceUpgrade() {
        String text = AppContextHolder.getApplication().getString(R.string.playback_car_service_primary1);
        String buyText = AppContextHolder.getApplication().getString(R.string.upgrade_now);
        setContent(text, null, buyText);
    }

    public void showSimExpiredCloud() {
        String mainText = AppContextHolder.getApplication().getString(R.string.playback_sim_expired_cloud);
        String tipsText = AppContextHolder.getApplication().getString(R.string.playback_sim_none_expired_disable_tips);
        String buyText = AppContextHolder.getApplication().getString(R.string.upgrade_now);
        setContent(mainText, tipsText, buyText);
    }

    public void showSimNoneCloud() {
        String text = AppContextHolder.getApplication().getString(R.string.playback_sim_none_cloud);
        String tipsText = AppContextHolder.getApplication().getString(R.string.playback_sim_none_cloud_disable_tips);
        String buyText = AppContextHolder.getApplication().getString(R.string.open_now);
        setContent(text, tipsText, buyText);
    }

    /**
     * This and showVipUpgrade swap in the same image and main text, and differ only in the tip
     * string.
     */
    public void showVipNotFound() {
        imageError.setImageResource(R.drawable.ic_brirolin_global_vip_live_page);
        String text = AppContextHolder.getApplication().getString(R.string.servic_vip_no_find);
        String tipsText = AppContextHolder.getApplication().getString(R.string.bird_vip_service);
        String buyText = AppContextHolder.getApplication().getString(R.string.open_now);
        setContent(text, tipsText, buyText);
    }

    public void showVipUpgrade() {
        imageError.setImageResource(R.drawable.ic_brirolin_global_vip_live_page);
        String text = AppContextHolder.getApplication().getString(R.string.servic_vip_no_find);
        String tipsText = AppContextHolder.getApplication().getString(R.string.upgrade_vip_service);
        String buyText = AppContextHolder.getApplication().getString(R.string.open_now);
        setContent(text, tipsText, buyText);
    }

    public void showNoCloud() {
        String mainText = AppContextHolder.getApplication().getString(R.string.playback_none_cloud);
        String tipsText = AppContextHolder.getApplication().getString(R.string.no_sdcard_restart_camera);
        String buyText = AppContextHolder.getApplication().getString(R.string.open_now);
        setContent(mainText, tipsText, buyText);
    }

    /**
     * Changes the three texts, plus tip visibility through setTextTip. The visibility of the image
     * and the button is left as it was.
     */
    public void setContent(String mainText, String tipsText, String buyText) {
        setText(mainText);
        setButtonText(buyText);
        setTextTip(tipsText);
    }

    public void setLampErrorInfo(boolean isVip) {
        String mainText = AppContextHolder.getApplication().getString(R.string.learning_services_notpurchased);
        String tipsText = AppContextHolder.getApplication().getString(R.string.lamp_study_service_tip);
        // isVip picks the button label: true gives go_upgrade and false gives go_open. Main and
        // tip texts are the same either way.
        String buyText = AppContextHolder.getApplication().getString(isVip ? R.string.go_upgrade : R.string.go_open);
        setContent(mainText, tipsText, buyText);
    }

    /**
     * Like showNoSdcard, but the tip is hidden instead of filled.
     */
    public void showNoSdcardVideo() {
        buyButton.setVisibility(GONE);
        imageError.setImageResource(R.mipmap.image_camera_show_error_sdcard_video);
        setText(AppContextHolder.getApplication().getString(R.string.playback_none_sdcard_video));
        tipText.setVisibility(GONE);
    }

    public void hideImage() {
        if (imageError != null) {
            imageError.setVisibility(GONE);
        }
    }

}
