/*
 * Compound view that inflates a player button layout into itself and paints that layout's image
 * button with a drawable taken from the srcMaker styled attribute. The XML constructors read the
 * attributes before inflating, because inflation applies the stored drawable.
 */
package com.tg.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tg.app.R;

public class ImageBlurView extends RelativeLayout {
    private static final String TAG = ImageBlurView.class.getSimpleName();

    /**
     * Holds the srcMaker drawable; it stays null when the view is built from code.
     */
    private Drawable background;

    public ImageBlurView(Context context) {
        super(context);
        // No attributes are read on this path, so the button receives a null background.
        setupButton(context);
    }

    public ImageBlurView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBlurView(Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
        setupButton(context);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.ImageBlurView);
        // Null when the XML gives no srcMaker value.
        background = array.getDrawable(R.styleable.ImageBlurView_srcMaker);

        array.recycle();
    }

    private void setupButton(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_player_button_view, this,
                true);
        ImageButton btnImage = view.findViewById(R.id.btn_image);
        btnImage.setBackground(background);
    }
}
