package com.tg.app.view.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders items for a horizontal grid shown page by page. Such a grid fills each column top to
 * bottom, so the items of every page are reordered to read row by row, and the last page is
 * filled up with nulls to a whole page.
 */
public final class PageUtils {
    private PageUtils() {
    }

    /** Null for a null list. */
    public static <T> List<T> filterByPage(PageFilter<T> filter, List<T> items) {
        if (items == null) {
            return null;
        }
        int pageSize = filter.rows * filter.columns;
        int pages = (items.size() + pageSize - 1) / pageSize;
        List<T> out = new ArrayList<>(pages * pageSize);
        for (int page = 0; page < pages; page++) {
            for (int column = 0; column < filter.columns; column++) {
                for (int row = 0; row < filter.rows; row++) {
                    int index = page * pageSize + row * filter.columns + column;
                    out.add(index < items.size() ? items.get(index) : null);
                }
            }
        }
        return out;
    }
}
