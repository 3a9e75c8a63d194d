/*
 * Keeps a list of BannerItem entries for an XBanner and pushes it to the view. items is the
 * helper's own list: addItem only grows it, and the banner sees the entries once startAutoPlay or
 * setBannerItems hands the data over. Most methods use banner directly, so a banner must first be
 * given through the constructor or setBanner. getRealCount and setBannerVisible accept a null
 * banner.
 */
package com.tg.app.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import banner.BannerInfo;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.xbanner.XBanner;
import com.tg.app.R;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.TgLogger;

import java.util.ArrayList;
import java.util.List;

public class BannerHelper {
    private List<BannerItem> items = new ArrayList<>();
    private XBanner banner;

    public BannerHelper() {
    }

    public BannerHelper(XBanner banner) {
        this.banner = banner;
    }

    public void startAutoPlay() {
        banner.setBannerData(items);
        banner.setAutoPlayAble(true);
    }

    public int getRealCount() {
        if (banner != null)
            return banner.getRealCount();
        return 0;
    }

    public void setBanner(XBanner banner) {
        this.banner = banner;
    }

    /**
     * Installs the image loader, which draws each model's URL into its ImageView and skips null
     * items and empty URLs. It also sets the placeholder drawable for the banner.
     */
    public void setupBanner(final Context context) {
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner xBanner, Object o, View view, int i) {

            }
        });
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                BannerItem item = (BannerItem) model;
                if (item != null) {
                    String url = item.getImageUrl();
                    if (!StringUtils.isEmpty(url)) {
                        ImageUtils.loadImage(context, (ImageView) view, url, false, false);
                    }
                }
            }
        });
        banner.setBannerPlaceholderImg(R.drawable.shape_dialog_playback_time, ImageView.ScaleType.CENTER_CROP);

    }

    public int getCurrentPosition() {
        return banner.getBannerCurrentItem();
    }

    /**
     * Out-of-range positions, including -1, give an empty string instead of throwing.
     */
    public String getImageUrl(int position) {
        if (position > -1 && position < items.size()) {
            return items.get(position).imageUrl;
        }
        return "";
    }

    public void setBannerVisible(boolean show) {
        // With no real pages, the banner is hidden whatever show says.
        if (banner != null && banner.getRealCount() > 0) {
            banner.setVisibility(show ? View.VISIBLE : View.GONE);
            TgLogger.debugLegacy("banner showBanner size = " + items.size());
        } else if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Stops auto play before handing over the now empty list.
     */
    public void clearBanner() {
        items.clear();
        banner.stopAutoPlay();
        banner.setBannerData(items);
    }

    /**
     * The helper copies the entries into items, but the banner receives the caller's list itself.
     */
    public void setBannerItems(List<BannerItem> items_) {
        banner.setAutoPlayAble(true);
        items.clear();
        items.addAll(items_);
        banner.setBannerData(items_);
    }

    /**
     * add data
     */
    public void addItem(BannerItem bannerItem) {
        items.add(bannerItem);
        TgLogger.debugLegacy("banner addData size = " + items.size());
    }

    /**
     * Model handed to XBanner; loadBanner reads its image URL.
     */
    public static class BannerItem implements BannerInfo {
        private String imageUrl;
        private String title;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public String getTitle() {
            return title;
        }
    }
}
