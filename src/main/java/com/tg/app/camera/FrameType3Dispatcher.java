/*
 * Connects a Cs2Camera's frame-type-3 callback to the preset listeners stored in AppContextHolder
 * under the dialog and fragment adapter tags. Each preset number that arrives goes through
 * dispatchFrameType, which forwards only values 1 to 6.
 */
package com.tg.app.camera;

import com.tg.app.adapter.PrePositionAdapter;
import com.tg.app.adapter.PrePositionDialogAdapter;
import com.tg.app.adapter.PrePositionFragmentAdapter;
import com.tg.appcommon.android.AppContextHolder;

public class FrameType3Dispatcher {

    /**
     * A presetNum of 0 or 7 is dropped. Each stored object is notified only if it implements
     * OnPresetArrivedListener, so a missing listener is skipped, and both can receive the same
     * preset.
     */
    private static void dispatchFrameType(int presetNum) {
        if (presetNum > 0) {
            if (presetNum < 7) {
                Object dialogListener = AppContextHolder.getInstance().getGlobalObject(PrePositionDialogAdapter.TAG);
                Object fragmentListener = AppContextHolder.getInstance().getGlobalObject(PrePositionFragmentAdapter.TAG);
                if (dialogListener instanceof PrePositionAdapter.OnPresetArrivedListener) {
                    PrePositionAdapter.OnPresetArrivedListener observer = (PrePositionAdapter.OnPresetArrivedListener) dialogListener;
                    observer.onPresetArrived(presetNum);
                }
                if (fragmentListener instanceof PrePositionAdapter.OnPresetArrivedListener) {
                    PrePositionAdapter.OnPresetArrivedListener observer = (PrePositionAdapter.OnPresetArrivedListener) fragmentListener;
                    observer.onPresetArrived(presetNum);
                }
            }
        }
    }

    private static void onFrameType3Arrive(int presetNum) {
        FrameType3Dispatcher.dispatchFrameType(presetNum);
    }

    /**
     * A null camera registers nothing, and no presets are dispatched for it.
     */
    public static void registerFrameType3Callback(Cs2Camera cs2Camera) {
        if (cs2Camera != null) {
            cs2Camera.setOnFrameType3ArriveCallback(FrameType3Dispatcher::onFrameType3Arrive);
        }
    }
}
