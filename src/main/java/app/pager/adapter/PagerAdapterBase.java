/*
 * Abstract source of pages for a pager. Subclasses supply the page count, one PageOffsetListener
 * per page index, and a single PageChangeListener. Observers registered through the final methods
 * are told of data changes or invalidation through one shared DataSetObservable.
 */
package app.pager.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class PagerAdapterBase {
    /**
     * Notifications reach only the observers currently registered on this adapter's observable.
     */
    private final DataSetObservable observable = new DataSetObservable();

    /**
     * Create a page.
     *
     * @param page    index in the pager
     */
    public abstract PageOffsetListener createPageView(Context context, int page);

    public abstract PageChangeListener createPageCallback(Context context);

    /**
     * Return the width of the page,
     * The default return value is 1.0f.
     */
    public float getPageWidth(Context context, int page) {
        // Pages default to full width unless a subclass overrides this for a given page.
        return 1.f;
    }

    public abstract int getCount();

    public final void notifyDataSetInvalidated() {
        observable.notifyInvalidated();
    }

    public final void registerDataSetObserver(final DataSetObserver observer) {
        // Android's Observable throws IllegalStateException if the same observer is registered
        // twice, or on unregister if it was never registered.
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(final DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
