/*
 * Serves a fixed list of prebuilt views as ViewPager pages. A page's view is added to the
 * container when the page is instantiated and removed when it is destroyed.
 */
package com.tg.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class TGViewPagerAdapter extends PagerAdapter {

    private final ArrayList<View> pages;

    public TGViewPagerAdapter(ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is its view, so identity comparison is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulo wraps the position, e.g. 5 with 3 pages gives page 2. An empty list would
        // divide by zero here.
        View pageView = pages.get(position % getCount());
        container.addView(pageView);
        return pageView;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }
}
