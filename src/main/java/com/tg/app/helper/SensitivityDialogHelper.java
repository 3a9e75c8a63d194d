package com.tg.app.helper;

import android.content.Context;
import android.content.DialogInterface;

import com.appbase.custom.R;
import com.tg.app.widget.BottomRadioButtonSheetListDialog;
import com.tg.appcommon.android.TgLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bottom sheet with four sensitivity levels, preselects the current one, and routes the
 * picked level and the dismiss event to the caller's listeners. Both routes go through dispatch
 * helpers that log the event and call the listener only when it is non-null, so either listener
 * may be null.
 */
public class SensitivityDialogHelper {
    private static final String TAG = "BottomRadioSheetDialogHelper";

    private static void dispatchClick(final BottomRadioButtonSheetListDialog.OnItemSelectedListener listener, final int action, final String text) {
        TgLogger.infoWithProcess(TAG, "[showCollisionSensingSettings] onClick action = " + action);
        if (listener != null) {
            listener.onItemSelected(action, text);
        }
    }

    private static void dispatchDismiss(final DialogInterface.OnDismissListener listener, final DialogInterface dialog) {
        TgLogger.infoWithProcess(TAG, "[showCollisionSensingSettings] on dismiss !");
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }

    public static void showCollisionSensingSettings(Context context, int sensitivityLevel, final DialogInterface.OnDismissListener dismissListener, final BottomRadioButtonSheetListDialog.OnItemSelectedListener callback, String description) {
        TgLogger.infoWithProcess(TAG, "[showCollisionSensingSettings] current sensitivityLevel = " + sensitivityLevel);
        BottomRadioButtonSheetListDialog dialog = new BottomRadioButtonSheetListDialog(context);
        dialog.setDescription(description);
        // Each RadioItem pairs a level id with its label: high 3, mid 2, low 1, close 0.
        BottomRadioButtonSheetListDialog.RadioItem itemHigh = new BottomRadioButtonSheetListDialog.RadioItem(3, context.getString(R.string.settings_sensitivity_level_high));
        BottomRadioButtonSheetListDialog.RadioItem itemMid = new BottomRadioButtonSheetListDialog.RadioItem(2, context.getString(R.string.settings_sensitivity_level_mid));
        BottomRadioButtonSheetListDialog.RadioItem itemLow = new BottomRadioButtonSheetListDialog.RadioItem(1, context.getString(R.string.settings_sensitivity_level_low));
        BottomRadioButtonSheetListDialog.RadioItem itemClose = new BottomRadioButtonSheetListDialog.RadioItem(0, context.getString(R.string.settings_sensitivity_level_close));
        // Items are listed from high to close, so the index runs opposite to the level
        int selectedIndex;
        // For example, level 1 becomes index 2, the low item. Any level outside 0 to 3 gives -1.
        switch (sensitivityLevel) {
            case 0:
                selectedIndex = 3;
                break;
            case 1:
                selectedIndex = 2;
                break;
            case 2:
                selectedIndex = 1;
                break;
            case 3:
                selectedIndex = 0;
                break;
            default:
                selectedIndex = -1;
                break;
        }
        TgLogger.infoWithProcess(TAG, "[showCollisionSensingSettings] set selectedIndex = " + selectedIndex);
        // The add order must stay high, mid, low, close, because selectedIndex was computed for
        // that order.
        List<BottomRadioButtonSheetListDialog.RadioItem> items = new ArrayList<>();
        items.add(itemHigh);
        items.add(itemMid);
        items.add(itemLow);
        items.add(itemClose);
        dialog.updateItems(items);
        // selectedIndex is a list position, not a level, and -1 is passed on unchanged.
        dialog.selectItem(selectedIndex);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(curDialog -> dispatchDismiss(dismissListener, curDialog));
        dialog.setCallback((curAction, text) -> dispatchClick(callback, curAction, text));
        dialog.show();
    }
}
