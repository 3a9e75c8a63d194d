/*
 * Shows the user's devices in one RecyclerView that switches between a vertical list and a
 * horizontal pager of one card per page with a page indicator. onCreate sets up the window, reads
 * the status bar height so initView can place the toolbar below it, wires the buttons and search
 * box, then calls refreshDeviceList. Subclasses load the data, open the drawer and handle the
 * dismiss and message callbacks. They fill deviceItems and messageDataMap, which are passed to
 * whichever adapter setListMode builds, then call showDeviceList to redraw. A "more" popup is
 * built once and reused for the multi-player, display-toggle and add-device actions.
 */
package com.tg.app.activity.base;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.google.android.material.navigation.NavigationView;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.tg.app.R;
import com.tg.app.activity.device.MultiPlayerActivity;
import com.tg.app.activity.device.list.ListConstants;
import com.tg.app.adapter.DeviceAdapter;
import com.tg.app.adapter.DeviceCardAdapter;
import com.tg.app.adapter.DeviceListAdapter;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.view.grid.CirclePageIndicator;
import com.tg.app.view.grid.GridPagerSnapHelper;
import com.tg.app.view.grid.PageChangeListener;
import com.tg.app.widget.CommItemDecoration;
import com.tg.appcommon.android.AppContextHolder;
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

/**
 * 我的设备列表界面
 */
public abstract class DeviceListBaseActivity extends BaseActivity implements View.OnClickListener, DeviceAdapter.MessageActionListener, DeviceAdapter.LoadMoreListener, DeviceAdapter.DismissListener, NavigationView.OnNavigationItemSelectedListener, ListConstants {

    /**
     * Fixed size Glide uses for each preloaded device thumbnail.
     */
    private static final int THUMB_WIDTH = 640;
    private static final int THUMB_HEIGHT = 360;

    protected ImageButton displayButton;
    protected ImageButton messageButton;
    protected ImageButton moreButton;
    protected ImageButton addListButton;
    protected ImageButton addCardButton;
    protected ImageButton drawMenuButton;
    protected EditText searchEditText;
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected RecyclerView recyclerView;
    protected DeviceAdapter adapter;
    /**
     * Every new adapter and the preloader read this same list object; when it is empty,
     * showDeviceList shows the empty add layout instead of the RecyclerView.
     */
    protected CopyOnWriteArrayList<DeviceItem> deviceItems = new CopyOnWriteArrayList<>();
    /**
     * When true, the more popup hides its multi-player and display-toggle entries.
     */
    protected boolean isModeHidden = false;
    protected boolean isListMode = false;
    /**
     * Handed to each adapter through setMessageMap whenever a display mode is built.
     */
    protected HashMap<String, MessageDataBean> messageDataMap = new HashMap<>();

    private GridPagerSnapHelper pagerSnapHelper;
    private CirclePageIndicator pageIndicator;
    private PopupWindow morePopupWindow;

    /**
     * Reset to 1 before each refresh triggered by a search or by clearing the search box.
     */
    protected int pageNum = 1;

    protected DrawerLayout drawerLayout;

    private LinearLayoutManager layoutManager;

    private int statusBarHeight;

    private LinearLayout emptyAddLayout;

    protected void logClick(String key) {
        AnalyticsUtil.trackClick("device_list", key);
    }

