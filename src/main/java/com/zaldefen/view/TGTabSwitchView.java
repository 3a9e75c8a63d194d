/*
 * Draws a row of tabs, as text or images, over a sliding highlight and keeps it in step with a
 * ViewPager. initView reads the styled attributes and builds the tabs, each tagged with its index
 * in tabViews. setViewPager must run before the first tab click, because the click handler calls
 * viewPager.setCurrentItem. A tab click selects that view, moves the pager and reports
 * onTabSelected; pager scrolling moves the highlight and recolors tabs, and onPageSelected records
 * the page. Both paths write curPageIndex, which getCurPageIndex reads.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.module.commonui.R;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TgLogger;

import java.util.ArrayList;

public class TGTabSwitchView extends LinearLayout {


    public TGTabSwitchView(Context context) {
        this(context, null);
    }

    /**
     * Holds the tab views in the same order as tabViews, so child index, tag and page index agree.
     */
    LinearLayout tabContainer;
    private ImageView bgImageView;

    private ViewPager viewPager;

    /**
     * Pixel width of the sliding highlight, used as the step per page in onPageScrolled.
     */
    private int itemWidth;

    /**
     * Number of tabs built; setTabTitles compares against it to decide whether to rebuild.
     */
    private int itemCount;

    private static final int TEXT_COLOR_NORMAL_DEFAULT = 0xff82c23f; //只针对TextView

    private static final int TEXT_COLOR_PRESSED_DEFAULT = 0xffffffff;

    private int textColorNormal;

    private int textColorPressed;

    private final ArrayList<View> tabViews = new ArrayList<>();

    private int curPageIndex = 0;

    /**
     * Marks only the given view as selected, matched by identity; passing a view that is not in
     * tabViews clears every tab.
     */
    public void setSelect(View view) {
        for (View tv : tabViews) {
            TgLogger.debugLegacy("setSelected" + tv + ", tv =" + view);
            tv.setSelected(tv == view);
        }
    }

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setSelect(v);
            // The tag is the Integer index set when the tab was built; it is unboxed here and used
            // as the page index.
            int tag = (int) v.getTag();
            TgLogger.debugLegacy("tag = " + tag);
            // ViewPager fires onPageSelected on a page change, which writes curPageIndex as well.
            viewPager.setCurrentItem(tag);
            curPageIndex = tag;
            if (tabEventListener != null) {
                tabEventListener.onTabSelected(tag);
            }
        }
    };

    public void setViewPager(ViewPager viewPager) {
        if (viewPager != null) {
            this.viewPager = viewPager;
            // setOnPageChangeListener replaces any listener set earlier through the same method
            // rather than adding one.
            this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    TgLogger.debugLegacy("position = " + position + ", positionOffset = " + positionOffset);

                    // Colors are reset only when a page has settled. The current tab gets ratio 0
                    // (pressed color). Every other tab, including the next one (wrapping to the
                    // first after the last), gets ratio 1 (normal color).
                    if (positionOffset == 0) {
                        for (int i = 0; i < tabViews.size(); i++) {
                            if (i != position) {
                                updateTabState(1, tabViews.get(i), false);
                            }
                        }
                        View selectView = tabViews.get(position);
                        updateTabState(positionOffset, selectView, true);
                        View preSelectView = tabViews.get(0);
                        int nextIndex = position < (tabViews.size() - 1) ? (position + 1) : 0;
                        preSelectView = tabViews.get(nextIndex);
                        // 下一个更新颜色
                        updateTabState((1 - positionOffset), preSelectView, false);
                    }
                    // Example: with itemWidth 240 px, position 1 and offset 0.5 place the
                    // highlight at 240 + 120 = 360 px, halfway between the second and third tabs.
                    bgImageView.setTranslationX(itemWidth * position + (itemWidth * positionOffset));
                }

                @Override
                public void onPageSelected(int position) {
                    TgLogger.debugLegacy("onPageSelected : position = " + position);
                    curPageIndex = position;
                    if (tabEventListener != null) {
                        tabEventListener.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Blends each RGB channel linearly from colorFrom at ratio 0 to colorTo at ratio 1; input
     * alpha is ignored and the result is always opaque. Example, ratio 0.5 from 0xffffffff to
     * 0xff82c23f: red 255 + (int)(-62.5) = 193, green 255 + (int)(-30.5) = 225, blue 255 - 96 =
     * 159. The cast truncates toward zero, so in-between channels lean toward colorFrom.
     */
    public int blendColor(
            float ratio, int colorFrom, int colorTo) {
        //分解原始颜色
        int sR = (Integer.valueOf(colorFrom) >> 16) & 0xFF;
        int sG = (Integer.valueOf(colorFrom) >> 8) & 0xFF;
        int sB = Integer.valueOf(colorFrom) & 0xFF;

        //分解目标颜色
        int dR = (Integer.valueOf(colorTo) >> 16) & 0xFF;
        int dG = (Integer.valueOf(colorTo) >> 8) & 0xFF;
        int dB = Integer.valueOf(colorTo) & 0xFF;

        // Shifts bind tighter than |, so each channel sum is shifted into place before the OR with
        // the alpha mask.
        return (sR + (int) (ratio * (dR - sR))) << 16 |
                0xFF000000 |
                (sG + (int) (ratio * (dG - sG))) << 8 |
                (sB + (int) (ratio * (dB - sB)));
    }

    /**
     * TextView tabs get the pressed color at ratio 0 and the normal color at ratio 1.
     * setTextColor(int) replaces the ColorStateList from createTextColorList, so after that the
     * pressed and selected states no longer change the color. ImageView tabs ignore ratio and only
     * toggle their selected state, which drives their drawable state.
     */
    private void updateTabState(float ratio, View view, boolean isSelected) {
        if (view instanceof TextView) {
            int color = blendColor(ratio, textColorPressed, textColorNormal);
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            TgLogger.debugLegacy("onPageScrolled position = " + view);
            ((ImageView) view).setSelected(isSelected);
        }
    }

    /**
     * Rebuilds the tabs as TextViews from comma-separated titles, but only when the count differs
     * from itemCount; with the same count the existing tabs and their texts stay. Null or empty
     * input does nothing. Example: "Day,Week" on a three-tab view clears tabContainer and tabViews
     * and builds two tabs tagged 0 and 1.
     */
    public void setTabTitles(String titles, Context context) {
        if (!StringUtils.isEmpty(titles)) {
            String[] itemTexts = titles.split(",");
            if (itemTexts.length != itemCount) {
                if (tabContainer.getChildCount() > 0) {
                    tabContainer.removeAllViews();
                }

                if (tabViews.size() > 0) {
                    tabViews.clear();
                }

                itemCount = itemTexts.length;
                for (int i = 0; i < itemCount; i++) {
                    TextView itemTv = new TextView(context);
                    itemTv.setText(itemTexts[i]);
                    itemTv.setTextColor(createTextColorList(textColorNormal, textColorPressed));
                    itemTv.setGravity(Gravity.CENTER);
                    itemTv.setOnClickListener(tabClickListener);
                    itemTv.setTag(i);
                    tabViews.add(itemTv);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.weight = 1;
                    layoutParams.width = DensityUtil.dpToPx(context, 80);
                    itemTv.setLayoutParams(layoutParams);
                    tabContainer.addView(itemTv);
                }
                // Selects the first tab visually only; the pager position and curPageIndex are
                // left as they were.
                setSelect(tabViews.get(0));
            }
        }
    }

    public TGTabSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGTabSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        View mView = View.inflate(context, R.layout.layout_tabs_switch, this);
        LinearLayout parentContainer = mView.findViewById(R.id.ll_tab);
        FrameLayout currentBgContainer = mView.findViewById(R.id.bg_tab); // 上面背景
        bgImageView = mView.findViewById(R.id.bg_iv_tab); // 移动的背景
        tabContainer = mView.findViewById(R.id.ll_tab_content);

        // Every attribute, including the image drawables in the else branch, is read before the
        // recycle at the end.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TGTabSwitchView);
        int layoutBackground = typedArray.getResourceId(R.styleable.TGTabSwitchView_layoutBackground, android.R.color.white);
        // getDimensionPixelSize takes its default in pixels, so an unset padding is 20 px, not 20
        // dp.
        int layoutPaddingLeft = typedArray.getDimensionPixelSize(R.styleable.TGTabSwitchView_layoutPaddingLeft, 20);
        int layoutPaddingTop = typedArray.getDimensionPixelSize(R.styleable.TGTabSwitchView_layoutPaddingTop, 20);
        int layoutPaddingRight = typedArray.getDimensionPixelSize(R.styleable.TGTabSwitchView_layoutPaddingRight, 20);
        int layoutPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.TGTabSwitchView_layoutPaddingBottom, 20);
        int switchBackground = typedArray.getResourceId(R.styleable.TGTabSwitchView_switch_Background, R.mipmap.bg_gray);
        int itemSelBg = typedArray.getResourceId(R.styleable.TGTabSwitchView_itemSelBg, -1);
        // Defaults to 2 tabs; the loops below build exactly this many.
        itemCount = typedArray.getInteger(R.styleable.TGTabSwitchView_itemNum, 2);
        String itemTexts = typedArray.getString(R.styleable.TGTabSwitchView_itemText); // 里面分隔符是逗号
        textColorNormal = typedArray.getColor(R.styleable.TGTabSwitchView_itemTextColorNormal, TEXT_COLOR_NORMAL_DEFAULT);
        textColorPressed = typedArray.getColor(R.styleable.TGTabSwitchView_itemTextColorPressed, TEXT_COLOR_PRESSED_DEFAULT);
        boolean isText = typedArray.getBoolean(R.styleable.TGTabSwitchView_isText, true);

        parentContainer.setBackgroundResource(layoutBackground);
        parentContainer.setPadding(layoutPaddingLeft, layoutPaddingTop, layoutPaddingRight, layoutPaddingBottom);

        currentBgContainer.setBackgroundResource(switchBackground);

        if (itemSelBg != -1) {
            bgImageView.setBackgroundResource(itemSelBg);
        }

        // The highlight is fixed at 80 x 40 dp, the same 80 dp width given to each tab, and
        // itemWidth takes that width so one page step moves it by one tab.
        ViewGroup.LayoutParams layoutParams = bgImageView.getLayoutParams();
        layoutParams.width = DensityUtil.dpToPx(context, 80);
        layoutParams.height = DensityUtil.dpToPx(context, 40);
        bgImageView.setLayoutParams(layoutParams);
        itemWidth = layoutParams.width;

        // Text mode needs the comma-separated text to hold at least itemCount entries, since each
        // index is read without a bounds check.
        if (isText && !StringUtils.isEmpty(itemTexts)) {
            String[] itemTextArray = itemTexts.split(",");
            for (int i = 0; i < itemCount; i++) {
                TextView itemTv = new TextView(context);
                itemTv.setText(itemTextArray[i]);
                itemTv.setTextColor(createTextColorList(textColorNormal, textColorPressed));
                itemTv.setGravity(Gravity.CENTER);
                itemTv.setOnClickListener(tabClickListener);
                itemTv.setTag(i);
                tabViews.add(itemTv);
                LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabLayoutParams.weight = 1;
                tabLayoutParams.width = DensityUtil.dpToPx(context, 80);
                itemTv.setLayoutParams(tabLayoutParams);
                tabContainer.addView(itemTv);
            }
        } else {
            Drawable drawable1 = typedArray.getDrawable(R.styleable.TGTabSwitchView_switch_image_1);
            Drawable drawable2 = typedArray.getDrawable(R.styleable.TGTabSwitchView_switch_image_2);
            Drawable drawable3 = typedArray.getDrawable(R.styleable.TGTabSwitchView_switch_image_3);
            // Only indices 0 to 2 get an image; any further tab is an empty ImageView that still
            // responds to clicks.
            for (int i = 0; i < itemCount; i++) {
                ImageView itemImageView = new ImageView(context);
                if (i == 0) {
                    itemImageView.setImageDrawable(drawable1);
                } else if (i == 1) {
                    itemImageView.setImageDrawable(drawable2);
                } else if (i == 2) {
                    itemImageView.setImageDrawable(drawable3);
                }
                itemImageView.setOnClickListener(tabClickListener);
                itemImageView.setTag(i);
                tabViews.add(itemImageView);
                LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tabLayoutParams.weight = 1;
                tabLayoutParams.width = DensityUtil.dpToPx(context, 80);
                tabLayoutParams.gravity = Gravity.CENTER;
                itemImageView.setLayoutParams(tabLayoutParams);
                tabContainer.addView(itemImageView);
                TgLogger.debugLegacy("ImageView = " + itemImageView);
            }
        }
        // Needs at least one tab, since get(0) is read from tabViews.
        setSelect(tabViews.get(0));
        typedArray.recycle();
    }

    /**
     * The first state set the view matches wins, so pressed comes before selected, and the empty
     * set at the end is the fallback for all other states.
     */
    private ColorStateList createTextColorList(int textColorNormal, int textColorPressed) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},  // 按压状态
                        new int[]{android.R.attr.state_selected}, // 选中状态
                        new int[]{}  // 默认状态
                },
                new int[]{
                        textColorPressed, // 按压状态
                        textColorPressed, // 选中状态，可以是与按压状态相同的颜色
                        textColorNormal // 默认状态颜色
                }
        );
    }

    public int getCurPageIndex() {
        return curPageIndex;
    }

    public interface TabEventListener {
        void onTabSelected(int tag);

        void onPageSelected(int position);

    }

    private TabEventListener tabEventListener;

    public void setTabEventListener(TabEventListener tabEventListener) {
        this.tabEventListener = tabEventListener;
    }
}
