/*
 * Holds a view's position, scale, mode and pivot values across state saving, writing them to and
 * reading them from a Parcel after the superclass state.
 */
package com.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class SavedState extends View.BaseSavedState {

    public float x;
    public float y;
    public float scale;
    public int mode;
    public float pivotX;
    public float pivotY;

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Fields are written in a fixed order that the Parcel constructor must read back in
        // exactly the same order and types; adding a field means changing both.
        out.writeFloat(x);
        out.writeFloat(y);
        out.writeFloat(scale);
        out.writeInt(mode);
        out.writeFloat(pivotX);
        out.writeFloat(pivotY);
    }

    /**
     * Parcelable requires this static CREATOR so the framework can rebuild the object from a
     * Parcel.
     */
    public static final Parcelable.Creator<SavedState> CREATOR
            = new Parcelable.Creator<SavedState>() {
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };

    /**
     * Used when saving: wraps the superclass state, and the public fields stay at zero until
     * assigned.
     */
    public SavedState(Parcelable superState) {
        super(superState);
    }

    private SavedState(Parcel in) {
        super(in);
        x = in.readFloat();
        y = in.readFloat();
        scale = in.readFloat();
        mode = in.readInt();
        pivotX = in.readFloat();
        pivotY = in.readFloat();
    }
}
