/*
 * Supplies a two-tab pager whose pages are placeholder fragments numbered from 1 and whose titles
 * come from a fixed array of string resources indexed by tab position.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tg.app.R;
import com.tg.app.activity.device.add.PlaceholderFragment;
import com.tg.appcommon.android.TgLogger;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private final Context context;

    @StringRes
    private static final int[] TITLE_RES_IDS = new int[]{R.string.txt_device_a, R.string.txt_device_b};

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        Resources resources = context.getResources();
        // Positions map straight into TITLE_RES_IDS, so only 0 and 1 are valid, matching getCount.
        int resId = TITLE_RES_IDS[position];
        String name = resources.getString(resId);
        TgLogger.debugLegacy("== txt = " + name);
        return context.getResources().getString(resId);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // Pages are 1-based: position 0 creates section 1.
        return PlaceholderFragment.newInstance(position + 1);
    }
}
