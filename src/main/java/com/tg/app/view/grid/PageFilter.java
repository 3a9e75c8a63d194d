package com.tg.app.view.grid;

/**
 * The shape of one page of a paged grid: rows x columns items.
 */
public class PageFilter<T> {
    final int rows;
    final int columns;

    /** A square page of spanCount x spanCount items. */
    public PageFilter(int spanCount) {
        this.rows = Math.max(1, spanCount);
        this.columns = Math.max(1, spanCount);
    }
}
