/*
 * Dialog variant that lists stored presets in order and appends one add cell while fewer than six
 * exist.
 */
package com.tg.app.adapter;

import android.content.Context;

public class PrePositionDialogAdapter extends PrePositionAdapter {
    public PrePositionDialogAdapter(Context context, PositionListener listener) {
        super(context, listener);
    }

    public static final String TAG = "PrePositionDialogAdapter";

    @Override
    public int getItemCount() {
        int sizePoint = points.size();
        sizePoint = Math.min(sizePoint, 6);
        if (editMode) {
            return sizePoint;
        }

        // E.g. 3 points give 4 cells, the fourth being the add cell; edit mode hides it.
        return sizePoint == 6 ? 6 : (sizePoint + 1);
    }
}
