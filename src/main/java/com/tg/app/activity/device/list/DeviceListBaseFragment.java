/*
 * Shows the user's devices as a vertical list or as horizontally paged cards inside a
 * swipe-to-refresh RecyclerView, with a top bar, side drawer, search box, a "more" popup menu and
 * a paged background banner. onCreateView inflates the layout and runs initViews, which binds
 * views, turns the refresh spinner on and calls the abstract loadDevices. Subclasses fill
 * deviceItems and then call onDevicesLoaded, which refreshes the adapter and picks between the
 * list and the empty add layout. setListMode swaps in a new list or card adapter over the same
 * deviceItems and messageDataMap. The banner ViewPager2 shares whichever adapter is current and
 * forwards its page events to the BannerViewPager indicator.
 */
package com.tg.app.activity.device.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.base.BaseFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.zaldefen.bannerview.BannerViewPager;
import com.zaldefen.bannerview.ViewBindingSampleAdapter;
import com.zaldefen.view.TGSwipeRefreshLayout;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.activity.device.MultiPlayerActivity;
import com.tg.app.adapter.DeviceAdapter;
import com.tg.app.adapter.DeviceCardAdapter;
import com.tg.app.adapter.DeviceListAdapter;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.view.grid.GridPagerSnapHelper;
import com.tg.app.widget.CommItemDecoration;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.msg.MessageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import config.AppConfig;
import app.ui.UIUtil;

public abstract class DeviceListBaseFragment extends BaseFragment implements View.OnClickListener, DeviceAdapter.MessageActionListener, DeviceAdapter.LoadMoreListener, DeviceAdapter.DismissListener {

    /**
     * Read in onCreate. If there are no arguments or the key is absent, showTopBar keeps its
     * default of true.
     */
    protected static final String ARG_SHOW_TOP_BAR = "PARAM_SHOW_TOP_BAR";
    /**
     * Largest device count for which the banners may show. With 15 or more devices,
     * configureBanner and setListMode hide both banners.
     */
    private static final int MAX_BANNER_ITEMS = 14;
    /**
     * Every adapter built in setupCardMode or setListLayout is handed this same list, so
     * subclasses change it in place and then call onDevicesLoaded. Copy-on-write lets readers
     * iterate while it is being replaced.
     */
    protected CopyOnWriteArrayList<DeviceItem> deviceItems = new CopyOnWriteArrayList<>();
    protected RecyclerView recyclerView;
    protected TGSwipeRefreshLayout swipeRefresh;
    protected DeviceAdapter adapter;
    /**
     * When true, the more popup hides its card-mode and multi-screen entries. bindViews also reads
     * it to hide the add-help background, so it must be set before bindViews runs for that part to
     * follow it.
     */
    protected boolean hideDisplayModes = false;

    /**
     * Created once in bindViews and reused across mode switches; only its orientation is changed.
     */
    private LinearLayoutManager layoutManager;
    /**
     * False means card mode. It drives the popup's display-mode label and whether the banners are
     * shown.
     */
    protected boolean isListMode = false;
    /**
     * Handed by reference to each new adapter, so entries put here are seen by whichever adapter
     * is current.
     */
    protected HashMap<String, MessageDataBean> messageDataMap = new HashMap<>();
    /**
     * Set back to 1 whenever a search is submitted or the search text is cleared, before
     * loadDevices runs.
     */
    protected int pageIndex = 1;
    private int pageSize = 100;

    /**
     * -1 means nothing has been recorded yet. onDevicesLoaded stores only the size of the first
     * load and passes that same value to the side menu on every later load.
     */
    protected int initialDeviceCount = -1; // Track initial device count
    /**
     * Built lazily by showMoreMenu and reused for every later show.
     */
    private PopupWindow morePopup;
    protected boolean showTopBar = true;
    private MineViewContainer sideMenuHelper;
    /**
     * Filled by initStatusBarHeight before bindViews uses it as a top margin.
     */
    private int statusBarHeight;
    protected View rootView;
    protected DrawerLayout drawerLayout;
    protected ImageButton btnDrawMenu;
    protected ImageButton btnMessage;
    protected ImageButton btnMore;
    protected ImageButton btnDisplay;
    protected ImageButton btnAddList;
    protected ImageButton btnAddCard;
    protected EditText searchEdit;
    private RelativeLayout emptyAddLayout;
    private RelativeLayout addBackground;
    private GridPagerSnapHelper snapHelper;
    private BannerViewPager<Integer> bannerPager;

