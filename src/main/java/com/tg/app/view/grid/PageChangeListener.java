package com.tg.app.view.grid;

/**
 * Page events of a RecyclerView shown page by page, as a page indicator reports them.
 */
public interface PageChangeListener {
    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
