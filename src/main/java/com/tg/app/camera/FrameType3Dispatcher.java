package com.tg.app.camera;

import com.tg.app.adapter.PrePositionAdapter;
import com.tg.app.adapter.PrePositionDialogAdapter;
import com.tg.app.adapter.PrePositionFragmentAdapter;
import com.tg.appcommon.android.AppContextHolder;

public class FrameType3Dispatcher {

    /**
     * Only values 1 through 6 are forwarded. Zero, negatives and 7 or more are dropped silently.
     */
    private static void dispatchFrameType(int frames) {
        if (frames > 0) {
            if (frames < 7) {
                // Both globally registered listeners are notified, dialog first and then fragment.
                // A listener that is missing or of another type is skipped.
                Object listener = AppContextHolder.getInstance().getGlobalObject(PrePositionDialogAdapter.TAG);
                Object listener1 = AppContextHolder.getInstance().getGlobalObject(PrePositionFragmentAdapter.TAG);
                if (listener instanceof PrePositionAdapter.OnPresetArrivedListener) {
                    PrePositionAdapter.OnPresetArrivedListener observer = (PrePositionAdapter.OnPresetArrivedListener) listener;
                    observer.onPresetArrived(frames);
                }
                if (listener1 instanceof PrePositionAdapter.OnPresetArrivedListener) {
                    PrePositionAdapter.OnPresetArrivedListener observer1 = (PrePositionAdapter.OnPresetArrivedListener) listener1;
                    observer1.onPresetArrived(frames);
                }
            }
        }
    }

    private static void onFrameType3Arrive(int frames) {
        FrameType3Dispatcher.dispatchFrameType(frames);
    }

    /**
     * A null camera is ignored and nothing is registered.
     */
    public static void registerFrameType3Callback(Cs2Camera cs2Camera) {
        if (cs2Camera != null) {
            cs2Camera.setOnFrameType3ArriveCallback(FrameType3Dispatcher::onFrameType3Arrive);
        }
    }
}
