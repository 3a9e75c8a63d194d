/*
 * Keeps a fixed, ordered list of fragments and serves them as pager pages, where position N is the
 * Nth fragment added through the Builder. Builder collects the fragments and build hands that list
 * to the constructor. Each page's title is read from its fragment's tag. Passing
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means only the page on screen reaches the resumed state.
 */
package com.tg.app;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContentFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * 构造方法
     */
    public ContentFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so an empty Builder gives a pager with no pages.
        return fragments.size();
    }

    /**
     * 获取子Fragment
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * 子Fragment名称
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // The tag is null unless the fragment was added with one, so titles may be null.
        return fragments.get(position).getTag();
    }


    /**
     * Builder实现类
     */
    public static class Builder {
        private FragmentManager fragmentManager;

        private final List<Fragment> fragments = new ArrayList<>();

        public Builder(FragmentManager fm) {
            this.fragmentManager = fm;
        }

        public ContentFragmentAdapter build() {
            return new ContentFragmentAdapter(fragmentManager, fragments);
        }

        public Builder addFragment(Fragment fragment) {
            // Fragments are appended, so call order sets page order. The same fragment can be
            // added twice.
            fragments.add(fragment);
            return this;
        }
    }
}
