/*
 * Builds one ViewPager page per title string, each page a centered black TextView showing that
 * title. instantiateItem creates a page and adds it to the container, and destroyItem removes it.
 * isViewFromObject compares with == because the page object is the view itself. getItemPosition
 * maps a page back to its index through its text, so pages can follow changes to the titles list.
 */
package com.tg.app.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ExamplePagerAdapter extends PagerAdapter {

    private List<String> titles;

    public ExamplePagerAdapter(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getItemPosition(Object object) {
        // A page whose text is no longer in the list returns POSITION_NONE, so the pager removes
        // it. With duplicate titles, indexOf returns the first match.
        TextView textView = (TextView) object;
        String title = textView.getText().toString();
        int index = this.titles.indexOf(title);

        if (index >= 0) {
            return index;
        }

        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView textView = new TextView(container.getContext());
        textView.setText(titles.get(position));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        // With no unit given, the size is in sp.
        textView.setTextSize(24);

        container.addView(textView);

        return textView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
