/*
 * Plays several devices at once in a horizontally paged grid. The device list arrives as a
 * parcelable extra, which onCreate reads before initView; initView wires the buttons and builds
 * the grid only when the list is non-empty. initRecyclerView removes passive bells, passes the
 * list through PageUtils.filterByPage, attaches SinglePlayAdapter and links the page indicator. A
 * toolbar with back, previous and next buttons appears on touch or page change and hides after
 * five seconds through message 0 on hideToolbarHandler, and currentPage is shared by the indicator
 * callback, the toolbar and the buttons. A bright-screen wake lock is acquired in onResume and
 * released in onPause and onDestroy.
 */
package com.tg.app.activity.device;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.adapter.SinglePlayAdapter;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.view.grid.BasePageIndicator;
import com.tg.app.view.grid.GridPagerSnapHelper;
import com.tg.app.view.grid.PageChangeListener;
import com.tg.app.view.grid.PageFilter;
import com.tg.app.view.grid.PageUtils;
import com.tg.app.widget.CommItemDecoration;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;

import java.util.List;

public class MultiPlayerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MultiPlayerActivity";

    public static final String EXTRA_DEVICE_ITEMS = "ext_device_items";

    private BasePageIndicator pageIndicator;
    private RelativeLayout toolbarLayout;
    private ImageButton previousButton;
    private ImageButton nextButton;

    private List<DeviceItem> deviceItems;
    private int currentPage = 0;
    private final int initialPage = 0;

    private PowerManager.WakeLock wakeLock;
    @SuppressLint("HandlerLeak")
    private final Handler hideToolbarHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setToolbarVisible(false);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);


        // Use GridLayoutManager with a horizontal scroll to display 4 items per page
        int spanCount = 2;
        // With HORIZONTAL orientation, spanCount is the number of rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount, GridLayoutManager.HORIZONTAL, false));

        GridPagerSnapHelper snapHelper = new GridPagerSnapHelper();
        // The snap helper is given 2 columns and 2 rows, so each fling settles on a whole page.
        snapHelper.setColumnCount(spanCount).setRowCount(spanCount);
        snapHelper.attachToRecyclerView(recyclerView);

        int itemWidth = getResources().getDisplayMetrics().widthPixels / spanCount;
        // Passive bells are removed before the page filter runs, so they never take up a grid
        // slot.
        removeUnavailableItems();
        // deviceItems is replaced by what filterByPage returns for a 2-column filter; that result
        // may be null, as the log branch below allows.
        deviceItems = PageUtils.filterByPage(new PageFilter<>(spanCount), deviceItems);
        if (deviceItems != null) {
            TgLogger.infoWithProcess(TAG, "deviceItems " + deviceItems.size());
        } else {
            TgLogger.infoWithProcess(TAG, "deviceItems NULL");
        }
        recyclerView.setAdapter(new SinglePlayAdapter(this, deviceItems));
        recyclerView.addItemDecoration(CommItemDecoration.createHorizontal(Color.WHITE, 1));
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(Color.WHITE, 1));

        pageIndicator = findViewById(R.id.rv_rvg_pager_indicator);
        pageIndicator.setRecyclerView(recyclerView);
        pageIndicator.setPageColumn(spanCount);
        pageIndicator.setOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                setToolbarVisible(true);
            }
        });
        // onRecyclerTouch returns false, so the touch still reaches the RecyclerView for
        // scrolling.
        recyclerView.setOnTouchListener(this::onRecyclerTouch);
        // Showing the toolbar once at startup also starts the auto-hide timer.
        setToolbarVisible(true);
    }

    private boolean onRecyclerTouch(View v, MotionEvent event) {
        setToolbarVisible(true);
        return false;
    }

    private void removeUnavailableItems() {
        if (deviceItems != null && deviceItems.size() > 0) {
            // Going from the end lets remove(i) shift only the items already checked; for example,
            // removing index 3 of 5 leaves indices 0 to 2 in place for the later steps.
            for (int i = deviceItems.size() - 1; i > -1; --i) {
                if (DeviceHelper.isPassiveBell(deviceItems.get(i))) {
                    deviceItems.remove(i);
                }
            }
        }
    }

    /**
     * Buttons depend on the page: the first page hides previous, and hides next too when there is
     * only one page; the last page hides next; a middle page shows both. With 3 pages and
     * currentPage 2, only previous is shown.
     */
    private void setToolbarVisible(boolean visible) {
        hideToolbarHandler.removeMessages(0);
        if (visible) {
            toolbarLayout.setVisibility(View.VISIBLE);
            if (currentPage == 0) {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                if (pageIndicator.getPageCount() == 1) {
                    nextButton.setVisibility(View.GONE);
                }
            } else if (currentPage == pageIndicator.getPageCount() - 1) {
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            } else {
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            // Every time the toolbar is shown, it is hidden again after 5000 ms unless another
            // call resets the timer.
            hideToolbarHandler.sendEmptyMessageDelayed(0, 5000);
        } else {
            toolbarLayout.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        previousButton = findViewById(R.id.btn_multi_player_previous);
        nextButton = findViewById(R.id.btn_multi_player_next);
        toolbarLayout = findViewById(R.id.rl_multi_player_toolbar);

        findViewById(R.id.btn_multi_player_back).setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // When the list is null or empty the grid is never built and pageIndicator stays null,
        // which is why onClick checks it.
        if (deviceItems != null && deviceItems.size() > 0) {
            initRecyclerView();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_multi_player_back) {
            finish();
        } else if (id == R.id.btn_multi_player_next) {
            // Next moves only while currentPage is below the last index, and previous only while
            // it is above 0, so the page never leaves the valid range.
            if (pageIndicator != null && currentPage < pageIndicator.getPageCount() - 1) {
                pageIndicator.setCurrentItem(currentPage + 1);
            }
        } else if (id == R.id.btn_multi_player_previous) {
            if (pageIndicator != null && currentPage > 0) {
                pageIndicator.setCurrentItem(currentPage - 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_player);
        hideActionBar();

        // Make The View Full Screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Read before initView, because initView decides from deviceItems whether to build the
        // grid.
        deviceItems = getIntent().getParcelableArrayListExtra(EXTRA_DEVICE_ITEMS);

        initView();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (pm != null) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and SCREEN_BRIGHT
            // keeps it bright; the lock is only created here and acquired in onResume.
            wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    MultiPlayerActivity.class.getName());
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Pending hide messages are dropped so the handler does not touch the toolbar after the
        // activity is gone.
        hideToolbarHandler.removeCallbacksAndMessages(null);
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Throwable e) {
            // Wake lock errors are ignored.
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        try {
            // The isHeld check matters because releasing a wake lock that is not held throws.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Throwable e) {
            // Wake lock errors are ignored.
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        try {
            if (wakeLock != null) {
                // Acquired with no timeout, so it stays held until onPause releases it, pairing
                // one acquire with one release per resume.
                wakeLock.acquire();
            }
        } catch (Throwable e) {
            // Wake lock errors are ignored.
        }
    }
}
