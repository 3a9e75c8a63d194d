/*
 * Callbacks for pager scroll progress, page selection and scroll state, plus start, end and reset
 * notifications.
 */
package app.ui.pager;

public interface PageChangeListener {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPageStart();

    void onPageEnd();

    void onPageReset();
}
