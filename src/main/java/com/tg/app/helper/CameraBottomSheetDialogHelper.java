/*
 * Fills a BottomSheetListDialog with rows, attaches the click listener, sets or clears the
 * highlighted row, then shows the dialog. The default and resolution variants build their rows
 * from a list of strings. In that list, index 0 holds the currently chosen title and the later
 * indices hold the choices. Both variants look for the row that matches index 0 and pass its
 * position to setupSheet, where -1 means nothing is highlighted. The list and bell variants always
 * open with no selection.
 */
package com.tg.app.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tg.app.widget.BottomSheetListDialog;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.DeviceBellBean;

import java.util.ArrayList;
import java.util.List;

public class CameraBottomSheetDialogHelper {

    /**
     * Shared tail of the default and resolution sheets. Rows and listener are set before show so
     * the dialog opens with its final content. A position of -1 clears any earlier highlight
     * instead of selecting a row.
     */
    private static void setupSheet(@NonNull BottomSheetListDialog sheetDialog, BottomSheetListDialog.OnItemSelectedListener listener, List<BottomSheetListDialog.BottomSheetItem> items, int selectedPosition) {
        sheetDialog.setItems(items);
        sheetDialog.setOnItemClickListener(listener);
        if (selectedPosition == -1) {
            sheetDialog.clearSelection();
        } else {
            sheetDialog.setSelectedPosition(selectedPosition);
        }
        sheetDialog.show();
    }

    public static void showListSheet(@NonNull BottomSheetListDialog sheetDialog, List<BottomSheetListDialog.BottomSheetItem> items, BottomSheetListDialog.OnItemSelectedListener listener) {
        sheetDialog.setItems(items);
        sheetDialog.setOnItemClickListener(listener);
        sheetDialog.clearSelection();
        sheetDialog.show();
    }

    public static void showBellSheet(@NonNull BottomSheetListDialog sheetDialog, List<DeviceBellBean> bells, BottomSheetListDialog.OnItemSelectedListener listener) {
        sheetDialog.setBells(bells);
        sheetDialog.setOnItemClickListener(listener);
        sheetDialog.clearSelection();
        sheetDialog.show();
    }

    public static void showDefaultSheet(@NonNull BottomSheetListDialog sheetDialog,
                                        List<String> resources, BottomSheetListDialog.OnItemSelectedListener listener) {
        List<BottomSheetListDialog.BottomSheetItem> items = new ArrayList<>();
        // resources needs at least four entries, because indices 1 to 3 are read below without a
        // check. A fifth entry, when present, becomes the first row, with type 6.
        if (resources.size() > 4) {
            items.add(new BottomSheetListDialog.BottomSheetItem(6, 0, resources.get(4)));
        }
        BottomSheetListDialog.BottomSheetItem item1 = new BottomSheetListDialog.BottomSheetItem(3, 0, resources.get(1));
        BottomSheetListDialog.BottomSheetItem item2 = new BottomSheetListDialog.BottomSheetItem(4, 0, resources.get(2));
        BottomSheetListDialog.BottomSheetItem item3 = new BottomSheetListDialog.BottomSheetItem(5, 0, resources.get(3));
        // Rows are added in reverse index order. With five entries the sheet reads [r4, r3, r2,
        // r1], and the selected position refers to that order.
        items.add(item3);
        items.add(item2);
        items.add(item1);
        int selectedPosition = -1;
        // Example: resources = ["B", "A", "B", "C"] gives rows [C, B, A]. The title at row 1
        // equals resources.get(0), so row 1 is highlighted. If no title matches, the position
        // stays -1 and nothing is selected.
        for (int i = 0; i < items.size(); i++) {
            if (resources.get(0).equals(items.get(i).title)) {
                selectedPosition = i;
                break;
            }
        }

        setupSheet(sheetDialog, listener, items, selectedPosition);
    }

    public static void showResolutionSheet(@NonNull BottomSheetListDialog sheetDialog, List<String> resources, int selectedPosition, BottomSheetListDialog.OnItemSelectedListener listener) {
        // Null or empty input only logs and returns, so no sheet is shown.
        if (resources == null || resources.size() == 0) {
            TgLogger.infoWithProcess("CameraBottomSheetDialogHelper", "createResolutionSheetDialogHelper size  null or empty");
            return;
        }
        List<BottomSheetListDialog.BottomSheetItem> items = new ArrayList<>();
        int temSelectedPosition = -1;
        int matchCount = 0;
        // Index 0 is the current value, not a choice, so rows start at resources.get(1) and row
        // i-1 holds resources.get(i). When several rows equal the current value, the last match is
        // kept.
        for (int i = 1; i < resources.size(); i++) {
            items.add(new BottomSheetListDialog.BottomSheetItem(7, 0, resources.get(i)));
            if (TextUtils.equals(resources.get(0), resources.get(i))) {
                temSelectedPosition = i - 1;
                matchCount++;
            }
        }

        // Several matching rows make the computed row ambiguous, so a caller-supplied position
        // other than -1 takes over. With a single match, the computed row wins even if
        // selectedPosition differs. Example: ["HD", "HD", "SD", "HD"] matches rows 0 and 2, giving
        // 2 unless the caller passes its own position.
        if (matchCount > 1) {
            //判断后一级相同情况
            if (selectedPosition != -1) {
                //看是否中途切换过，动过，动过直接用，没动过就用后一级计算出来的
                temSelectedPosition = selectedPosition;
            }
        }
        setupSheet(sheetDialog, listener, items, temSelectedPosition);

    }
}
