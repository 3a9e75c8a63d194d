package app.notice;

import android.content.res.TypedArray;
import android.widget.ImageView;

import com.tg.app.R;

/**
 * Flags of the regions in R.array.country_regionEx, by their index in that array
 * (R.array.country_flags holds them in the same order).
 */
public class CountryFlags {

    public static void setFlag(ImageView view, int index) {
        if (view == null) {
            return;
        }
        TypedArray flags = view.getResources().obtainTypedArray(R.array.country_flags);
        try {
            if (index >= 0 && index < flags.length()) {
                view.setImageResource(flags.getResourceId(index, 0));
            }
        } finally {
            flags.recycle();
        }
    }
}
