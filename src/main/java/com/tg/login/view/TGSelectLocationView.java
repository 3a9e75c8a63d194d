/*
 * Shows the current country code with a matching flag, and opens CountryRegionActivity when the
 * row is tapped. The host activity is held through a WeakReference, set by refreshCountry or
 * setActivity; before either call, or once the activity is collected, taps do nothing.
 * refreshCountry reads the code from CountryCodeHelper, skips redrawing when it matches the stored
 * value ignoring case, and otherwise updates the text and picks the flag by matching entries of
 * the country_regionEx array.
 */
package com.tg.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.notice.CountryFlags;

import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.CountryCodeHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.login.R;
import com.tg.login.activity.CountryRegionActivity;

import java.lang.ref.WeakReference;

public class TGSelectLocationView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = TGSelectLocationView.class.getSimpleName();
    private TextView locationText;
    private ImageView locationIcon;

    private String country;
    /**
     * A weak reference, so this view does not keep a finished activity from being collected.
     */
    private WeakReference<Activity> activityRef;


    public TGSelectLocationView(Context context) {
        super(context);
        initView(context);
    }

    public TGSelectLocationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGSelectLocationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_location, this, true);
        view.findViewById(R.id.ll_select_location).setOnClickListener(this);
        locationText = findViewById(R.id.text_location);
        locationIcon = findViewById(R.id.image_location);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_select_location) {
            // The reference is read twice; both checks guard against the activity being gone.
            if(activityRef != null && activityRef.get() != null) {
                activityRef.get().startActivity(new Intent(activityRef.get(),
                        CountryRegionActivity.class));
            }
        }
    }


    public void refreshCountry(Activity activity) {
        // The activity is stored before the early return, so it is updated even when the country
        // has not changed.
        activityRef = new WeakReference<>(activity);

        String country = CountryCodeHelper.getCountryCode(AppContextHolder.getContext());
        // On the first call the stored country is null, so equalsIgnoreCase is false and the view
        // is filled.
        if(country.equalsIgnoreCase(this.country)) {
            return;
        }
        this.country = country;

        TgLogger.debug(TAG,"country = " + country);
        locationText.setText(this.country);

        String[] countryStrings = getResources().getStringArray(R.array.country_regionEx);
        // This is a substring match, and every matching entry calls setFlag, so the last matching
        // index decides the flag. With no match the icon keeps its previous image.
        for (int i = 0 ; i < countryStrings.length ; i++) {
            // 简单的模糊匹配
            if(countryStrings[i].contains(country)) {
                CountryFlags.setFlag(locationIcon,i);
            }
        }
    }

    public String getCountry() {
        // Null until refreshCountry has run at least once.
        return country;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }
}
