package com.fenvitro;

/**
 * Setup calls for a tab. Like the styler, each returns the tab so calls can be chained.
 */
public interface TabViewBuilder {

    TabView setTabTitleRes(int titleStringResId);

    TabView setTabIconRes(int iconRes);

    /**
     * Set whether this tab is selectable or not.
     * @param b if true, tab is selectable
     * @return this
     */
    TabView setSelectable(boolean b);

    TabView setTabId(int viewId);

    /**
     * Set the tab item width
     * @param tabItemWidthDp width of the tab item
     * @return  this
     */
    TabView setTabWidth(int tabItemWidthDp);
}