    /**
     * Starts from the app's own dimen, then uses the platform status_bar_height when getIdentifier
     * finds it (it returns 0 when absent). This must run before initView, which reads the result.
     */
    private void initStatusBarHeight() {
        statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    protected abstract void initSubViews();

    /**
     * swipeRefreshLayout and drawerLayout are still null while this runs, because onCreate assigns
     * them only after it returns, so initSubViews must not touch them.
     */
    @Override
    protected void initView() {
        RelativeLayout mainTitleLayout = findViewById(R.id.rl_devicelist_toolbar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainTitleLayout.getLayoutParams();
        // Pushes the toolbar below the status bar, which onCreate makes transparent.
        layoutParams.topMargin = statusBarHeight;

        mainTitleLayout.setLayoutParams(layoutParams);

        drawMenuButton = findViewById(R.id.draw_menu);
        messageButton = findViewById(R.id.btn_brirolin_device_list_message);
        moreButton = findViewById(R.id.btn_device_list_more);
        displayButton = findViewById(R.id.btn_device_list_display);
        recyclerView = findViewById(R.id.recycle);
        layoutManager = new LinearLayoutManager(this);

        searchEditText = findViewById(R.id.device_list_search);

        ListPreloader.PreloadModelProvider<String> preloadModelProvider = new ImagePreloadProvider();
        ListPreloader.PreloadSizeProvider<String> preloadSizeProvider = new FixedPreloadSizeProvider<>(THUMB_WIDTH, THUMB_HEIGHT);
        // Looks ahead 10 positions while scrolling, asking ImagePreloadProvider for each
        // position's image path and loading it at 640x360.
        RecyclerViewPreloader<String> preloader = new RecyclerViewPreloader<String>(Glide.with(this), preloadModelProvider, preloadSizeProvider, 10);

        recyclerView.addOnScrollListener(preloader);

        //禁止notifyItem的更新动画
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        // The cast expects a DefaultItemAnimator, and requireNonNull throws if the RecyclerView
        // has no animator at all.
        Objects.requireNonNull(itemAnimator).setSupportsChangeAnimations(false);
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(0, DensityUtil.dpToPx(this, 10.0F)));

        addListButton = findViewById(R.id.btn_device_list_item_add_list);
        addCardButton = findViewById(R.id.btn_device_list_item_add_card);
        emptyAddLayout = findViewById(R.id.lin_device_list_empty_add);
        pageIndicator = findViewById(R.id.rv_rvg_pager_indicator);
        // With no devices yet, the indicator's column count is left unset.
        if (deviceItems != null && deviceItems.size() > 0) {
            pageIndicator.setPageColumn(deviceItems.size());
        }

        addListButton.setOnClickListener(this);
        addCardButton.setOnClickListener(this);
        drawMenuButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        displayButton.setOnClickListener(this::onDisplayClick);

        initSubViews();

        pageIndicator.setRecyclerView(recyclerView);

        // 搜索设备
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // 搜索

            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden for every editor action, not only for search.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                pageNum = 1;
                refreshDeviceList();
            }
            // Returning false lets the framework also run its default handling of the action.
            return false;
        });

        // 清空后 重新显示列表
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty box triggers a refresh, so typing alone never searches; a search
                // runs on the IME search action.
                if (TextUtils.isEmpty(s.toString())) {
                    pageNum = 1;
                    refreshDeviceList();
                }
            }
        });
    }

    /**
     * Maps an adapter position to that device's image_path. A position past the end of the list
     * yields an empty list, so nothing is preloaded for it.
     */
    private class ImagePreloadProvider implements ListPreloader.PreloadModelProvider<String> {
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
            return Glide.with(getBaseContext()).load(item);
        }
    }

    /**
     * Rebuilds the adapter and orientation for the chosen mode and saves the choice asynchronously
     * under "pre_device_list_show". With no devices, it also swaps which add button is shown.
     */
    protected void setListMode(boolean listMode) {
        this.isListMode = listMode;
        if (listMode) {
            displayButton.setImageResource(R.drawable.ic_brirolin_global_icon_by_row_list);
            setupListMode();
        } else {
            displayButton.setImageResource(R.drawable.ic_brirolin_global_icon_by_card_list);
            setupCardMode();
        }

        PreferenceUtils.putBooleanAsync(getBaseContext(), "pre_device_list_show", listMode);

        if (deviceItems.size() == 0) {
            updateAddButtons(listMode);
        }
    }

    /**
     * Stops the refresh spinner and shows either the devices or the empty layout. The indicator is
     * shown only in card mode. When the list is empty, the indicator's visibility is left as it
     * was.
     */
    public void showDeviceList() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);

        if (deviceItems.size() > 0) {
            adapter.notifyDataSetChanged();
            pageIndicator.refreshPages();
            recyclerView.setVisibility(View.VISIBLE);
            emptyAddLayout.setVisibility(View.GONE);
            if (!isListMode) {
                pageIndicator.setVisibility(View.VISIBLE);
            } else {
                pageIndicator.setVisibility(View.GONE);
            }

            // For example, 19 devices leave the search box as it was, while 20 show it; nothing
            // here hides it again.
            if (deviceItems.size() >= 20) {
                searchEditText.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyAddLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initAdditionalViews() {
    }

    /**
     * The toolbar and add buttons return early. The drawer-header row ids fall through to
     * onNavHeaderClick, and any other id is ignored. Both add buttons go to onDismiss.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.draw_menu) {
            openDrawer();
            return;
        } else if (id == R.id.btn_brirolin_device_list_message) {
            Intent intent = new Intent(this, MessageActivity.class);
            // A CopyOnWriteArrayList is not an ArrayList, so this resolves to the Serializable
            // overload, unlike openMultiPlayer, which copies the list into an ArrayList for a
            // Parcelable extra.
            intent.putExtra("ext_event_devices", deviceItems);
            startActivity(intent);
            logClick("message");
            return;
        } else if (id == R.id.btn_device_list_more) {
            showMoreMenu();
            logClick("more");
            return;
        } else if (id == R.id.btn_device_list_item_add_list || id == R.id.btn_device_list_item_add_card) {
            onDismiss();
            return;
        }

        if (id == R.id.rl_nav_header_exit_sdk
                || id == R.id.rl_nav_header_account
                || id == R.id.rl_nav_header_tool
                || id == R.id.rl_nav_header_help
                || id == R.id.rl_nav_header_about
                || id == R.id.rl_nav_header_logout) {

            onNavHeaderClick(v);

        }

    }

    /**
     * Called for the drawer header rows; it does nothing here, so subclasses override it.
     */
    protected void onNavHeaderClick(View v) {

    }

    /**
     * The popup is created on first use and kept. Each call re-finds its views, reattaches
     * listeners and applies isModeHidden and the current mode before showing. measure(0, 0)
     * measures the content with unspecified size limits.
     */
    private void showMoreMenu() {
        if (morePopupWindow == null) {
            View deviceListCheckView = LayoutInflater.from(this).inflate(R.layout.layout_popwindow_device_list_more, null);
            morePopupWindow = new PopupWindow(deviceListCheckView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            deviceListCheckView.measure(0, 0);
            morePopupWindow.setOutsideTouchable(true);
            morePopupWindow.setFocusable(true);
        }

        View deviceListCheckView = morePopupWindow.getContentView();
        ImageView screenShotButton = deviceListCheckView.findViewById(R.id.btn_icon_device_list_more_screen);
        TextView screenShotText = deviceListCheckView.findViewById(R.id.tv_icon_device_list_more_screen);
        // This local holds the popup's display icon and shadows the toolbar field of the same
        // name.
        ImageView displayButton = deviceListCheckView.findViewById(R.id.btn_icon_device_list_more_display);
        TextView displayText = deviceListCheckView.findViewById(R.id.tv_icon_device_list_more_display);
        View addButton = deviceListCheckView.findViewById(R.id.btn_icon_device_list_more_add);
        View addText = deviceListCheckView.findViewById(R.id.tv_icon_device_list_more_add);

        addButton.setOnClickListener(this::onAddButtonClick);
        addText.setOnClickListener(this::onAddTextClick);

        if (isModeHidden) {
            deviceListCheckView.findViewById(R.id.card_mode_layout).setVisibility(View.GONE);
            deviceListCheckView.findViewById(R.id.more_screen_layout).setVisibility(View.GONE);
            screenShotText.setVisibility(View.GONE);
            screenShotButton.setVisibility(View.GONE);
            displayButton.setVisibility(View.GONE);
            displayText.setVisibility(View.GONE);
        } else {
            deviceListCheckView.findViewById(R.id.card_mode_layout).setVisibility(View.VISIBLE);
            deviceListCheckView.findViewById(R.id.more_screen_layout).setVisibility(View.VISIBLE);
            // The entry offers the other mode: list while in card mode, card while in list mode.
            if (!isListMode) {
                displayButton.setImageResource(R.drawable.ic_brirolin_global_pop_list_mode);
                displayText.setText(R.string.more_display_list);
            } else {
                displayButton.setImageResource(R.drawable.ic_brirolin_global_pop_card_mode);
                displayText.setText(R.string.more_display_card);
            }

            View.OnClickListener onMoreItemClick = this::onMoreMultiPlayClick;
            View.OnClickListener onMoreDisplayClick = this::onMoreDisplayClick;
            screenShotButton.setOnClickListener(onMoreItemClick);
            screenShotText.setOnClickListener(onMoreItemClick);
            displayButton.setOnClickListener(onMoreDisplayClick);
            displayText.setOnClickListener(onMoreDisplayClick);
        }

        showMorePopup();
    }

    private void onAddButtonClick(View view) {
        openAddDevice();
    }

    private void onAddTextClick(View view) {
        openAddDevice();
    }

    /**
     * The popup sits left of the button and just below it. For example, a button at x=900, width
     * 100, with a measured width of 200 gives x = 900 − 50 − 200 = 650; a top of 60 and a height
     * of 100 give y = 160.
     */
    private void showMorePopup() {

        int[] location = new int[2];
        moreButton.getLocationOnScreen(location);

        int width = measureMorePopupWidth();
        morePopupWindow.showAtLocation(moreButton, Gravity.NO_GRAVITY, location[0] - moreButton.getWidth() / 2 - width, location[1] + moreButton.getHeight());
    }

    /**
     * Takes the widest of the three labels, measured with the screenshot label's Paint for all of
     * them, plus 5dp in pixels. For example, widths of 120, 150 and 90 with 5dp = 15px return 165.
     */
    private int measureMorePopupWidth() {
        View view = morePopupWindow.getContentView();
        TextView screenShotText = view.findViewById(R.id.tv_icon_device_list_more_screen);
        TextView displayText = view.findViewById(R.id.tv_icon_device_list_more_display);
        TextView addText = view.findViewById(R.id.tv_icon_device_list_more_add);

        Paint paint = screenShotText.getPaint();
        Rect bounds = new Rect();
        String text = screenShotText.getText().toString().trim();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Starts the running maximum at the first label, never below 0.
        int width = Math.max(0, bounds.width());
        TgLogger.debugLegacy("width = " + width);
        text = displayText.getText().toString().trim();
        paint.getTextBounds(text, 0, text.length(), bounds);

        width = Math.max(width, bounds.width());
        TgLogger.debugLegacy("width = " + width);
        text = addText.getText().toString().trim();
        paint.getTextBounds(text, 0, text.length(), bounds);

        width = Math.max(width, bounds.width()) + DensityUtil.dpToPx(AppContextHolder.getAppContext(), 5.0F);
        TgLogger.debugLegacy("width = " + width);
        return width;
    }

    /**
     * The popup is dismissed after the new screen is started, and the click is then logged.
     */
    private void onMoreMultiPlayClick(View view) {
        openMultiPlayer();
        morePopupWindow.dismiss();
        logClick("more_multiplay");
    }

    private void onMoreDisplayClick(View view) {
        setListMode(!isListMode);
        morePopupWindow.dismiss();
        logClick("more_display");
    }

    private void onDisplayClick(View view) {
        logClick("listDisplay");
        setListMode(!isListMode);
    }

    /**
     * putParcelableArrayListExtra needs an ArrayList, so the list is copied.
     */
    private void openMultiPlayer() {
        Intent intent = new Intent(getBaseContext(), MultiPlayerActivity.class);
        intent.putParcelableArrayListExtra("ext_device_items", new ArrayList<>(deviceItems));
        startActivity(intent);
    }

    /**
     * Adding is handed to the subclass's onDismiss, the same call the empty-state add buttons
     * make. It is only reached from the popup, so morePopupWindow is not null here.
     */
    private void openAddDevice() {
        onDismiss();
        morePopupWindow.dismiss();
        logClick("more_adddevice");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * requestWindowFeature must come before setContentView, and initStatusBarHeight before
     * initView. The spinner is shown at once, until showDeviceList stops it after the first
     * refreshDeviceList.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_brirolin_device_list);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setNavigationBarColor(Color.WHITE);

        hideActionBar();
        initStatusBarHeight();

        initView();
        swipeRefreshLayout = findViewById(R.id.swipe);
        swipeRefreshLayout.setRefreshing(true);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, null, R.string.open_gps_service_content, R.string.open_gps_service_content);
        toggle.syncState();

        initAdditionalViews();
        StatusBarUtils.setTransparentStatusBar(this);

        ensureAppDirectory();

        // Pull-to-refresh calls refreshDeviceList directly and, unlike search, leaves pageNum
        // unchanged.
        swipeRefreshLayout.setOnRefreshListener(this::refreshDeviceList);

        refreshDeviceList();
    }

    /**
     * Creates a folder named after the app at the external storage root, along with any missing
     * parents; does nothing if it already exists.
     */
    private void ensureAppDirectory() {
        String basePath = Environment.getExternalStorageDirectory().getPath() + File.separator + getString(R.string.app_name);
        File baseDir = new File(basePath);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
    }

    /**
     * Closes the drawer for any item; returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onMessageEmpty() {
        refreshDeviceList();
    }

    /**
     * Sends the whole task to the background instead of finishing, so the activity stays alive and
     * onRestart refreshes it on return.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloads each time the activity comes back from stopped, for example after returning from
     * MessageActivity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshDeviceList();
    }

    /**
     * Ensures the more popup is not left showing once the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissMorePopup();
    }

    private void dismissMorePopup() {
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
    }

    public abstract void refreshDeviceList();

    protected abstract void openDrawer();

    @Override
    public abstract void onDismiss();

    @Override
    public abstract void onMessageClick(int deviceMsgCount, int wakeupMessageCount);

    protected void openDeviceSettings(DeviceItem deviceItem, int position) {
        DeviceHelper.openDeviceView(this, deviceItem, position);
    }

    /**
     * Builds a new vertical adapter on every switch and detaches the snap helper so scrolling is
     * free. It sets isListMode itself, so a direct call from a subclass keeps the flag consistent.
     */
    protected void setupListMode() {
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adapter = new DeviceListAdapter(this, deviceItems);
        adapter.setMessageMap(messageDataMap);
        adapter.setHasStableIds(true);
        //设置回调
        adapter.setCallbacks(this, this);
        adapter.setLoadMoreListener(this);
        // 然后绑定adapter到RecyclerView
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        pageIndicator.setVisibility(View.GONE);

        if (pagerSnapHelper != null) {
            pagerSnapHelper.attachToRecyclerView(null);
        }

        isListMode = true;
    }

    /**
     * Used when there are no devices: hides the indicator and shows only the add button for the
     * given mode.
     */
    protected void updateAddButtons(boolean listMode) {
        pageIndicator.setVisibility(View.GONE);
        if (listMode) {
            addListButton.setVisibility(View.VISIBLE);
            addCardButton.setVisibility(View.GONE);
        } else {
            addListButton.setVisibility(View.GONE);
            addCardButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The snap helper, one row by one column so each card is a page, is created once and
     * reattached on each switch to card mode. Pull-to-refresh is enabled only while the page
     * scroll state is 0. Each onPageScrolled call disables it, so horizontal paging does not start
     * a refresh. The listener is replaced on every call.
     */
    private void setupCardMode() {
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        adapter = new DeviceCardAdapter(this, deviceItems);
        adapter.setMessageMap(messageDataMap);
        adapter.setHasStableIds(true);
        //设置回调
        adapter.setCallbacks(this, this);
        adapter.setLoadMoreListener(this);
        // 然后绑定adapter到RecyclerView
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        pageIndicator.setVisibility(View.VISIBLE);

        if (pagerSnapHelper == null) {
            pagerSnapHelper = new GridPagerSnapHelper();
            pagerSnapHelper.setRowCount(1).setColumnCount(1);
        }
        pagerSnapHelper.attachToRecyclerView(recyclerView);

        adapter.notifyDataSetChanged();
        pageIndicator.refreshPages();

        pageIndicator.setOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                swipeRefreshLayout.setEnabled(state == 0);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }
}