    /**
     * Pages through the same adapter as recyclerView in card mode; pageChangeCallback relays its
     * scroll events to bannerPager.
     */
    private ViewPager2 bannerViewPager;
    /**
     * Fixed pixel size Glide preloads each device image at, paired with PRELOAD_HEIGHT in
     * bindViews.
     */
    private static final int PRELOAD_WIDTH = 640;
    private static final int PRELOAD_HEIGHT = 360;

    /**
     * Places the popup under btnMore so that its right side sits near the button. Needs morePopup
     * to exist, which showMoreMenu guarantees before calling here.
     */
    private void showMorePopup() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        int[] location = new int[2];
        btnMore.getLocationOnScreen(location);
        int w = measureMenuWidth();
        // For example, a button at x=900 with width 100, a menu width of 300 and 20dp at density 3
        // (60px) gives x = 900 - 50 - 300 + 60 = 610.
        int x = location[0] - btnMore.getWidth() / 2 - w + UIUtil.dpToPx(getActivity(), 20.0);

        morePopup.showAtLocation(btnMore, Gravity.NO_GRAVITY, x, location[1] + btnMore.getHeight());

        // Ensure background is transparent
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        morePopup.setBackgroundDrawable(colorDrawable);

        // The activity window is dimmed to alpha 0.9 while the popup is up. restoreWindowAlpha,
        // registered as the dismiss listener, resets both the alpha and the dim flag.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.9f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Unlike setListLayout, this does not set isListMode; setListMode sets it before calling here.
     * A new card adapter is built on each call, so earlier adapter state is dropped.
     */
    private void setupCardMode() {
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapter = new DeviceCardAdapter(getActivity(), deviceItems);
        adapter.setMessageMap(messageDataMap);
        adapter.setHasStableIds(true);
        adapter.setCallbacks(this, this);
        adapter.setLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The snap helper is made once, with a 1x1 grid so each swipe settles on a single card. It
        // is reattached on each switch to card mode, and setListLayout detaches it.
        if (snapHelper == null) {
            snapHelper = new GridPagerSnapHelper();
            snapHelper.setRowCount(1).setColumnCount(1);
        }
        snapHelper.attachToRecyclerView(recyclerView);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so showTopBar is settled before initViews and bindViews read
        // it.
        if (this.getArguments() != null) {
            showTopBar = this.getArguments().getBoolean(ARG_SHOW_TOP_BAR, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView has to be assigned before initViews, because findView returns null while it is
        // null.
        rootView = inflater.inflate(R.layout.activity_brirolin_device_list, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onPause() {
        // Dismissing here also fires the popup's dismiss listener, which restores the window alpha
        // and removes the dim flag.
        super.onPause();
        // Close the "more" popup when the fragment is paused.
        dismissMorePopup();
    }

    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    /**
     * Builds the path from the external storage root plus the app name and creates any missing
     * directories. Called once from initViews; an existing directory is left alone.
     */
    private void createStorageDir() {
        String storagePath = android.os.Environment.getExternalStorageDirectory().getPath() + File.separator + getString(R.string.app_name);
        File storageDir = new File(storagePath);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
    }

    private void showMoreMenu() {
        // The popup is created only on the first call. Every show after that reapplies visibility,
        // labels and listeners from the current state.
        if (morePopup == null) {
            View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_popwindow_device_list_more, null);
            morePopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A measure spec of 0 is UNSPECIFIED with size 0, so the content measures at its
            // natural wrap-content size.
            menuView.measure(0, 0);
            morePopup.setOutsideTouchable(true);
            // Focusable plus outside-touchable lets an outside tap or the back key dismiss the
            // popup, which then runs restoreWindowAlpha.
            morePopup.setFocusable(true);

            morePopup.setOnDismissListener(this::restoreWindowAlpha);
        }
        View menuView = morePopup.getContentView();
        ImageView btnMulti = menuView.findViewById(R.id.btn_icon_device_list_more_screen);
        TextView tvMulti = menuView.findViewById(R.id.tv_icon_device_list_more_screen);
        ImageView btnListMode = menuView.findViewById(R.id.btn_icon_device_list_more_display);
        TextView tvListMode = menuView.findViewById(R.id.tv_icon_device_list_more_display);
        // setOnClickListener replaces any earlier listener, so setting listeners on each show does
        // not stack handlers.
        menuView.findViewById(R.id.btn_icon_device_list_more_add).setOnClickListener(this::onMoreAddClicked);
        menuView.findViewById(R.id.tv_icon_device_list_more_add).setOnClickListener(this::onMoreAddTextClicked);

        if (hideDisplayModes) {
            menuView.findViewById(R.id.card_mode_layout).setVisibility(View.GONE);
            menuView.findViewById(R.id.more_screen_layout).setVisibility(View.GONE);
            tvMulti.setVisibility(View.GONE);
            btnMulti.setVisibility(View.GONE);
            btnListMode.setVisibility(View.GONE);
            tvListMode.setVisibility(View.GONE);
        } else {
            menuView.findViewById(R.id.card_mode_layout).setVisibility(View.VISIBLE);
            menuView.findViewById(R.id.more_screen_layout).setVisibility(View.VISIBLE);

            // The entry offers the other mode: card mode shows the list icon and label, and list
            // mode shows the card ones.
            if (!isListMode) {
                btnListMode.setImageResource(R.drawable.ic_brirolin_global_pop_list_mode);
                tvListMode.setText(R.string.more_display_list);
            } else {
                btnListMode.setImageResource(R.drawable.ic_brirolin_global_pop_card_mode);
                tvListMode.setText(R.string.more_display_card);
            }

            View.OnClickListener multiPlayListener = this::onMultiPlayClicked;
            View.OnClickListener displayModeListener = this::onDisplayModeMenuClicked;
            btnMulti.setOnClickListener(multiPlayListener);
            tvMulti.setOnClickListener(multiPlayListener);
            btnListMode.setOnClickListener(displayModeListener);
            tvListMode.setOnClickListener(displayModeListener);
        }
        showMorePopup();
    }

    /**
     * Undoes showMorePopup's dimming. It is skipped once the activity is gone or finishing.
     */
    private void restoreWindowAlpha() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1f;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    private void onMultiPlayClicked(View v) {
        openMultiPlayer();
        morePopup.dismiss();
        trackEvent("more_multiplay");
    }

    private void openMultiPlayer() {
        Intent intent = new Intent(getActivity(), MultiPlayerActivity.class);
        // The extra needs an ArrayList, so a snapshot of the devices is copied at click time;
        // later changes to deviceItems do not reach the opened screen.
        intent.putParcelableArrayListExtra("ext_device_items", new ArrayList<>(deviceItems));
        startActivity(intent);
    }

    private void onDisplayModeMenuClicked(View view) {
        // setListMode builds the new adapter before the popup closes.
        setListMode(!isListMode);
        morePopup.dismiss();
        trackEvent("more_display");
    }

    /**
     * With visible true, the banner is attached to the current adapter and the page callback is
     * registered. With false, the callback is removed and the view is hidden.
     */
    private void updateBannerVisibility(boolean visible) {
        if (visible) {
            bannerViewPager.setVisibility(View.VISIBLE);
            if (bannerViewPager.getAdapter() != adapter) {
                // The adapter is attached on first display and again whenever a mode switch has
                // created a new adapter for recyclerView.
                bannerViewPager.setAdapter(adapter);
            }
            // Unregistering first means the callback is registered at most once, however often
            // this runs with true.
            bannerViewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            bannerViewPager.registerOnPageChangeCallback(pageChangeCallback);
        } else {
            bannerViewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            bannerViewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Relays each scroll-state, scroll and selection event from bannerViewPager to bannerPager, so
     * the background banner and its indicator follow the paged cards.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            bannerPager.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            bannerPager.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            bannerPager.onPageSelected(position);
        }
    };

    /**
     * Returns the widest of the three trimmed labels plus 5dp. All three are measured with
     * tvMulti's Paint, so they are assumed to share its text style. For example, widths of 120,
     * 180 and 90 with 5dp = 10px give 190.
     */
    private int measureMenuWidth() {
        int w = 0;
        View menuView = morePopup.getContentView();
        TextView tvMulti = menuView.findViewById(R.id.tv_icon_device_list_more_screen);
        TextView tvListMode = menuView.findViewById(R.id.tv_icon_device_list_more_display);
        TextView tvMore = menuView.findViewById(R.id.tv_icon_device_list_more_add);

        Paint textPaint = tvMulti.getPaint();
        Rect bounds = new Rect();
        String text = tvMulti.getText().toString().trim();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        w = Math.max(w, bounds.width());
        TgLogger.debugLegacy("width = " + w);

        text = tvListMode.getText().toString().trim();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        w = Math.max(w, bounds.width());
        TgLogger.debugLegacy("width = " + w);

        text = tvMore.getText().toString().trim();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        w = Math.max(w, bounds.width());
        w = w + DensityUtil.dpToPx(AppContextHolder.getAppContext(), 5.0F);
        TgLogger.debugLegacy("width = " + w);
        return w;
    }

    private void initStatusBarHeight() {
        // The app's own dimension is the fallback value.
        statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, so the system status bar height
        // replaces the fallback only when it exists.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * Adding a device from the popup goes through the subclass's onDismiss, the same path as the
     * empty-list add buttons.
     */
    private void addDeviceFromMenu() {
        onDismiss();
        morePopup.dismiss();
        trackEvent("more_adddevice");
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action hides the keyboard; only the search action goes on to reload.
        InputMethodManager imm = (InputMethodManager) getActivity().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        CopyOnWriteArrayList<DeviceItem> devItems = new CopyOnWriteArrayList<DeviceItem>();
        // A search starts again at page 1 after the subclass resets its filter. Both branches
        // return false, so the editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            pageIndex = 1;
            resetFilter();
            loadDevices();
            return false;
        }
        return false;
    }

    /**
     * Sets up the BannerViewPager with a 300ms scroll, lifecycle tracking and no autoplay.
     * configureBanner then supplies its pages.
     */
    private void initBanner() {
        bannerPager = findView(R.id.banner_view);
        bannerPager.setIndicatorGap(getResources().getDimensionPixelOffset(R.dimen.dp_8))
                .setScrollDuration(300).registerLifecycleObserver(getLifecycle()).setIndicatorVisibility(View.VISIBLE)
                .setAdapter(new ViewBindingSampleAdapter(getResources().getDimensionPixelOffset(R.dimen.dp_8)))
                .setAutoPlay(false);
        configureBanner();
        if (deviceItems.size() > 1) {
            bannerPager.setCurrentItem(0);
        }
    }

    /**
     * Rebuilds the banner pages from size + 1 background ids, so 3 devices create 4 pages. Called
     * from initBanner and after each non-empty load.
     */
    private void configureBanner() {
        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.dp_4);
        bannerPager.setIndicatorStyle(0)
                .setIndicatorSlideMode(3)
                .setIndicatorGap(getResources().getDimensionPixelOffset(R.dimen.dp_6))
                .setIndicatorSliderWidth(dimensionPixelOffset, dimensionPixelOffset)
                .setIndicatorSliderColor(ResourceUtil.getResources().getColor(R.color.red_normal_color), ResourceUtil.getResources().getColor(R.color.red_checked_color))
                .create(ImageUtils.getCardBackgroundIds(deviceItems.size() + 1));

        // The ViewPager2 shows only for 1 to 14 devices in card mode, while bannerPager also shows
        // for an empty list. With 0 devices in card mode, only bannerPager is visible; with 15
        // devices, both are hidden.
        updateBannerVisibility(deviceItems.size() <= MAX_BANNER_ITEMS && deviceItems.size() > 0 && !isListMode);
        bannerPager.setVisibility(deviceItems.size() > MAX_BANNER_ITEMS || isListMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.draw_menu) {
            toggleDrawer();
        } else if (id == R.id.btn_brirolin_device_list_message) {
            Intent messageIntent = new Intent(getActivity(), MessageActivity.class);
            // CopyOnWriteArrayList is Serializable, so this uses the putExtra(String,
            // Serializable) overload with the live list.
            messageIntent.putExtra("ext_event_devices", deviceItems);
            startActivity(messageIntent);
            trackEvent("message");
        } else if (id == R.id.btn_device_list_more) {
            showMoreMenu();
            trackEvent("more");
        } else if (id == R.id.btn_device_list_item_add_list || id == R.id.btn_device_list_item_add_card) {
            onDismiss();
        }
    }

    /**
     * Mirrors setupCardMode with a vertical layout and a list adapter. Passing null detaches the
     * snap helper so the list scrolls freely. Sets isListMode itself, so subclasses can call it
     * directly.
     */
    protected void setListLayout() {
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new DeviceListAdapter(getActivity(), deviceItems);
        adapter.setMessageMap(messageDataMap);
        adapter.setHasStableIds(true);
        adapter.setCallbacks(this, this);
        adapter.setLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
        }
        isListMode = true;
    }

    protected void initViews() {
        if (showTopBar) {
            // The side menu exists only with the top bar. Without it, sideMenuHelper stays null
            // unless setSideMenuHelper supplies one, and onDevicesLoaded then skips it.
            sideMenuHelper = new MineViewContainer(getActivity());
            sideMenuHelper.setListener(new MineViewContainer.ContainerListener() {
                @Override
                public void showLoading(String tips) {
                    DeviceListBaseFragment.this.showLoading(tips);
                }

                @Override
                public void onLogout() {
                    DeviceListBaseFragment.this.hideLoading();
                }

                @Override
                public void onFinished() {
                    DeviceListBaseFragment.this.drawerLayout.closeDrawer(GravityCompat.START);
                }
            });
            FrameLayout sideNav = findView(R.id.nav_view);
            sideMenuHelper.inflateMenu(sideNav);
        }
        // Order matters: bindViews needs statusBarHeight and swipeRefresh, because it adjusts
        // their margins.
        initStatusBarHeight();
        swipeRefresh = findView(R.id.swipe);
        bindViews();
        // The spinner stays on until onDevicesLoaded turns it off after the first load.
        swipeRefresh.setRefreshing(true);
        drawerLayout = findView(R.id.drawer_layout);
        // The toggle has no toolbar and is kept only long enough to sync the drawer state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, null, R.string.open_gps_service_content, R.string.open_gps_service_content);
        toggle.syncState();
        createStorageDir();
        // A pull-to-refresh reloads without resetting pageIndex or the filter, unlike the search
        // paths.
        swipeRefresh.setOnRefreshListener(this::loadDevices);
        loadDevices();
    }

    /**
     * Generic lookup in the inflated layout. The cast to T is unchecked, so asking for the wrong
     * type fails with ClassCastException where the result is assigned.
     */
    public <T extends View> T findView(@IdRes int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    protected void bindViews() {
        bannerViewPager = findView(R.id.banner_viewpager);
        View topRoot = findView(R.id.rl_devicelist_toolbar);
        // With the top bar, the toolbar is pushed below the status bar. Without it, the list is
        // pushed down by the status bar plus 10dp; for example, 72px plus 10dp at density 3 gives
        // a 102px margin.
        if (showTopBar) {
            topRoot.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topRoot.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            topRoot.setLayoutParams(layoutParams);
        } else {
            topRoot.setVisibility(View.GONE);
            RelativeLayout.LayoutParams swipeParams = (RelativeLayout.LayoutParams) swipeRefresh.getLayoutParams();
            swipeParams.topMargin = statusBarHeight + UIUtil.dpToPx(getActivity(), 10.0);
            swipeRefresh.setLayoutParams(swipeParams);
        }

        btnDrawMenu = findView(R.id.draw_menu);
        btnMessage = findView(R.id.btn_brirolin_device_list_message);
        btnMore = findView(R.id.btn_device_list_more);
        btnDisplay = findView(R.id.btn_device_list_display);
        recyclerView = findView(R.id.recycle);
        layoutManager = new LinearLayoutManager(getActivity());
        searchEdit = findView(R.id.device_list_search);
        // Glide looks 10 items ahead while scrolling and loads each device's image_path at
        // 640x360, so images are cached before they scroll into view.
        FixedPreloadSizeProvider<String> sizeProvider = new FixedPreloadSizeProvider<>(PRELOAD_WIDTH, PRELOAD_HEIGHT);
        PreloadProvider preloadModelProvider = new PreloadProvider();
        RecyclerViewPreloader<String> preloader = new RecyclerViewPreloader<>(Glide.with(this), preloadModelProvider, sizeProvider, 10);
        recyclerView.addOnScrollListener(preloader);
        ((DefaultItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(0, DensityUtil.dpToPx(getActivity(), 10.0F)));
        btnAddList = findView(R.id.btn_device_list_item_add_list);
        btnAddCard = findView(R.id.btn_device_list_item_add_card);
        emptyAddLayout = findView(R.id.lin_device_list_empty_add);
        addBackground = findView(R.id.rl_add_bkg);
        initBanner();
        btnAddList.setOnClickListener(this);
        btnAddCard.setOnClickListener(this);
        btnDrawMenu.setOnClickListener(this);
        btnMessage.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnDisplay.setOnClickListener(this::onDisplayToggleClicked);
        // The add-help background shows only when the app config enables it and display modes are
        // not hidden.
        addBackground.setVisibility(AppConfig.isAddHelpEnabled() && !hideDisplayModes ? View.VISIBLE : View.GONE);
        addBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String videoUrl = GlobalConfigHelper.getInstance().getGuidelineWhileAddingDevice();
                // When the global config has no guideline address, a built-in relative help path
                // is used instead.
                videoUrl = StringUtils.isEmpty(videoUrl) ? "/webview/docs/help/add-device-help-video" : videoUrl;
                DeviceIntentHelper.openWebPageDefault(getActivity(), videoUrl);
            }
        });
        // Runs after the shared views are bound, so subclass hooks can use these fields.
        initExtraViews();
        searchEdit.setOnEditorActionListener(this::onSearchEditorAction);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text reloads the full list from page 1. Typing non-empty text does
                // nothing until the search action fires.
                if (TextUtils.isEmpty(s.toString())) {
                    pageIndex = 1;
                    resetFilter();
                    loadDevices();
                }
            }
        });
    }
    
    /**
     * Gives the preloader one image path per adapter position. Positions past the end of
     * deviceItems get an empty list, so nothing is preloaded for them.
     */
    private class PreloadProvider implements ListPreloader.PreloadModelProvider<String> {
        @NonNull
        @Override
        public List<String> getPreloadItems(int position) {
            if (position < deviceItems.size()) {
                return Collections.singletonList(deviceItems.get(position).image_path);
            }
            return Collections.emptyList();
        }

        @Nullable
        @Override
        public RequestBuilder<?> getPreloadRequestBuilder(@NonNull String item) {
            return Glide.with(getActivity()).load(item);
        }
    }

    private void onMoreAddClicked(View v) {
        addDeviceFromMenu();
    }

    private void onMoreAddTextClicked(View v) {
        addDeviceFromMenu();
    }

    /**
     * Shows only the add button that matches the mode. setListMode calls this only while the list
     * is empty.
     */
    protected void updateAddButtons(boolean listMode) {
        if (listMode) {
            btnAddList.setVisibility(View.VISIBLE);
            btnAddCard.setVisibility(View.GONE);
        } else {
            btnAddList.setVisibility(View.GONE);
            btnAddCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclasses call this after changing deviceItems. It stops the spinner and shows either the
     * devices or the empty add layout. With devices present, adapter must already exist, created
     * through setListMode or setListLayout.
     */
    public void onDevicesLoaded() {
        swipeRefresh.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setColorSchemeResources(com.module.commonui.R.color.global_customize_main_color, com.module.commonui.R.color.global_customize_main_color, com.module.commonui.R.color.global_customize_main_color);
        if (deviceItems.size() > 0) {
            adapter.resetHibernateTimers();
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            emptyAddLayout.setVisibility(View.GONE);
            configureBanner();
            // The search box appears once 20 or more devices are loaded and is never hidden again
            // here.
            if (deviceItems.size() >= 20) {
                searchEdit.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyAddLayout.setVisibility(View.VISIBLE);
            // An empty list hides the ViewPager2 banner but leaves bannerPager as last configured.
            updateBannerVisibility(false);
        }
        
        // Set initial device count if not set
        if (initialDeviceCount == -1) {
            initialDeviceCount = deviceItems.size();
        }

        // Update MineViewContainer with device count
        if (sideMenuHelper != null) {
            sideMenuHelper.setDeviceCount(initialDeviceCount);
        }
    }

    /**
     * Switches modes by building a fresh adapter and saves the choice asynchronously under
     * "pre_device_list_show".
     */
    protected void setListMode(boolean listMode) {
        isListMode = listMode;
        if (listMode) {
            btnDisplay.setImageResource(R.drawable.ic_brirolin_global_icon_by_row_list);
            setListLayout();
        } else {
            btnDisplay.setImageResource(R.drawable.ic_brirolin_global_icon_by_card_list);
            setupCardMode();
        }
        PreferenceUtils.putBooleanAsync(getActivity(), "pre_device_list_show", listMode);
        if (deviceItems.size() == 0) {
            updateAddButtons(listMode);
        }
        // For example, with 5 devices, switching to card mode shows both banners and switching to
        // list mode hides both. An empty list in card mode shows only bannerPager.
        bannerPager.setVisibility(deviceItems.size() <= MAX_BANNER_ITEMS && !isListMode ? View.VISIBLE : View.GONE);
        updateBannerVisibility(deviceItems.size() <= MAX_BANNER_ITEMS && deviceItems.size() > 0 && !isListMode);
    }

    private void onDisplayToggleClicked(View v) {
        trackEvent("listDisplay");
        setListMode(!isListMode);
    }

    protected void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Called on first display, on pull-to-refresh, on search or clearing the search, and from
     * onMessageEmpty. onDevicesLoaded is what stops the spinner started in initViews.
     */
    public abstract void loadDevices();

    /**
     * Used for every add-device action, from both empty-list add buttons and both popup add
     * entries.
     */
    @Override
    public abstract void onDismiss();

    /**
     * Returns the live shared list, not a copy, so changes made through it reach the adapters.
     */
    public List<DeviceItem> getDeviceItems() {
        return deviceItems;
    }

    protected abstract void initExtraViews();

    @Override
    public abstract void onMessageClick(int position, int type);

    /**
     * Hook that runs before each search-driven reload; it does nothing here.
     */
    protected void resetFilter() {
    }

    public int getInitialDeviceCount() {
        return initialDeviceCount;
    }

    @Override
    public void onMessageEmpty() {
        loadDevices();
    }

    /**
     * Replaces the drawer helper; onDevicesLoaded then sends its device count to this one.
     */
    public void setSideMenuHelper(MineViewContainer sideMenuHelper) {
        this.sideMenuHelper = sideMenuHelper;
    }

    protected void openDeviceItem(DeviceItem item, int position) {
        DeviceHelper.openDeviceView(getActivity(), item, position);
    }

    protected abstract boolean handleBackPressed();


    /**
     * Every click on this screen is reported under the "device_list" category with the given event
     * name.
     */
    protected void trackEvent(String event) {
        AnalyticsUtil.trackClick("device_list", event);
    }
}
