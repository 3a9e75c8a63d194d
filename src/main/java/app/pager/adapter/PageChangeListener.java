/*
 * Callback that receives the loaded page items and the pager's scroll, selection and scroll-state
 * events.
 */
package app.pager.adapter;

import pagedata.PageItem;

import java.util.List;

public interface PageChangeListener {
    void onPagesLoaded(List<PageItem> pages);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
