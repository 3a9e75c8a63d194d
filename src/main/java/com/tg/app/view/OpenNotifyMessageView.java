/*
 * Compound view that inflates the open-notification layout into itself and exposes that layout's
 * login button so a host can attach its own handling; the view sets no listeners itself.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tg.app.R;

public class OpenNotifyMessageView extends RelativeLayout {
    private static final String TAG = OpenNotifyMessageView.class.getSimpleName();

    public OpenNotifyMessageView(Context context) {
        super(context);
        initView(context);
    }

    public OpenNotifyMessageView(Context context, @Nullable AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so every constructor ends in initView.
        this(context, attrs, 0);
    }

    public OpenNotifyMessageView(Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private Button loginButton;

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_open_notifymessage, this, true);
        // Set during construction; getButton returns null only if the inflated layout has no view
        // with this id.
        loginButton = view.findViewById(R.id.login);
    }


    public Button getButton() {
        return loginButton;
    }

}
