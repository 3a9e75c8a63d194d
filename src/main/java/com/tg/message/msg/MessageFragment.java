/*
 * Shows a paged list of alert messages that can be filtered by device, by event type and by one of
 * the last thirty days, and lets the user delete messages. The chain starts in initViews, which
 * builds the device filter and calls loadMessageFilters. That fetches the event tags, then
 * applyEventFilters, loadSavedFilter and updateFilterText turn them into the type filter and
 * selectedEvents, and loadMessages then fetches the page. Shared state includes
 * selectedDeviceIndex (0 means all devices), selectedEvents, the working selectedFilterTypes and
 * the confirmed savedFilterTypes, and currentPage. A result with no messages falls through
 * decideToShowContent to an empty view or an AI tip panel.
 */
package com.tg.message.msg;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.MessageFilterBean;
import com.base.BaseFragment;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.zaldefen.view.ViewAnimFactory;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.MessageFilter;
import com.tg.data.bean.MessageFilter_;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.MessageTipDataBean;
import com.tg.data.http.entity.WheelData;
import com.tg.message.R;
import com.tg.message.adapter.MessageAdapter;
import com.tg.message.adapter.MessageDateAdapter;
import com.tg.message.adapter.MessageFilterAdapter;
import com.tg.message.adapter.MessageMultiFilterAdapter;

import modules.CarModule;
import app.analytics.AnalyticsEventNames;
import app.analytics.BizEventReporter;
import app.message.query.MessageQueryRepository;

import io.objectbox.Box;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Registered as the list view's pull listener in initViews, so pull-down and scroll-to-end reach
 * onRefresh and onLoadMore.
 */
