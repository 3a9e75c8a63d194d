/*
 * An item decoration that gives every item, including the last, a bottomSpace-pixel gap below it
 * and no offset on any other side.
 */
package com.zaldefen.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewSpaceItemDecoration extends RecyclerView.ItemDecoration {
    int bottomSpace = 0;

    public RecyclerViewSpaceItemDecoration(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = 0;
        outRect.right = 0;
        // The value is in pixels; for example 16 adds 16 px under each row, and the top, left and
        // right offsets are forced to 0.
        outRect.bottom = bottomSpace;
        outRect.top = 0;

    }

}
