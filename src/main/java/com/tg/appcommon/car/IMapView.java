package com.tg.appcommon.car;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base for map views: the host forwards its lifecycle calls here (onCreate, onStart, onResume,
 * onPause, onStop, onLowMemory, onSaveState, onDestroy), and each subclass supplies the actual map.
 */
public abstract class IMapView extends RelativeLayout {

    public IMapView(Context context) {
        super(context);
    }

    public IMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setTGMapViewMoveListener(MapViewMoveListener l);

    public abstract void onCreate(@NonNull Bundle savedInstanceState);

    public abstract void moveCamera(double latitude, double longitude, float direction);

    public abstract void onDestroy();

    public abstract void onSaveState(@NonNull Bundle outState);

    public abstract void setDeviceItem(Parcelable parcelable);

    public abstract void onResume();

    public abstract void onPause();

    public abstract boolean isMapReady();

    public abstract void onStart();

    public abstract void requestDrivePosition(boolean fromUser, String uuid);

    public abstract void setAllGesturesEnabled(boolean enabled);

    public abstract void setLocationSuccessPhone(boolean setLocationSuccessPhone);

    public abstract void onStop();

    public abstract void onLowMemory();

    /**
     * Registered through setTGMapViewMoveListener. It receives the device's speed and is asked for
     * the location permission when the user locates the phone.
     */
    public interface MapViewMoveListener {
        void onSpeedChanged(double speed);

        boolean requestLocationPermission();
    }
}
