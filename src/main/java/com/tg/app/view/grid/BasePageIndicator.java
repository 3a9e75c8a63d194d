/*
 * Derives a page count and current page from a RecyclerView so a subclass can draw them.
 * setRecyclerView attaches one scroll listener: each scroll recomputes pageOffset from the scroll
 * offset and passes it on to the PageChangeListener. When scrolling stops, updatePage takes the
 * page from the first laid-out child's adapter position, and selectPage stores it and notifies on
 * change. Subclasses read currentPage and pageOffset while drawing, and pageColumn must equal the
 * items per page for the counts to match.
 */
package com.tg.app.view.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Follows a RecyclerView shown page by page (pageColumn items a page): knows the page count and
 * the current page, and reports page events to its listener.
 */
public class BasePageIndicator extends View {
    /**
     * Null until setRecyclerView, and getPageCount returns 0 while it is.
     */
    protected RecyclerView recyclerView;
    /**
     * setPageColumn keeps this at least 1, so the page divisions never divide by zero.
     */
    protected int pageColumn = 1;
    protected int currentPage;
    /**
     * Fraction of one visible extent scrolled past the page start, from 0 up to below 1;
     * selectPage resets it to 0.
     */
    protected float pageOffset;
    private PageChangeListener listener;

    /**
     * A single instance, so exactly this object can be removed from a previously attached list.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            if (listener != null) {
                listener.onPageScrollStateChanged(newState);
            }
            // The page is only re-read once scrolling stops, so currentPage does not change in the
            // middle of a fling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updatePage();
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // The visible length along the scroll axis counts as one page. Without a layout
            // manager both values fall back to the vertical axis.
            int extent = rv.getLayoutManager() != null && rv.getLayoutManager().canScrollHorizontally()
                    ? rv.computeHorizontalScrollExtent() : rv.computeVerticalScrollExtent();
            int scrolled = rv.getLayoutManager() != null && rv.getLayoutManager().canScrollHorizontally()
                    ? rv.computeHorizontalScrollOffset() : rv.computeVerticalScrollOffset();
            if (extent > 0) {
                // Example: extent 1000 and scrolled 2350 give page 2, offset 0.35 and 350 pixels.
                // This page comes from the extent, not from pageColumn.
                int page = scrolled / extent;
                pageOffset = (scrolled % extent) / (float) extent;
                if (listener != null) {
                    listener.onPageScrolled(page, pageOffset, scrolled % extent);
                }
                invalidate();
            }
        }
    };

    public BasePageIndicator(Context context) {
        super(context);
    }

    public BasePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Detaches from the old list so its scrolls no longer reach this view.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        refreshPages();
    }

    public void setPageColumn(int pageColumn) {
        this.pageColumn = Math.max(1, pageColumn);
        refreshPages();
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }

    public int getPageCount() {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return 0;
        }
        int count = recyclerView.getAdapter().getItemCount();
        // Ceiling division: 10 items with 4 per page give 3 pages, and 0 items give 0.
        return (count + pageColumn - 1) / pageColumn;
    }

    /** Scrolls the list to the first item of this page. */
    public void setCurrentItem(int page) {
        // Pages outside 0 to count minus 1 are ignored.
        if (recyclerView != null && page >= 0 && page < getPageCount()) {
            recyclerView.smoothScrollToPosition(page * pageColumn);
            // Selected at once, before the smooth scroll finishes; the idle state later re-selects
            // from the first child.
            selectPage(page);
        }
    }

    /** Takes a new item count into account. */
    public void refreshPages() {
        // Clamps the page after the item count shrinks, and falls back to 0 when there are no
        // pages.
        if (currentPage >= getPageCount()) {
            currentPage = Math.max(0, getPageCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    private void updatePage() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null || recyclerView.getChildCount() == 0) {
            return;
        }
        // Example: first child at adapter position 9 with 4 items per page gives page 2.
        int first = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        // A child without an adapter position leaves the page as it is.
        if (first != RecyclerView.NO_POSITION) {
            selectPage(first / pageColumn);
        }
    }

    private void selectPage(int page) {
        // The offset is cleared even when the page stays the same, so drawing settles on the page.
        pageOffset = 0f;
        // onPageSelected only fires on a real change of page.
        if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.onPageSelected(page);
            }
        }
        invalidate();
    }
}
