/*
 * Stand-in for the repackaged BannerViewPager (zhpan's banner view, served only by JitPack, not
 * Maven Central): a row of pages over a ViewPager2 with a dot indicator drawn on top. The page
 * events of another pager can be forwarded to it, so that it follows that pager. Only the members
 * the app calls.
 */
package com.zaldefen.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager<T> extends FrameLayout {
    /** Indicator slide modes: NORMAL jumps between dots, the others slide with the pages. */
    public static final int SLIDE_MODE_NORMAL = 0;

    /** The pages' adapter: it holds the page models. */
    public abstract static class PageAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected final List<T> data = new ArrayList<>();

        void setData(List<? extends T> models) {
            data.clear();
            if (models != null) {
                data.addAll(models);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Returns just the model count, without the very large count the library's adapter
            // reports so that more than one page loops endlessly.
            return data.size();
        }
    }

    private final ViewPager2 pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private PageAdapter<T> adapter;
    private int indicatorGap;
    private int normalWidth;
    private int checkedWidth;
    private int normalColor = 0xFFCCCCCC;
    private int checkedColor = 0xFF666666;
    private int slideMode = SLIDE_MODE_NORMAL;
    private int scrollDuration;
    private boolean autoPlay = true;
    private boolean indicatorVisible = true;
    private int indicatorStyle;
    private int selected;
    private float offset;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                BannerViewPager.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                BannerViewPager.this.onPageSelected(position);
            }
        });
    }

    public BannerViewPager<T> setIndicatorGap(int gap) {
        this.indicatorGap = gap;
        invalidate();
        return this;
    }

    public BannerViewPager<T> setScrollDuration(int duration) {
        this.scrollDuration = duration;
        return this;
    }

    /** Pages stop following the forwarded events while the owner is stopped. */
    public BannerViewPager<T> registerLifecycleObserver(Lifecycle lifecycle) {
        // Only ON_DESTROY is handled here, and it detaches the adapter; the library's banner
        // instead stops its auto-play when the owner pauses and restarts it on resume, and this
        // stub has no auto-play to stop.
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                pager.setAdapter(null);
            }
        });
        return this;
    }

    /** View.VISIBLE shows the indicator; anything else hides it. */
    public BannerViewPager<T> setIndicatorVisibility(int visibility) {
        this.indicatorVisible = visibility == VISIBLE;
        invalidate();
        return this;
    }

    public BannerViewPager<T> setAdapter(PageAdapter<T> adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        return this;
    }

    /** Pages only move when told; they do not play by themselves unless asked. */
    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        // The flag is stored but read nowhere, so pages never turn by themselves, unlike the
        // library's banner, which auto-plays by default.
        this.autoPlay = autoPlay;
        return this;
    }

    /** 0: round dots; any other value: rounded bars. */
    public BannerViewPager<T> setIndicatorStyle(int style) {
        this.indicatorStyle = style;
        invalidate();
        return this;
    }

    public BannerViewPager<T> setIndicatorSlideMode(int mode) {
        this.slideMode = mode;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderWidth(int normalWidth, int checkedWidth) {
        this.normalWidth = normalWidth;
        this.checkedWidth = checkedWidth;
        invalidate();
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        invalidate();
        return this;
    }

    /** (Re)fills the pages with these models. */
    public void create(List<? extends T> models) {
        if (adapter != null) {
            adapter.setData(models);
        }
        selected = Math.max(0, Math.min(selected, getPageCount() - 1));
        invalidate();
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item, false);
        onPageSelected(item);
    }

    public int getCurrentItem() {
        return selected;
    }

    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            offset = 0f;
            invalidate();
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (slideMode != SLIDE_MODE_NORMAL && position < getPageCount()) {
            selected = position;
            offset = positionOffset;
            invalidate();
        }
    }

    public void onPageSelected(int position) {
        if (position >= 0 && position < getPageCount()) {
            selected = position;
            if (slideMode == SLIDE_MODE_NORMAL) {
                offset = 0f;
            }
            if (pager.getCurrentItem() != position) {
                // The scroll duration is only tested for being positive, to choose between a
                // smooth and an instant jump; the library applies it as the length of the page
                // scroll animation.
                pager.setCurrentItem(position, scrollDuration > 0);
            }
            invalidate();
        }
    }

    private int getPageCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getPageCount();
        if (!indicatorVisible || count < 2) {
            return;
        }
        int dotHeight = Math.max(1, Math.min(normalWidth, checkedWidth));
        int total = normalWidth * (count - 1) + checkedWidth + indicatorGap * (count - 1);
        float x = (getWidth() - total) / 2f;
        float y = getHeight() - dotHeight * 2f;
        float radius = indicatorStyle == 0 ? dotHeight / 2f : dotHeight / 4f;
        for (int i = 0; i < count; i++) {
            float weight = i == selected ? 1f - offset : (i == selected + 1 ? offset : 0f);
            float width = normalWidth + (checkedWidth - normalWidth) * weight;
            paint.setColor(weight >= 0.5f ? checkedColor : normalColor);
            rect.set(x, y, x + width, y + dotHeight);
            canvas.drawRoundRect(rect, radius, radius, paint);
            x += width + indicatorGap;
        }
    }
}