public class MessageFragment extends BaseFragment
        implements PullLoadMoreRecyclerView.OnPullLoadMoreListener {

    private static final String TAG = "MessagePlay#MessageFragment";
    protected View rootView;
    /**
     * Argument key that newInstance writes and onCreate reads.
     */
    protected static final String SHOW_TOP_BAR_KEY = "PARAM_SHOW_TOP_BAR";
    /**
     * Stays true when the fragment is created without arguments.
     */
    protected boolean showTopBar = true;
    /**
     * initViews sets this to 0; only the value 1 changes item clicks to openMessage.
     */
    private int pageStyle;
    private MessageAdapter messageAdapter;
    private PullLoadMoreRecyclerView listView;
    /**
     * One-based page sent as "page". It is reset to 1 before every fresh load and advanced after
     * each successful message response.
     */
    private int currentPage = 1;
    /**
     * Sent as "limit" on every message request.
     */
    private int pageSize = 30;

    /**
     * The list given to MessageAdapter. Code here adds to it, removes from it or clears it, then
     * notifies the adapter.
     */
    private final List<MessageDataBean.ItemsBean> messageItems = new ArrayList<>();
    private View deleteLayout;
    private View bugAiTipsLayout;
    private LinearLayout emptyLayout;
    /**
     * Set only by the message request's onSubscribe. cancelRequest disposes it and clears it.
     */
    private Disposable requestDisposable;
    private RecyclerView dropDownRecyclerView;
    private MessageFilterAdapter filterAdapter;
    private View dropDownLayout;
    private TextView deviceNameText, typeText;
    private ImageView deviceArrowImage, typeArrowImage;
    private TextView typeCountText;
    private Button cancelDeleteButton;
    private Button deleteButton;
    private ImageButton deleteToggleButton;
    private TextView emptyText;
    private TextView aiTextView;
    private Button buySuperAiButton;
    /**
     * Null means all devices. loadMessageFilters recomputes it from selectedDeviceIndex.
     */
    private DeviceItem selectedDevice;
    /**
     * 0 means all devices. Any other value is the deviceList index plus one, matching
     * deviceFilterItems, where position 0 is the "all" entry.
     */
    private int selectedDeviceIndex = 0;
    private List<DeviceItem> deviceList;
    /**
     * Every real tag from the last filter load, without "all". It stands in for selectedEvents
     * when that list is empty.
     */
    private final ArrayList<String> allEvents = new ArrayList<>();
    /**
     * Tags sent as message_type and used in delete and tip requests. When it is empty,
     * loadMessages sends allEvents instead.
     */
    private final ArrayList<String> selectedEvents = new ArrayList<>();
    /**
     * Device ids as strings. They are joined into the device_id parameter, and no parameter is
     * sent when the list is empty.
     */
    private final ArrayList<String> selectedDeviceIds = new ArrayList<>();
    /**
     * Maps a device id string to isAiSupported, filled once in initViews.
     */
    private final Map<String, Boolean> wifiSupportMap = new HashMap<>();
    /**
     * Maps a device id string to its uuid.
     */
    private final Map<String, String> idToUuidMap = new HashMap<>();
    /**
     * Tags the filter response flags as AI types. decideToShowContent checks them.
     */
    private final Set<String> aiTypes = new HashSet<>();
    /**
     * Cleared after the first message response reaches onNext. Until then onResume does not
     * reload, because initViews already started a load.
     */
    private boolean firstLoad = true;

    /**
     * Height in pixels, used as a top margin for the title, the filter toolbar or the list.
     */
    private int statusBarHeight;


    /**
     * Only keeps the landscape flag in line with the new orientation. The layout is not changed
     * here.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // call super first
        super.onConfigurationChanged(newConfig);

        // detect now
        boolean actLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (landscape != actLand) {
            // really changed
            landscape = actLand;
        }
    }


    /**
     * The flag is written into the given bundle, which then becomes the arguments, so the caller's
     * bundle is changed. A null bundle is replaced by a new one.
     */
    public static MessageFragment newInstance(Bundle extra, boolean isShowTopBar) {

        final MessageFragment fragment = new MessageFragment();

        if (extra == null) {
            extra = new Bundle();
        }

        extra.putBoolean(SHOW_TOP_BAR_KEY, isShowTopBar);

        fragment.setArguments(extra);

        return fragment;
    }

    /**
     * Reads the top-bar flag before onCreateView, because initViews lays out the toolbars from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            showTopBar = getArguments().getBoolean(SHOW_TOP_BAR_KEY, true);
        }
    }

    /**
     * Inflates the layout, then initViews wires the views and starts the filter request, which
     * leads to the message request.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_messagenew, container, false);
        initViews();
        // Keeps the refresh indicator showing until a response handler calls onFinish.
        listView.setRefreshing(true);
        return rootView;
    }

    /**
     * Disposing the message request keeps its observer from receiving results for a destroyed
     * view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    /**
     * Reverses enterDeleteMode: hides the delete bar, restores the date strip and filter toolbar,
     * and turns off adapter selection. The selection lists are left alone; enterDeleteMode clears
     * them on the next entry.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void exitDeleteMode() {
        inDeleteMode = false;
        cancelDeleteButton.setVisibility(View.GONE);
        deleteToggleButton.setVisibility(View.GONE);
        messageAdapter.setSelectionMode(false);
        deleteLayout.setVisibility(View.GONE);
        messageAdapter.notifyDataSetChanged();
        dateRecyclerView.setVisibility(View.VISIBLE);
        filterToolbar.setVisibility(View.VISIBLE);

        // Undoes the status-bar margin that enterDeleteMode gave the list when there is no top
        // bar.
        if (!showTopBar) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.topMargin = 0;
            listView.setLayoutParams(params);
        }
    }

    /**
     * Returns null until rootView is inflated. The result is cast to whatever type the caller
     * assigns.
     */
    private <T extends View> T findView(int id) {
        if (rootView == null) return null;
        return rootView.findViewById(id);
    }

    /**
     * A pull-down restarts at page 1, and the response handler clears the list when currentPage is
     * 1.
     */
    @Override
    public void onRefresh() {
        TgLogger.infoWithProcess(TAG,  "[onRefresh]");
        currentPage = 1;
        loadMessages();
    }

    /**
     * Uses currentPage as the last successful response left it, so this asks for the following
     * page.
     */
    @Override
    public void onLoadMore() {
        TgLogger.infoWithProcess(TAG,  "[onLoadMore]");
        loadMessages();
    }

    /**
     * Reloads from page 1 only after the first load has finished and the list came back empty, for
     * example after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        TgLogger.infoWithProcess(TAG,  "[onResume] firstLoad = " + firstLoad);
        if (!firstLoad) {
            int current = messageItems.size();
            TgLogger.infoWithProcess(TAG,  "[onResume] not first load, current list size = " + current);
            if (current < 1) {
                // try to reload
                TgLogger.infoWithProcess(TAG,  "[onResume] try to reload message list");
                currentPage = 1;
                loadMessages();
            }
        }
    }

    /**
     * Posts the toast to the UI thread. Nothing is shown when the fragment has no activity.
     */
    private void showErrorAsync(String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showToast(msg));
        }
    }

    private void showToastResAsync(int resId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showToastRes(resId));
        }
    }

    /**
     * Set by enterDeleteMode. Cleared by exitDeleteMode and by the empty, tip and buy panels. The
     * back handlers read it.
     */
    private boolean inDeleteMode = false;

    /**
     * With a selection, the button deletes the selected messages and the count label shows how
     * many. With none, it reads "delete all", matching buildDeleteParams, which then deletes by
     * the current filter.
     */
    private void updateDeleteButton() {
        if (selectedMessageIds.size() > 0) {
            deleteButton.setText(R.string.message_delete_selected);
            deleteCountText.setVisibility(View.VISIBLE);
            String template = getSafeResources().getString(R.string.message_delete_selected_count, selectedMessageIds.size());
            deleteCountText.setText(template);
        } else {
            deleteButton.setText(R.string.message_delete_all);
            deleteCountText.setVisibility(View.GONE);
        }
    }

    private TextView deleteCountText;
    private View filterToolbar;
    private View contentLayout;
    private String[] eventNames = null;
    private String[] eventTags = null;
    private MessageDateAdapter dateAdapter;

    /**
     * True only for a non-null device when the module exists and none of its three checks
     * (isBlocked, isLimited, isRestricted) hit the device. Feeds wifiSupportMap.
     */
    public boolean isAiSupported(DeviceItem device) {
        if (device == null) {
            return false;
        }
        CarModule aiService = ModuleProvider.getCarModule();
        if (aiService == null) {
            return false;
        }
        return !aiService.isBlocked(device) && !aiService.isLimited(device) && !aiService.isRestricted(device);
    }

    /**
     * Shows the empty layout while the list view stays visible, and leaves delete mode off.
     */
    private void showEmptyView() {
        inDeleteMode = false;
        deleteToggleButton.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        bugAiTipsLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.message_empty);
    }

    /**
     * Runs through the list view's post, so it reaches the UI thread even when called from a
     * response callback. It does nothing before listView is bound.
     */
    private void postShowEmptyView() {
        // push to ui thread
        if (listView != null) {
            listView.post(this::showEmptyView);
        }
    }

    /**
     * Posts the parameters from buildDeleteParams. A successful response updates the local list in
     * onDeleteSuccess, and any other response shows its errorMsg.
     */
    private void confirmDelete() {
        MessageQueryRepository.deleteMessages(buildDeleteParams())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxResponse<String> result) {
                        // Only a successful result changes the list. Failures passed to onError
                        // are shown as a toast.
                        if (result.isSuccess) {
                            onDeleteSuccess();
                        } else {
                            showErrorAsync(result.errorMsg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorAsync(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Can be called repeatedly. A second call finds the field null. Errors thrown while disposing
     * are ignored.
     */
    private void cancelRequest() {
        try {
            if (requestDisposable != null && !requestDisposable.isDisposed()) {
                requestDisposable.dispose();
            }
            requestDisposable = null;
        } catch (Throwable e) {

        }
    }

    /**
     * The dialog text names the selection count, or the delete-all text when nothing is checked.
     * Only the positive button leads to a request.
     */
    private void onDeleteClick(View v) {
        String defaultStr = getSafeResources().getString(R.string.message_delete_dialog_all);

        String message = selectedMessageIds.size() > 0 ? getSafeResources().getString(R.string.message_delete_dialog_selected, selectedMessageIds.size()) : defaultStr;

        new CustomDialog(getActivity())
                .useCustomLayout()
                .setMessage(message)
                .setPositiveButton(ResourceUtil.getString(R.string.message_delete_sure), this::onConfirmDelete)
                .setNegativeButton(ResourceUtil.getString(R.string.cancel), MessageFragment::onCancelDelete)
                .show();
    }

    /**
     * Skipped when the activity is gone or finishing, so no view is touched after teardown.
     */
    private void postShowList() {
        if (!isActivityAlive()) {
            return;
        }
        // push to ui thread
        if (listView != null) {
            listView.post(this::showListView);
        }
    }

    private void postShowBuyAi() {
        if (!isActivityAlive()) {
            return;
        }
        // push to ui thread
        if (listView != null) {
            listView.post(this::showBuyAi);
        }
    }

    /**
     * showAiTips takes the image before the tip text, so the first two arguments swap places here.
     */
    private void postShowAiTips(String tips, String image, String buyText, String link, long deviceId) {
        if (!isActivityAlive()) {
            return;
        }
        // push to ui thread
        if (listView != null) {
            listView.post(() -> showAiTips(image, tips, buyText, link, deviceId));
        }
    }

    /**
     * Hides the tip and empty panels. The delete toggle is hidden only outside selection mode.
     */
    private void showListView() {
        bugAiTipsLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (!messageAdapter.isSelectionMode()) {
            deleteToggleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list with the tip panel. The icon and the text are each hidden when their
     * string is empty, and the button passes link and deviceId on to onBuyClick.
     */
    private void showAiTips(String image, String tips, String buyText, String link, long deviceId) {
        inDeleteMode = false;
        deleteToggleButton.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        bugAiTipsLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        // ai icon
        ImageView iconView = findView(R.id.iv_ai_empty);
        iconView.setVisibility(StringUtils.isEmpty(image) ? View.GONE : View.VISIBLE);
        if (!StringUtils.isEmpty(image)) {
            ImageUtils.loadImage(getContext(), iconView, image, false, false);
        }

        // ai text
        if (StringUtils.isEmpty(tips)) {
            aiTextView.setVisibility(View.GONE);
        } else {
            aiTextView.setVisibility(View.VISIBLE);
            aiTextView.setText(tips);
            aiTextView.setTypeface(null, Typeface.BOLD);
            aiTextView.setTextColor(ResourceUtil.getResources().getColor(R.color.message_item_ai_bg));
        }

        // buy button
        buySuperAiButton.setVisibility(StringUtils.isEmpty(buyText) ? View.GONE : View.VISIBLE);
        buySuperAiButton.setText(buyText);
        buySuperAiButton.setOnClickListener(v -> onBuyClick(link, deviceId, v));
    }

    /**
     * A non-empty link opens through the module with the link, device id and the fixed values 0
     * and 1. Otherwise the generic purchase flow in goToBuyAi runs. The cast relies on the
     * fragment's context being its host activity.
     */
    private void onBuyClick(String link, long deviceId, View v) {
        if (!StringUtils.isEmpty(link)) {
            CarModule carModule = ModuleProvider.getCarModule();
            carModule.openActivityWithArgs((Activity) getContext(), link, deviceId, 0, 1);
        } else {
            goToBuyAi();
        }
    }

    private final List<String> spareList = new ArrayList<>();
    /**
     * Shows the tip panel over the still-visible list, reports an exposure event, and sends button
     * taps to goToBuyAi.
     */
    private void showBuyAi() {
        inDeleteMode = false;
        deleteToggleButton.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        bugAiTipsLayout.setVisibility(View.VISIBLE);

        BizEventReporter.reportEvent(getContext(), AnalyticsEventNames.messageListAiAdExposure);

        buySuperAiButton.setOnClickListener(this::onBuyAiClick);
    }

    /**
     * Prefers selectedDevice and falls back to the first device. With neither, it returns before
     * reporting the click event.
     */
    private void goToBuyAi() {
        DeviceItem item = null;
        if (deviceList != null && deviceList.size() > 0) {
            item = deviceList.get(0);
        }

        if (selectedDevice != null) {
            item = selectedDevice;
        }

        TgLogger.infoWithProcess(TAG,    "[bug-ai-click]: deviceItem = " + item);
        if (item == null) {
            return;
        }

        BizEventReporter.reportEvent(getContext(), AnalyticsEventNames.messageListAiAdClick);
        TgLogger.infoWithProcess(TAG,    "[bug-ai-click]: go to buy for  = [" + item.uuid + "] - " + item.name);

        CarModule aiService = ModuleProvider.getCarModule();
        aiService.openSuperAiBuy(getContext(), item);
    }

    private void onBuyAiClick(View v) {
        goToBuyAi();
    }

    private RecyclerView dateRecyclerView;
    /**
     * Height of the date strip plus the filter toolbar, measured when delete mode starts.
     */
    private int listOffset;

    private void onDeleteToggle(View v) {
        enterDeleteMode();
    }


    /**
     * False for an empty device list. With no device selected, true only when every device is a
     * bird feeder. With a selection, every selected id that matches a device must be a bird feeder
     * and exactly one id may be selected. For example, ["5"] with device 5 a feeder gives true,
     * and ["5","6"] with both feeders gives false. Ids that match no device are ignored.
     */
    private boolean isAllBirdFeederSelected() {
        if (deviceList.size() == 0) {
            return false;
        }
        if (selectedDeviceIds.size() == 0) {
            // check device list
            for (DeviceItem device : deviceList) {
                if (!DeviceTypeHelper.isBirdFeeder(device.device_type)) {
                    return false;
                }
            }
            return true;
        } else {
            // check selected
            for (String uuid : selectedDeviceIds) {
                for (DeviceItem device : deviceList) {
                    if (StringUtils.equalsSafe(uuid, String.valueOf(device.id))) {
                        if (!DeviceTypeHelper.isBirdFeeder(device.device_type)) {
                            return false;
                        }
                    }
                }
            }

            return selectedDeviceIds.size() == 1;
        }
    }

    /**
     * Clears the old selection so ids left from an earlier session are not deleted.
     * updateFilterArrows also closes any open dropdown. Then the filter toolbar is swapped for the
     * delete bar, starting in delete-all mode.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void enterDeleteMode() {
        inDeleteMode = true;
        // Read before the date strip and toolbar are hidden below.
        listOffset = dateRecyclerView.getHeight() + filterToolbar.getHeight();
        selectedMessageIds.clear();
        selectedPositions.clear();
        updateFilterArrows();
        cancelDeleteButton.setVisibility(View.GONE);
        messageAdapter.setSelectionMode(true);
        messageAdapter.notifyDataSetChanged();

        deleteLayout.setVisibility(View.VISIBLE);
        dateRecyclerView.setVisibility(View.GONE);
        filterToolbar.setVisibility(View.GONE);
        deleteButton.setText(R.string.message_delete_all);
        deleteCountText.setVisibility(View.GONE);

        // Without a top bar, the hidden filter toolbar carried the status-bar margin, so the list
        // takes it over here.
        if (!showTopBar) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.topMargin = statusBarHeight;
            listView.setLayoutParams(params);
        }
    }

    private void onCancelDeleteClick(View v) {
        exitDeleteMode();
    }

    /**
     * Event types allow several choices, confirmed with a button.
     */
    private void onTypeFilterClick(View v) {
        showFilterDropDown(MessageFilterAdapter.MODE_MULTI_SELECT);
    }

    /**
     * A device pick applies as soon as it is tapped.
     */
    private void onDeviceFilterClick(View view) {
        showFilterDropDown(MessageFilterAdapter.MODE_SINGLE_SELECT);
    }

    /**
     * Closes the dropdown and resets both arrows to their closed state. A field uses the main
     * color only while it filters something: a specific device (index not 0) or specific types.
     * The device arrow is hidden when there is at most one device.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateFilterArrows() {
        dropDownLayout.setVisibility(View.GONE);
        boolean multiDevice = (deviceList != null && deviceList.size() > 1);
        if (!multiDevice) {
            deviceArrowImage.setVisibility(View.GONE);
        } else {
            deviceArrowImage.setVisibility(View.VISIBLE);

            Drawable deviceIcon;
            if (selectedDeviceIndex != 0) {
                deviceIcon = getSafeResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_down_main_color);
                deviceNameText.setTextColor(getSafeResources().getColor(R.color.global_customize_main_color));
            } else {
                deviceIcon = getSafeResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_down_black);
                deviceNameText.setTextColor(getSafeResources().getColor(R.color.global_customize_fixed_color_black));
            }
            deviceArrowImage.setImageDrawable(deviceIcon);
        }

        // Both an empty selection and one containing "all" count as unfiltered.
        if (selectedFilterTypes.size() > 0 && !selectedFilterTypes.contains("all")) {
            typeArrowImage.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_main_color);
            typeText.setTextColor(getSafeResources().getColor(R.color.global_customize_main_color));
        } else {
            typeArrowImage.setImageResource(R.drawable.ic_brirolin_global_icon_ptz_down_black);
            typeText.setTextColor(getSafeResources().getColor(R.color.global_customize_fixed_color_black));
        }
    }

    /**
     * Last value reported by the margin animation. animateToolbarMargin compares it with its
     * target.
     */
    private int animatedMarginTop;

    private void onAnimationUpdate(ValueAnimator animation) {
        animatedMarginTop = (Integer) animation.getAnimatedValue();
    }

    /**
     * Animates the toolbar's "marginTop" through the ViewAnimFactory wrapper over 100 ms. When the
     * animation ends with the last reported value short of endMargin, it starts again from that
     * value. So it repeats until the final update equals the target, then clears the toolbar's
     * animation.
     */
    private void animateToolbarMargin(int startMargin, int endMargin) {
        ViewAnimFactory animator = new ViewAnimFactory();
        animator.setView(filterToolbar);
        ObjectAnimator anim = ObjectAnimator.ofInt(animator, "marginTop", startMargin, endMargin);
        anim.setDuration(100);
        anim.start();

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();

        anim.addUpdateListener(this::onAnimationUpdate);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animatedMarginTop != endMargin) {
                    animateToolbarMargin(animatedMarginTop, endMargin);
                } else {
                    filterToolbar.clearAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Position 0 is "all devices", then one entry per device in deviceList order, so an adapter
     * position equals selectedDeviceIndex.
     */
    private final List<MessageFilterBean> deviceFilterItems = new ArrayList<>();
    /**
     * Filled by applyEventFilters, with one entry per distinct display name.
     */
    private final List<MessageFilterBean> eventFilterItems = new ArrayList<>();
    /**
     * Thirty days, oldest first. Index 29 is today.
     */
    private final List<WheelData> dateList = new ArrayList<>();
    /**
     * Working type selection while the dropdown is open. It holds "all" when nothing specific is
     * chosen.
     */
    private final List<String> selectedFilterTypes = new ArrayList<>();
    /**
     * Last confirmed copy of selectedFilterTypes. Closing the dropdown without confirming rolls
     * back to it.
     */
    private final List<String> savedFilterTypes = new ArrayList<>();

    /**
     * Uses the application context, so no activity is needed for the toast.
     */
    private static void showToastRes(int resId) {
        Toast.makeText(AppContextHolder.getApplication(), resId, Toast.LENGTH_SHORT).show();
    }

    private static void showToast(String content) {
        Toast.makeText(AppContextHolder.getApplication(), content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rows keyed by device id, with 0 for all devices. Each holds the confirmed tags as one
     * comma-separated string.
     */
    private Box<MessageFilter> filterBox;
    private MessageFilter currentFilter;

    /**
     * Reloads the stored selection for the current device. Stored tags are trimmed and kept only
     * when still in allEvents, and a found row also replaces selectedEvents. For example, a stored
     * "a, c" with allEvents [a, b] gives [a]. An empty result becomes ["all"], and
     * savedFilterTypes ends as a copy. Without a box both lists stay empty.
     */
    private void loadSavedFilter() {
        selectedFilterTypes.clear();
        savedFilterTypes.clear();
        if (filterBox != null) {
            long deviceId = selectedDevice != null ? selectedDevice.id : 0;
            currentFilter = filterBox.query()
                    .equal(MessageFilter_.deviceId, deviceId)
                    .build().findFirst();
            if (currentFilter != null) {
                selectedEvents.clear();
                if (!TextUtils.isEmpty(currentFilter.filter)) {
                    String[] split = currentFilter.filter.split(",");
                    for (String item : split) {
                        // onFilterConfirm stores List.toString output, which separates entries
                        // with ", ", so every tag after the first has a leading space.
                        item = item.trim();
                        if (allEvents.contains(item)) {
                            selectedFilterTypes.add(item);

                            selectedEvents.add(item);
                        }
                    }
                }
            }

            if (selectedFilterTypes.size() == 0) {
                selectedFilterTypes.add("all");
            }
        }
        savedFilterTypes.addAll(selectedFilterTypes);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initViews() {
        // the configured page style is read, but the default style is always used
        getSafeResources().getInteger(com.module.commonui.R.integer.layout_brirolin_global_message_page_style);
        pageStyle = 0;

        rootView.findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);

        TextView title = rootView.findViewById(R.id.device_name);
        title.setText(R.string.warning_msg);
        bugAiTipsLayout = rootView.findViewById(R.id.ll_message_bug_ai_tips);
        buySuperAiButton = rootView.findViewById(R.id.buy_super_ai);
        emptyLayout = rootView.findViewById(R.id.ll_message_empty);
        emptyText = rootView.findViewById(R.id.tv_message_empty);
        aiTextView = rootView.findViewById(R.id.tv_ai_text);

        typeArrowImage = rootView.findViewById(R.id.iv_message_filter_type_arrow);
        deviceArrowImage = rootView.findViewById(R.id.tv_message_filter_device_name_arrow);
        typeCountText = rootView.findViewById(R.id.tv_message_filter_type_count);

        deleteToggleButton = rootView.findViewById(R.id.btn_message_deleted);
        cancelDeleteButton = rootView.findViewById(R.id.btn_message_deleted_cancel);

        filterToolbar = rootView.findViewById(R.id.message_list_filter_toolbar);
        contentLayout = rootView.findViewById(R.id.message_content_layout);
        deleteLayout = rootView.findViewById(R.id.message_delete_layout);
        deleteButton = rootView.findViewById(R.id.btn_message_delete_layout_del);
        deleteCountText = rootView.findViewById(R.id.tv_message_delete_layout_num);

        // Starts from the app's own dimension, then takes the platform's status_bar_height when
        // getIdentifier finds it. getIdentifier returns 0 when it is missing.
        statusBarHeight = (int) getSafeResources().getDimension(R.dimen.status_bar_height);

        int statusBarHeightId = getSafeResources().getIdentifier("status_bar_height", "dimen", "android");

        if (statusBarHeightId > 0) {
            statusBarHeight = getSafeResources().getDimensionPixelSize(statusBarHeightId);
        }

        RelativeLayout titleView = findView(R.id.toolbar);

        // With the top bar, the title gets the status-bar margin and the filter toolbar sits below
        // it. With pageStyle 0 fixed above, the message_play_layout branches only apply to other
        // styles.
        if (showTopBar) {

            if (pageStyle == 0) {
                titleView.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                params.topMargin = statusBarHeight;
                titleView.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) filterToolbar.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.toolbar);
                filterToolbar.setLayoutParams(params);
            } else {
                titleView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterToolbar.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.message_play_layout);

                filterToolbar.setLayoutParams(params);
            }
        } else {
            titleView.setVisibility(View.GONE);

            // Without the title, the filter toolbar itself must clear the status bar.
            if (pageStyle == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterToolbar.getLayoutParams();
                params.topMargin = statusBarHeight;
                filterToolbar.setLayoutParams(params);
            }

            // Without the top bar, the toolbar is placed below message_play_layout in every style.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterToolbar.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.message_play_layout);
            filterToolbar.setLayoutParams(params);
        }
        // A device passed in preselects that device. The enable flag preselects the "body" event.
        selectedDevice = getArguments() != null ? getArguments().getParcelable("ext_message_device") : null;
        if (getArguments() != null && getArguments().getBoolean("ext_message_device_enable", false)) {
            selectedEvents.add("body");
        }
        // The device list comes from the arguments, then the provider, then an empty list. Later
        // code relies on it being non-null.
        // Senders put any Serializable list (the device list's CopyOnWriteArrayList among them).
        deviceList = getArguments() != null ? (List<DeviceItem>) getArguments().getSerializable("ext_event_devices") : new ArrayList<>();

        if (deviceList == null) {
            if (deviceProvider != null) {
                deviceList = deviceProvider.getDeviceItems();
            }

            if (deviceList == null) {
                deviceList = new ArrayList<>();
            }
        }
        // The "all devices" entry, id 0, that selectedDeviceIndex 0 points at.
        deviceFilterItems.clear();
        MessageFilterBean df = new MessageFilterBean();
        df.id = 0;
        df.name = getSafeResources().getString(R.string.device_all);
        deviceFilterItems.add(df);

        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }

        wifiSupportMap.clear();
        TgLogger.infoWithProcess(TAG,  "[onCreate] all devices --> ");

        // The maps are keyed by the id as a string, matching selectedDeviceIds. A device whose
        // uuid equals the preselected one sets the index to i + 1, so the third device gives 3.
        // When several match, the last one wins.
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceItem deviceItem = deviceList.get(i);

            TgLogger.infoWithProcess(TAG,  "[onCreate]       [" + deviceItem.uuid + "] [" + deviceItem.id + "] " + deviceItem.name);

            wifiSupportMap.put(String.valueOf(deviceItem.id), isAiSupported(deviceItem));
            idToUuidMap.put(String.valueOf(deviceItem.id), deviceItem.uuid);
            MessageFilterBean mf = new MessageFilterBean();
            mf.id = deviceItem.id;
            mf.name = deviceItem.name;
            deviceFilterItems.add(mf);

            if (selectedDevice != null && TextUtils.equals(deviceItem.uuid, selectedDevice.uuid)) {
                this.selectedDeviceIndex = i + 1;
            }
        }

        TgLogger.infoWithProcess(TAG,  "[onCreate] isSupportAIDeviceMap = " + wifiSupportMap);
        TgLogger.infoWithProcess(TAG,  "[onCreate] id2UuidMap = " + idToUuidMap);

        listView = rootView.findViewById(R.id.pull_load_more_recyclerview);
        listView.setupLayout();
        // The adapter shares selectedMessageIds, so checks it reports and clears done here stay in
        // step.
        messageAdapter = new MessageAdapter(getActivity(), messageItems);
        messageAdapter.setCheckedIds(selectedMessageIds);
        listView.setAdapter(messageAdapter);
        listView.setOnPullLoadMoreListener(this);

        dropDownLayout = rootView.findViewById(R.id.drop_down_recycler_view_layout);
        dropDownRecyclerView = rootView.findViewById(R.id.drop_down_recycler_view);
        // The dropdown shows filter choices three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        dropDownRecyclerView.setLayoutManager(layoutManager);

        deviceNameText = rootView.findViewById(R.id.tv_message_filter_device_name);
        typeText = rootView.findViewById(R.id.tv_message_filter_type);

        dateRecyclerView = rootView.findViewById(R.id.date_recycler_view);
        dateRecyclerView.setBackgroundColor(getSafeResources().getColor(R.color.white));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRecyclerView.setLayoutManager(linearLayoutManager);
        dateAdapter = new MessageDateAdapter(dateList, true);
        dateRecyclerView.setAdapter(dateAdapter);
        deviceNameText.setTag(1);
        rootView.findViewById(R.id.device_type_filter_layout).setOnClickListener(this::onDeviceFilterClick);
        rootView.findViewById(R.id.layout_message_filter_type).setOnClickListener(this::onTypeFilterClick);

        // Must run after dateAdapter is created, since it fills and selects that adapter.
        initDateList();
        dropDownLayout.setOnClickListener(this::onFilterReset);

        // The module's box is cast to the MessageFilter type that loadSavedFilter and
        // onFilterConfirm query.
        filterBox = (Box<MessageFilter>) ModuleProvider.getCarModule().getMessageFilterBox();
        // Seeds the device filter and its header from the preselected device. loadMessageFilters
        // below recomputes selectedDevice from selectedDeviceIndex.
        if (this.selectedDevice != null) {
            selectedDeviceIds.add(String.valueOf(this.selectedDevice.id));
            deviceNameText.setText(this.selectedDevice.name);
            deviceNameText.setTextColor(getSafeResources().getColor(R.color.global_customize_main_color));
            updateFilterArrows();
        }

        messageAdapter.setCheckedIds(selectedMessageIds);
        // With no device selected, the message's device is found by uuid, and a later match
        // overrides an earlier one. With style 1 the message opens in place and its row is marked.
        // Otherwise the module opens the play screen.
        messageAdapter.setOnItemActionListener(new MessageAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int messagePosition) {

                MessageDataBean.ItemsBean model = messageItems.get(messagePosition);
                DeviceItem ext = selectedDevice;

                String des_key = "";
                if (selectedDevice == null) {
                    for (DeviceItem dev : deviceList) {
                        if (dev.uuid.equals(model.getUuid())) {
                            des_key = dev.des_key;
                            ext = dev;
                        }
                    }
                } else {
                    des_key = selectedDevice.des_key;
                }

                if (pageStyle == 1) {
                    openMessage(model, ext, des_key);
                    messageAdapter.setSelectedPosition(messagePosition);
                } else {
                    ModuleProvider.getCarModule().openMessagePlay(getActivity(), model, ext, des_key);
                }
            }

            // Ids and adapter positions are kept in two parallel lists that onDeleteSuccess reads
            // together.
            @Override
            public void onItemCheckChanged(int selectedPosition, String messageId, boolean selected) {
                if (selected) {
                    TgLogger.debugLegacy("onCheckedChange " + messageId);
                    selectedMessageIds.add(messageId);
                    selectedPositions.add(selectedPosition);
                } else if (selectedMessageIds.contains(messageId)) {
                    selectedMessageIds.remove(messageId);
                    // Boxing makes the removal below call List.remove(Object), removing the value
                    // rather than the element at that index.
                    Integer model = selectedPosition;
                    if (selectedPositions.contains(model)) {
                        selectedPositions.remove(model);
                    }
                }

                updateDeleteButton();
            }

            // A selection-mode change from the adapter toggles delete mode both ways.
            @Override
            public void onSelectionModeChanged() {
                if (!inDeleteMode) {
                    enterDeleteMode();
                } else {
                    exitDeleteMode();
                }
            }
        });

        // Starts the request chain: filter tags, then messages.
        loadMessageFilters();

        deleteToggleButton.setVisibility(View.GONE);
        deleteToggleButton.setOnClickListener(this::onDeleteToggle);
        cancelDeleteButton.setOnClickListener(this::onCancelDeleteClick);
        deleteButton.setOnClickListener(this::onDeleteClick);

        // Picking a device only makes sense with more than one.
        boolean multiDevice = deviceList != null && deviceList.size() > 1;
        rootView.findViewById(R.id.device_type_filter_layout).setClickable(multiDevice);
        if (!multiDevice) {
            deviceArrowImage.setVisibility(View.GONE);
        }
        updateFilterArrows();
    }

    private void openMessage(MessageDataBean.ItemsBean model, DeviceItem ext, String des_key) {

    }

    /**
     * In delete mode, back leaves the mode. Otherwise it finishes the host activity.
     */
    private void onBackClick(View v) {
        if (inDeleteMode) {
            exitDeleteMode();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Counts i from 29 down to 0, so index 0 is 29 days ago and index 29 is today. TimeUtils'
     * weekday is one-based, hence the minus one into the weeks array. Today is selected and
     * scrolled into view.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void initDateList() {
        String[] weeks = getSafeResources().getStringArray(R.array.calendar_weeks);
        for (int i = 29; i >= 0; i--) {
            WheelData wheelData = new WheelData();
            wheelData.status = 1;

            wheelData.week = weeks[TimeUtils.getWeekday(i, TimeZone.getDefault()) - 1];
            wheelData.date = TimeUtils.getDateDaysAgo(i, TimeZone.getDefault());
            dateList.add(wheelData);
        }

        dateAdapter.setSelectedPosition(29);
        dateAdapter.notifyDataSetChanged();
        dateRecyclerView.scrollToPosition(dateList.size() - 1);

        dateAdapter.setOnDateSelectListener(new MessageDateAdapter.OnDateSelectListener() {
            @Override
            public void onDateSelected(int position) {
                selectedDate = dateList.get(position);
                currentPage = 1;
                listView.setRefreshing(true);
                listView.refreshData();
                loadMessages();
            }

            @Override
            public boolean isSelectable() {
                return true;
            }
        });
    }

    /**
     * Null until a day is tapped, which loadMessages treats as today.
     */
    private WheelData selectedDate;

    /**
     * Builds the query from shared state. device_id is selectedDeviceIds with brackets stripped,
     * so ["5", "7"] becomes "5, 7". The range covers the whole selected day. With no day picked,
     * or one equal to the playback_today string, it runs from today's midnight to now. All values
     * are in seconds.
     */
    private void loadMessages() {
        HashMap<String, String> params = new HashMap<>();
        if (selectedDeviceIds != null && selectedDeviceIds.size() > 0) {
            params.put("device_id", selectedDeviceIds.toString().replace("]", "").replace("[", ""));
        }

        String today = TimeUtils.getTodayDate();
        if (selectedDate != null && !TextUtils.equals(selectedDate.date, getSafeResources().getString(R.string.playback_today))) {
            // Kept in fields so a delete-all by filter covers the same range as the list shown.
            startTimestamp = TimeUtils.parseDateTimeMillis(selectedDate.date + " 00:00:00") / 1000;
            endTimestamp = TimeUtils.parseDateTimeMillis(selectedDate.date + " 23:59:59") / 1000;
        } else {
            startTimestamp = TimeUtils.parseDateTimeMillis(today + " 00:00:00") / 1000;
            endTimestamp = System.currentTimeMillis() / 1000;
        }

        params.put("start_timestamp", String.valueOf(startTimestamp));
        params.put("end_timestamp", String.valueOf(endTimestamp));

        params.put("page", String.valueOf(currentPage));
        params.put("limit", String.valueOf(pageSize));

        // Round-trips the map through JSON to get a JSONObject that can also hold the tag array.
        JSONObject request = JSON.parseObject(JSON.toJSONString(params));

        ArrayList<String> temp = new ArrayList<>();

        if (selectedEvents != null && selectedEvents.size() > 0) {
            temp.addAll(selectedEvents);
        } else {
            temp.addAll(allEvents);
        }
        request.put("message_type", temp);

        TgLogger.infoWithProcess(TAG,  "[getMessage] params = " + request);

        // The disposable saved in onSubscribe lets cancelRequest and onDestroy drop this request.
        MessageQueryRepository.getMessageData(request)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<MessageDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        requestDisposable = d;
                    }

                    @Override
                    public void onNext(RxResponse<MessageDataBean> result) {
                        // Stops the indicator first, whatever the outcome.
                        listView.onFinish();
                        if (result != null && result.isSuccess) {
                            MessageDataBean messageDataBean = result.content;
                            TgLogger.infoWithProcess(TAG,  "[getMessage] onSuccess : content = " + messageDataBean);


                            if (messageDataBean != null && messageDataBean.getItems() != null) {
                                TgLogger.infoWithProcess(TAG,  "[getMessage] onSuccess :    item = " + messageDataBean.getItems().size());
                                for (MessageDataBean.ItemsBean element : messageDataBean.getItems()) {
                                    TgLogger.infoWithProcess(TAG,  "[getMessage] onSuccess :     ------ item = " + element);
                                }
                            }

                            // Page 1 replaces the list and later pages append. A first refresh
                            // sends page=1, and after it currentPage is 2 for the next onLoadMore.
                            if (currentPage == 1) {
                                messageItems.clear();
                            }

                            currentPage++;

                            if (messageDataBean != null && messageDataBean.getItems() != null) {
                                messageItems.addAll(messageDataBean.getItems());
                            }

                            // An empty list after a page-1 reload goes to the no-data path.
                            if (messageItems.size() > 0) {
                                decideToShowContent(false);
                            } else {
                                decideToShowContent(true);
                            }

                            messageAdapter.notifyDataSetChanged();
                        } else {
                            TgLogger.infoWithProcess(TAG,  "[getMessage] onFailed : " + result.errorMsg);
                            showErrorAsync(result.errorMsg);
                        }

                        // Set after any response so onResume may reload from now on.
                        firstLoad = false;
                    }

                    // Logged, then the indicator stops and a toast is shown; the list is left untouched.
                    @Override
                    public void onError(Throwable e) {
                        TgLogger.infoWithProcess(TAG,  "[getMessage] onError : " + e.getMessage());
                        listView.onFinish();
                        showErrorAsync(e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * With data, the list is shown. Every no-data path ends in checkAiTips. A day other than
     * today, a non-AI selected type, or a device without AI support returns early. When all tags
     * are AI types and every device supports AI, the message request is disposed first.
     */
    private void decideToShowContent(boolean noData) {
        TgLogger.infoWithProcess(TAG,  "decideToShowWitch: noData = " + noData);
        if (noData) {
            // check if today
            String today = TimeUtils.getTodayDate();
            // A null date from TimeUtils also counts as "not today".
            if (selectedDate != null && (today == null || !today.equals(selectedDate.date))) {
                TgLogger.infoWithProcess(TAG,  "decideToShowWitch: not today , show empty");
                checkAiTips();
                return;
            }

            // check if all events are ai

            ArrayList<String> temp = new ArrayList<>();

            if (selectedEvents != null && selectedEvents.size() > 0) {
                temp.addAll(selectedEvents);
            } else {
                temp.addAll(allEvents);
            }

            for (String item : temp) {
                if (!aiTypes.contains(item)) {
                    TgLogger.infoWithProcess(TAG,  "decideToShowWitch: found not ai type event = " + item + " , just show empty view");
                    checkAiTips();
                    return;
                }
            }

            // check if ai device

            ArrayList<String> tempDeviceFilters = new ArrayList<>();

            if (selectedDeviceIds != null && selectedDeviceIds.size() > 0) {
                tempDeviceFilters.addAll(selectedDeviceIds);
            } else {
                // all devices
                if (deviceList != null) {
                    for (DeviceItem item : deviceList) {
                        tempDeviceFilters.add(String.valueOf(item.id));
                    }
                }
            }

            // all allEvent are ai type. check if ai support
            TgLogger.infoWithProcess(TAG,  "decideToShowWitch: tempDeviceFilters = " + tempDeviceFilters);
            TgLogger.infoWithProcess(TAG,  "decideToShowWitch: isWifiDeviceMap = " + wifiSupportMap);

            if (tempDeviceFilters.size() > 0) {

                for (String deviceId : tempDeviceFilters) {

                    // A device id missing from the map reads as unsupported.
                    if (!Boolean.TRUE.equals(wifiSupportMap.get(deviceId))) {
                        TgLogger.infoWithProcess(TAG,  "decideToShowWitch: found not Wifi device = " + deviceId + " , just show empty view");
                        checkAiTips();
                        return;
                    }
                }
            }


            List<String> deviceIds = new ArrayList<>();
            for (String deviceId : tempDeviceFilters) {
                deviceIds.add(idToUuidMap.get(deviceId));
            }

            // cancel request
            cancelRequest();

            checkAiTips();
        } else {
            postShowList();
        }
    }

    /**
     * Skipped once the activity is gone, so no tip request starts for a dead screen.
     */
    private void checkAiTips() {
        if (!isActivityAlive()) {
            return;
        }

        loadAiTipData();
    }

    /**
     * Seconds from the last loadMessages call. buildDeleteParams reuses them for delete-all.
     */
    private long startTimestamp = 0;
    private long endTimestamp = 0;
    /**
     * Updated only by onConfigurationChanged.
     */
    private boolean landscape = false;

    private static void onCancelDelete(View v) {

    }

    private void onConfirmDelete(View v) {
        confirmDelete();
    }

    /**
     * With checked messages, del_type 1 sends their ids without spaces, so ["a", "b"] becomes
     * "a,b". Otherwise del_type 2 deletes by filter: the selected device's uuid or every device's,
     * the current selectedEvents, and the last query's time range.
     */
    private HashMap<String, String> buildDeleteParams() {
        HashMap<String, String> params = new HashMap<>();
        if (selectedMessageIds.size() > 0) {
            String msgIdsStr = selectedMessageIds.toString().replace("[", "").replace("]", "").replace(" ", "");
            params.put("del_type", "1");
            params.put("msg_id", msgIdsStr);
        } else {

            List<String> uuids = new ArrayList<>();
            if (selectedDeviceIndex > 0) {
                uuids.add(deviceList.get(selectedDeviceIndex - 1).uuid);
            } else {
                for (DeviceItem dev : deviceList) {
                    uuids.add(dev.uuid);
                }
            }
            String uuidStr = uuids.toString().replace("[", "").replace("]", "").replace(" ", "");
            String msgTypeStr = selectedEvents.toString().replace("[", "").replace("]", "").replace(" ", "");
            params.put("uuid", uuidStr);
            params.put("message_type", msgTypeStr);
            params.put("del_type", "2");
            params.put("start_ts", String.valueOf(startTimestamp));
            params.put("end_ts", String.valueOf(endTimestamp));

        }

        return params;
    }

    /**
     * Items at the recorded positions are gathered first and removed together, so indices do not
     * shift mid-loop. Out-of-range positions are skipped. A delete-all clears the whole list. The
     * selection is then cleared, delete mode ends, the list or the no-data path is shown, and a
     * toast confirms.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void onDeleteSuccess() {
        if (selectedMessageIds.size() > 0) {
            List<MessageDataBean.ItemsBean> toDel = new ArrayList<>();

            for (int position : selectedPositions) {
                if (position >= 0 && position < messageItems.size()) {
                    MessageDataBean.ItemsBean item = messageItems.get(position);
                    messageAdapter.notifyItemRemoved(position);
                    toDel.add(item);
                }
            }

            messageItems.removeAll(toDel);
        } else {
            messageItems.clear();
        }
        selectedMessageIds.clear();
        selectedPositions.clear();
        messageAdapter.notifyDataSetChanged();
        exitDeleteMode();

        if (messageItems.size() > 0) {
            decideToShowContent(false);
            updateDeleteButton();
        } else {
            decideToShowContent(true);
        }

        showToastResAsync(R.string.message_deleted);
    }

    /**
     * Shared with the adapter through setCheckedIds.
     */
    private final List<String> selectedMessageIds = new ArrayList<>();
    /**
     * Parallels selectedMessageIds with the adapter position of each checked row.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();


    /**
     * Tapping the filter whose dropdown is already open closes it through updateFilterArrows.
     * Tapping the other one switches the contents.
     */
    @SuppressLint({"NotifyDataSetChanged", "UseCompatLoadingForDrawables"})
    private void showFilterDropDown(final int filterType) {

        View btnConfirm = findView(R.id.btn_drop_down_recycler_view_submit);

        if (dropDownLayout.getVisibility() == View.VISIBLE) {
            updateFilterArrows();
            if (filterAdapter != null
                    && filterAdapter.getFilterType() == filterType) {
                return;
            }
        }

        // The device list preselects selectedDeviceIndex, shows an up arrow and hides the confirm
        // button, since a device pick applies at once.
        if (filterType == MessageFilterAdapter.MODE_SINGLE_SELECT) {
            filterAdapter = new MessageFilterAdapter(deviceFilterItems);
            filterAdapter.setSelectedPosition(selectedDeviceIndex);

            Drawable open;
            if (selectedDeviceIndex != 0) {
                open = getSafeResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_main_color);
                deviceNameText.setTextColor(getSafeResources().getColor(R.color.global_customize_main_color));
                selectedDevice = deviceList.get(selectedDeviceIndex - 1);
            } else {
                open = getSafeResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_black);
                deviceNameText.setTextColor(getSafeResources().getColor(R.color.global_customize_fixed_color_black));
            }

            deviceArrowImage.setImageDrawable(open);
            deviceArrowImage.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.GONE);
        } else {
            // The type list shows the current working selection, and the confirm button commits
            // it.
            btnConfirm.setVisibility(View.VISIBLE);
            filterAdapter = new MessageMultiFilterAdapter(eventFilterItems);
            filterAdapter.setSelectedEvents(selectedFilterTypes);

            Drawable open;
            if (selectedFilterTypes.size() > 0 && !selectedFilterTypes.contains("all")) {
                open = getSafeResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_main_color);
                typeText.setTextColor(getSafeResources().getColor(R.color.global_customize_main_color));
            } else {
                open = getSafeResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_black);
                typeText.setTextColor(getSafeResources().getColor(R.color.global_customize_fixed_color_black));
            }

            if (open != null) {
                typeArrowImage.setImageDrawable(open);
            }

            btnConfirm.setOnClickListener(this::onFilterConfirm);
        }

        dropDownRecyclerView.setAdapter(filterAdapter);
        filterAdapter.setFilterType(filterType);
        dropDownLayout.setVisibility(View.VISIBLE);

        // Item taps for either mode go to onFilterItemSelected with the mode.
        filterAdapter.setOnFilterChangeListener(this::onFilterItemSelected);
    }

    /**
     * Commits the working selection before updateFilterText runs, because that method rolls any
     * unsaved difference back to savedFilterTypes. updateFilterText also rebuilds selectedEvents,
     * which loadMessages then sends. The selection is stored as List.toString without brackets,
     * such as "a, b", under the device id or 0. "all" is stored as-is, and loadSavedFilter later
     * drops it.
     */
    private void onFilterConfirm(View view) {
        updateFilterArrows();
        savedFilterTypes.clear();
        savedFilterTypes.addAll(selectedFilterTypes);
        updateFilterText();
        currentPage = 1;

        listView.setRefreshing(true);

        listView.refreshData();
        loadMessages();

        if (filterBox != null) {
            long deviceId = selectedDevice != null ? selectedDevice.id : 0;
            currentFilter = filterBox.query().equal(MessageFilter_.deviceId, deviceId).build().findFirst();
            String theFilter = selectedFilterTypes.toString();
            theFilter = theFilter.replace("[", "").replace("]", "");
            TgLogger.debugLegacy(theFilter);
            if (currentFilter == null) {
                currentFilter = new MessageFilter();
                currentFilter.deviceId = deviceId;
            }
            currentFilter.filter = theFilter;
            filterBox.put(currentFilter);
        }
    }

    /**
     * Does nothing until the filter arrays exist and match in length. typeCount is read before the
     * rollback.
     */
    private void updateFilterText() {

        if (eventTags == null || eventNames == null) {
            return;
        }
        if (eventTags.length != eventNames.length) {
            return;
        }
        if (eventTags.length < 1) {
            return;
        }

        int typeCount = selectedFilterTypes.size();

        if (!selectedFilterTypes.equals(savedFilterTypes)) {
            selectedFilterTypes.clear();
            selectedFilterTypes.addAll(savedFilterTypes);
        }

        int textColor = getSafeResources().getColor(R.color.global_customize_main_color);
        int textArrowId = R.drawable.ic_brirolin_global_icon_ptz_down_main_color;

        if (dropDownLayout.getVisibility() == View.VISIBLE) {
            textArrowId = R.drawable.ic_brirolin_global_icon_ptz_up_main_color;
        }

        // selectedEvents is rebuilt from the selection: "all" adds every tag, others are added by
        // tag. The labels join the distinct display names with the symbol. For example, two tags
        // with different names show both names and the badge "2", while tags sharing one name show
        // a single label and no badge.
        if (typeCount > 0) {
            selectedEvents.clear();
            String symbol = getSafeResources().getString(R.string.message_filter_event_symbol);

            List<String> tags = Arrays.asList(eventTags);

            List<String> labels = new ArrayList<>();

            for (String eventTag : selectedFilterTypes) {
                int index = tags.indexOf(eventTag);
                String label = eventNames[index];
                if (!labels.contains(label)) {
                    labels.add(label);
                }
                if (TextUtils.equals(eventTag, "all")) {
                    selectedEvents.addAll(allEvents);
                } else {
                    if (index > 0) {
                        selectedEvents.add(eventTag);
                    }
                }
            }

            int groupCount = labels.size();
            String text = StringUtils.joinStrings(labels, symbol);

            typeText.setText(text);

            if (groupCount > 1) {
                typeCountText.setText(String.valueOf(groupCount));
                typeCountText.setVisibility(View.VISIBLE);
            } else {
                typeCountText.setText("");
                typeCountText.setVisibility(View.GONE);
            }


            // While the dropdown is open, its up arrow and colors are left unchanged.
            if (dropDownLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            // The unfiltered state uses its own gray color and arrow rather than the main color.
            if (selectedFilterTypes.contains("all")) {
                textColor = getSafeResources().getColor(R.color.message_filter_text_color);
                textArrowId = R.mipmap.icon_message_list_arrow_down;
            }
            typeText.setTextColor(textColor);
            typeArrowImage.setImageResource(textArrowId);
        }
    }

    /**
     * Tapping outside the list throws away unconfirmed picks and closes the dropdown.
     */
    private void onFilterReset(View view) {
        selectedFilterTypes.clear();
        selectedFilterTypes.addAll(savedFilterTypes);
        updateFilterArrows();
    }

    /**
     * Position 0 is the "all" entry in both lists, shown in black. Any other entry uses the main
     * color.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void onFilterItemSelected(int position, int filterType) {
        MessageFilterBean model = filterAdapter.getFilterBean(position);

        int color;
        Drawable open;

        if (position == 0) {
            color = getSafeResources().getColor(R.color.global_customize_fixed_color_black);
            open = getSafeResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_black);
        } else {
            color = getSafeResources().getColor(R.color.global_customize_main_color);
            open = getSafeResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_main_color);
        }

        // A device pick clears selectedEvents, resets the type header to "all", sets
        // selectedDeviceIds, closes the dropdown and reloads the tags for that device, which leads
        // to a page-1 message load.
        if (filterType == MessageFilterAdapter.MODE_SINGLE_SELECT) {
            selectedEvents.clear();
            selectedDeviceIndex = position;

            if (model != null) {
                deviceNameText.setText(model.name);
            }
            if (color != 0) {
                deviceNameText.setTextColor(color);
            }
            if (open != null) {
                deviceArrowImage.setImageDrawable(open);
            }

            // when switching the device, reset the event type to "all" and update the UI
            int selectedColor = getSafeResources().getColor(R.color.global_customize_fixed_color_black);
            Drawable eventTypeArrow = getSafeResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_down_black);
            typeText.setText(R.string.message_filter_type_all);
            typeText.setTextColor(selectedColor);
            typeArrowImage.setImageDrawable(eventTypeArrow);
            typeText.setTextColor(getSafeResources().getColor(R.color.global_customize_fixed_color_black));

            selectedDeviceIds.clear();
            if (selectedDeviceIndex > 0) {
                selectedDeviceIds.add(String.valueOf(model.id));
            }

            updateFilterArrows();
            currentPage = 1;
            loadMessageFilters();
        } else if (filterType == MessageFilterAdapter.MODE_MULTI_SELECT) {
            if (selectedFilterTypes.contains("all")) {
                selectedFilterTypes.remove("all");
            }

            if (selectedFilterTypes.contains(model.event)) {
                selectedFilterTypes.remove(model.event);
                if (!StringUtils.isEmpty(model.eventExt)) {
                    if (selectedFilterTypes.contains(model.eventExt)) {
                        selectedFilterTypes.remove(model.eventExt);
                    }
                }
            } else {
                if (position != 0) {
                    selectedFilterTypes.add(model.event);
                    if (!StringUtils.isEmpty(model.eventExt)) {
                        if (!selectedFilterTypes.contains(model.eventExt)) {
                            selectedFilterTypes.add(model.eventExt);
                        }
                    }
                } else {
                    selectedFilterTypes.clear();
                }
            }


            if (selectedFilterTypes.size() == 0) {
                selectedFilterTypes.add("all");
            }
        }

        // Marks the tapped row in the dropdown.
        filterAdapter.setSelectedPosition(position);
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Resolves selectedDevice from the index and sends either its uuid or all uuids comma-joined,
     * for example "u1,u2". A non-empty response rebuilds the tag arrays, aiTypes and the filters,
     * then loads messages. An empty one goes straight to the no-data path. A failure stops the
     * indicator and shows a toast.
     */
    private void loadMessageFilters() {
        eventFilterItems.clear();

        DeviceItem selected = null;
        if (selectedDeviceIndex > 0) {
            selected = deviceList.get(selectedDeviceIndex - 1);
        }
        selectedDevice = selected;

        allEvents.clear();

        List<DeviceItem> tempdeviceList = new ArrayList<>();
        tempdeviceList.addAll(deviceList);
        if (selectedDevice != null) {
            tempdeviceList.clear();
            tempdeviceList.add(selectedDevice);
        }

        String params = "";
        for (DeviceItem dev : tempdeviceList) {
            if (!StringUtils.isEmpty(params)) {
                params += ",";
            }
            params += dev.uuid;
        }

        TgLogger.infoWithProcess(TAG,   "[getMessageFilter] params = " + params);

        MessageQueryRepository.getAlertFilters(params)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<RxResponse<List<AlertMessageFilterBean>>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(RxResponse<List<AlertMessageFilterBean>> result) {
                                if (result.isSuccess) {
                                    if (!isActivityAlive()) {
                                        return;
                                    }
                                    List<AlertMessageFilterBean> data = result.content;
                                    TgLogger.infoWithProcess(TAG,  "[getMessageFilter] onSuccess ...");
                                    List<String> tagStrings = new ArrayList<>();
                                    if (data != null && data.size() > 0) {
                                        // One extra slot, because index 0 is always "all".
                                        eventNames = new String[data.size() + 1];
                                        eventTags = new String[data.size() + 1];
                                        eventNames[0] = getSafeResources().getString(R.string.message_filter_type_all);
                                        eventTags[0] = "all";

                                        aiTypes.clear();

                                        int index = 1;
                                        for (AlertMessageFilterBean messageFilter : data) {
                                            if (messageFilter.isAiType()) {
                                                aiTypes.add(messageFilter.getTag());
                                            }
                                            TgLogger.infoWithProcess(TAG,  "[getMessageFilter] onSuccess get " + messageFilter.getTag() + " ==> " + messageFilter.getTag_name() + " | " + messageFilter.getTag_type());
                                            tagStrings.add(messageFilter.getTag());
                                            eventNames[index] = messageFilter.getTag_name();
                                            eventTags[index] = messageFilter.getTag();
                                            index++;
                                        }

                                        TgLogger.infoWithProcess(TAG,  "[getMessageFilter] onSuccess aiTypeFilters " + aiTypes);
                                        TgLogger.infoWithProcess(TAG,  "[getMessageFilter] onSuccess tagStrings " + tagStrings);
                                        TgLogger.infoWithProcess(TAG,  "[getMessageFilter] onSuccess eventNameArr " + eventNames);
                                        TgLogger.infoWithProcess(TAG,  "[getMessageFilter] onSuccess eventTagArr " + eventTags);

                                        // Maps the tags to sorted, unique array positions, with 0
                                        // included.
                                        List<Integer> tagIndex = convertToIndices(tagStrings);

                                        applyEventFilters(tagIndex);
                                        // Loads the page currentPage points at. Callers reset it
                                        // to 1 beforehand.
                                        loadMessages();
                                    } else {
                                        TgLogger.infoWithProcess(TAG,  "[getMessageFilter] onSuccess EMPTY");
                                        // No tags means no message request, so the indicator is
                                        // stopped here.
                                        listView.onFinish();
                                        decideToShowContent(true);
                                    }
                                } else {
                                    if (!isActivityAlive()) {
                                        return;
                                    }
                                    TgLogger.infoWithProcess(TAG,  "[getMessageFilter] onError = " + result.errorMsg);
                                    listView.onFinish();
                                    ToastUtils.showToastTextOnUi("Error on request filter: errorCode = " + result.errorMsg);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (!isActivityAlive()) {
                                    return;
                                }
                                TgLogger.infoWithProcess(TAG,  "[getMessageFilter] onError = " + e.getMessage());
                                listView.onFinish();
                                showErrorAsync(e.toString());
                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                );
    }

    /**
     * Tips are fetched only for exactly one device, either the selected one or the only device in
     * the list. Otherwise the empty view shows. The tag parameter is selectedEvents joined without
     * spaces. A response with mSwitch 1 shows the tips, and every other outcome, errors included,
     * shows the empty view.
     */
    private void loadAiTipData() {
        HashMap<String, String> paramMap = new HashMap<>();

        DeviceItem deviceItem = null;

        List<String> uuids = new ArrayList<>();
        long deviceId = 0;
        if (selectedDeviceIndex > 0) {
            deviceItem = deviceList.get(selectedDeviceIndex - 1);
            uuids.add(deviceItem.uuid);
            deviceId = deviceItem.id;
        } else {

            for (DeviceItem dev : deviceList) {
                uuids.add(dev.uuid);
                // Keeps the first device's id, which matters only when that device is the only
                // one.
                if (deviceId == 0) {
                    deviceId = dev.id;
                }
            }
        }

        if (uuids.size() != 1) {
            postShowEmptyView();
            return;
        }

        String msgTypeStr = selectedEvents.toString().replace("[", "").replace("]", "").replace(" ", "");

        paramMap.put("uuid", uuids.get(0));
        paramMap.put("tag", msgTypeStr);

        long finalDeviceId = deviceId;
        MessageQueryRepository.getMessageTips(paramMap)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<RxResponse<MessageTipDataBean>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(RxResponse<MessageTipDataBean> result) {
                                if (result == null || !result.isSuccess) {
                                    postShowEmptyView();
                                    return;
                                }

                                MessageTipDataBean content = result.content;
                                if (content != null && content.mSwitch == 1) {
                                    postShowAiTips(content.tip, content.icon, content.btnText, content.url, finalDeviceId);
                                } else {
                                    postShowEmptyView();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                postShowEmptyView();
                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                );
    }

    /**
     * Rebuilds allEvents and eventFilterItems from the positions. Position 0 makes the "all" item
     * but stays out of allEvents. A tag whose name matches an existing item becomes that item's
     * eventExt rather than a new entry. For example, [0,1,2] with names 1 and 2 equal gives "all"
     * plus one item holding tags 1 and 2. Then the saved selection and the header text are
     * restored.
     */
    private void applyEventFilters(List<Integer> events) {

        if (eventTags == null || eventNames == null) {
            return;
        }
        if (eventTags.length != eventNames.length) {
            return;
        }
        if (eventTags.length < 1) {
            return;
        }
        allEvents.clear();
        eventFilterItems.clear();

        for (Integer itemId : events) {
            String tag = eventTags[itemId];

            if (itemId > 0) {
                allEvents.add(tag);
            }

            String name = eventNames[itemId];

            boolean found = false;
            for (MessageFilterBean item : eventFilterItems) {
                if (StringUtils.equalsSafe(name, item.name)) {
                    item.eventExt = tag;
                    found = true;
                    break;
                }
            }

            if (!found) {
                MessageFilterBean bean = new MessageFilterBean();
                bean.id = itemId;
                bean.name = eventNames[itemId];
                bean.event = tag;
                eventFilterItems.add(bean);
            }
        }

        TgLogger.infoWithProcess(TAG,  "[getMessageFilterEx] eventList = " + eventFilterItems);

        loadSavedFilter();
        updateFilterText();
    }

    /**
     * Returns empty until the arrays exist and match. Each tag maps to its first position in
     * eventTags, 0 is always added, and duplicates are dropped before sorting. For example,
     * eventTags [all,a,b,a] with tags [a,b,a] gives [0,1,2].
     */
    private List<Integer> convertToIndices(List<String> tagStrings) {
        if (eventTags == null || eventNames == null) {
            return new ArrayList<>();
        }
        if (eventTags.length != eventNames.length) {
            return new ArrayList<>();
        }

        if (eventTags.length < 1) {
            return new ArrayList<>();
        }

        List<String> tags = Arrays.asList(eventTags);

        List<Integer> indices = new ArrayList<>();

        indices.add(0);
        for (String tagString : tagStrings) {
            int index = tags.indexOf(tagString);
            if (index != -1) {
                indices.add(index);
            }
        }

        List<Integer> list = new ArrayList<>(new HashSet<>(indices));
        Collections.sort(list);

        return list;
    }

    /**
     * Asked for devices only when the arguments carry no device list. initViews reads it once, so
     * set it before the view is created.
     */
    private DeviceProvider deviceProvider;

    public void setDeviceProvider(DeviceProvider deviceProvider) {
        this.deviceProvider = deviceProvider;
    }


    public interface DeviceProvider {
        List<DeviceItem> getDeviceItems();
    }

    /**
     * False when there is no activity, or when it is finishing or destroyed.
     */
    private boolean isActivityAlive() {
        if (getActivity() == null) {
            return false;
        }

        if (getActivity().isFinishing() || getActivity().isDestroyed()) {
            return false;
        }

        return true;
    }

    /**
     * The host calls this on back. True means delete mode was left and the press was consumed.
     */
    public boolean onBackPressed() {
        if (inDeleteMode) {
            exitDeleteMode();
            return true;
        }
        return false;
    }

    /**
     * A null or empty status map goes to checkAiTips. Otherwise, if any device's entry has a
     * non-null ai field, checkAiTips runs. If none has one, the buy panel shows. For example, {u1:
     * ai null, u2: ai set} leads to checkAiTips.
     */
    private void handleServiceStatus(RxResponse<HashMap<String, DeviceServiceStatusBean>> serviceStatus) {
        if (serviceStatus == null) {
            checkAiTips();
            return;
        }

        HashMap<String, DeviceServiceStatusBean> map = serviceStatus.content;

        TgLogger.infoWithProcess(TAG, "decideToShowWitch: onSuccess = " + map);

        if (map == null || map.size() <= 0 || map.keySet() == null) {
            // empty.
            checkAiTips();
            return;
        }

        // check if any device has service
        boolean hasServiceOnAnyOne = false;
        for (String deviceUuid : map.keySet()) {
            DeviceServiceStatusBean serviceStatusBean = map.get(deviceUuid);

            TgLogger.infoWithProcess(TAG, "decideToShowWitch: onSuccess: check each:  " + deviceUuid + " = " + serviceStatusBean);
            if (serviceStatusBean == null) {
                continue;
            }

            if (serviceStatusBean.ai == null) {
                continue;
            }

            TgLogger.infoWithProcess(TAG, "decideToShowWitch: onSuccess: found device has service, uuid = " + deviceUuid);
            hasServiceOnAnyOne = true;
        }

        TgLogger.infoWithProcess(TAG, "decideToShowWitch: onSuccess: hasServiceOnAnyOne:  " + hasServiceOnAnyOne);

        // all device no service. just show Buy Ai
        if (!hasServiceOnAnyOne) {
            postShowBuyAi();
        } else {
            // check ai tips
            checkAiTips();
        }
    }

    /**
     * False for an empty string. Otherwise the text is parsed and the field's string value is
     * compared with expectedValue.
     */
    public static boolean jsonFieldEquals(String json, String field, String expectedValue) {
        if (StringUtils.isEmpty(json)) {
            return false;
        }
        JSONObject obj = JSON.parseObject(json);

        if (obj != null) {
            return StringUtils.equalsSafe(obj.getString(field), expectedValue);
        }
        return false;
    }
}
