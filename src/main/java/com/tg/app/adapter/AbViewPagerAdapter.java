/*
 * Pages a fixed list of prebuilt views through a ViewPager and uses each view as its own page key.
 * instantiateItem attaches the view, isViewFromObject matches by identity, and destroyItem
 * detaches it.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class AbViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> mViews;
    private Context mContext;

    @SuppressLint("UseSparseArrays")
    public AbViewPagerAdapter(Context context, ArrayList<View> views) {
        mContext = context;
        mViews = views;
    }

    @Override
    @NonNull
    public Object instantiateItem(View container, int position) {
        // Wraps the position into the list, so with three views position 4 shows view 1. A view
        // already attached to a parent cannot be added again.
        position = position % getCount();
        View view = mViews.get(position);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
