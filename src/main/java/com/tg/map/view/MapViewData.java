/*
 * Abstract base for the app's map views. It holds the marker drawables and mode options read from
 * the TGMapView XML attributes, the current DeviceItem, and a repeating task that polls the
 * device's drive position. startDriveTimer arms the task only when DeviceItemHelper.hasCarServer
 * accepts the device. Each tick calls requestDrivePosition(false, uuid) unless modeFunc is 2 or
 * 100. The HTTP result then goes to the onDriveMove or onDriveMoveFailed hook that a subclass
 * overrides. Polling runs until stopDriveTimer is called.
 */
package com.tg.map.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.appbase.custom.base.DrivePostion;
import com.tg.appcommon.android.RepeatingTask;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.car.IMapView;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.map.R;
import com.tg.mapex.helper.DriveHttpApi;

public abstract class MapViewData extends IMapView {
    protected final static String TAG = MapViewData.class.getSimpleName();
    protected IMapView.MapViewMoveListener moveListener;

    protected Drawable onlineDrawable;

    protected Drawable offlineDrawable;

    protected Drawable locationDrawable;

    protected int mapStyle = 0;

    protected int modeFunc = 0;

    protected boolean showGpsWarning = true;

    protected boolean showDeviceLocation = true;

    protected DrivePostion drivePosition;

    protected DeviceItem deviceItem;

    /**
     * Scales DEFAULT_TIMEOUT_MS when the drive timer starts; at 1 the value passed is 5000 ms.
     */
    protected int timerMultiplier = 1;

    protected boolean isCarMode = false;

    protected boolean isFenceMode = false;

    protected MapGPSWarningView gpsWarningView;

    /**
     * Read and set by subclasses so that map SDK setup runs once per instance even when it is
     * reached from more than one lifecycle path.
     */
    protected boolean isMapInitialized = false;

    private static final int DEFAULT_TIMEOUT_MS = 5000;

    /**
     * Must stay declared above driveMoveTimer: field initializers run in textual order, so moving
     * it below would hand the RepeatingTask a null handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());



    public MapViewData(Context context) {
        super(context);
    }

    public MapViewData(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapViewData(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDeviceItem(Parcelable item) {
        // Any other Parcelable, including null, is ignored and the previous deviceItem is kept.
        if (item instanceof DeviceItem) {
            this.deviceItem = (DeviceItem) item;
        }
    }




    @Override
    public void setTGMapViewMoveListener(IMapView.MapViewMoveListener moveListener) {
        this.moveListener = moveListener;
    }




    public void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // Defaults when an attribute is absent: modeFunc 0, mapStyle 0, both booleans true,
        // drawables null.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TGMapView);
        onlineDrawable = ta.getDrawable(R.styleable.TGMapView_deviceOnlineMaker);
        offlineDrawable = ta.getDrawable(R.styleable.TGMapView_deviceOfflineMaker);
        locationDrawable = ta.getDrawable(R.styleable.TGMapView_locationMaker);
        modeFunc = ta.getInt(R.styleable.TGMapView_modeFunc, 0);
        mapStyle = ta.getInt(R.styleable.TGMapView_mapStyle, 0);
        showGpsWarning = ta.getBoolean(R.styleable.TGMapView_showGPSWarningView, true);
        showDeviceLocation = ta.getBoolean(R.styleable.TGMapView_showDeviceLocation, true);
        TgLogger.debug(TAG,"func = "+modeFunc);
        // Must come after every read, because a recycled TypedArray can no longer be queried.
        ta.recycle();
    }



    public void setModeFlags(boolean isCar, boolean isFence) {
        isCarMode = isCar;
        isFenceMode = isFence;
    }

    public void startDriveTimer(){
        if(DeviceItemHelper.hasCarServer(deviceItem)) {
            // The cast to long happens before the multiply, so a large multiplier cannot overflow
            // int; with timerMultiplier 1 the value is 1 × 5000 = 5000.
            driveMoveTimer.start((long) timerMultiplier * DEFAULT_TIMEOUT_MS, false);
        }
    }

     /**
      * Fetches the position for uuid and reports through onDriveMove or onDriveMoveFailed.
      * Timer-driven calls pass fromUser false.
      */
     @Override
     public void requestDrivePosition(boolean fromUser, String uuid){
        TgLogger.debugLegacy("getDriveMoveInfo location = "+fromUser);
        TgLogger.logStackTraceDefault();
         DriveHttpApi.getDrivePosition(uuid, new DriveHttpApi.ResultCallback<DrivePostion>() {
             @Override
             public void onSuccess(DrivePostion drivePosition) {
                 onDriveMove(drivePosition, fromUser); // Delegate to subclass
             }

             @Override
             public void onError(int code, String errorMessage) {
                 // The error code and message are dropped; the hook only learns whether the
                 // request came from the user.
                 onDriveMoveFailed(fromUser); // Delegate to subclass
             }
         });
     }

    protected final RepeatingTask driveMoveTimer = new RepeatingTask(mainHandler) {
        @Override
        public void doWork() {
            // modeFunc is read on every tick, so a change takes effect at the next run without
            // restarting the timer.
            int func = modeFunc;
            // modes 2 and 100 skip the periodic position refresh
            if (func != 2 && func != 100) {
                requestDrivePosition(false, deviceItem.uuid);
            }
        }
    };

    public void stopDriveTimer() {
        driveMoveTimer.stop();
    }


    /**
     * These are empty hooks that subclasses override. fromUser is the flag given to requestDrivePosition.
     */
    public void onDriveMove(DrivePostion carTimeOut, boolean fromUser){

    }

    public void onDriveMoveFailed(boolean fromUser){

    }


}
