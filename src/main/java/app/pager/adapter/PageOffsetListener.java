/*
 * Callback for a page's motion: offset and move updates carry count, position, offset and settled
 * flag.
 */
package app.pager.adapter;

public interface PageOffsetListener {
    void onPageOffset(int pageCount, int position, float offset, boolean isSettled);

    void onPageMoved(int pageCount, int position, float offset, boolean isSettled);

    void onPageStarted(int pageCount, int position);

    void onPageSettled(int pageCount, int position);
}
