package com.tg.app.helper;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.adapter.LampEventAdapter;
import com.tg.app.fragment.VideoBaseFragment;
import com.tg.app.widget.PrePositionDialog3;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.LampEventMessageBean;
import com.tg.message.adapter.MessageDateAdapter;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import tg.http.biz.BizApiProvider;

/**
 * Video tab for lamp devices. It shows the player and one day's event list. When isSupportedDevice
 * is false, the player is replaced by an empty view whose button opens the service page.
 */
public class LampVideoTabFragment extends VideoBaseFragment {
    private TextView studyInfoView;
    private LampEventAdapter eventAdapter;

    public static LampVideoTabFragment newInstance3(DeviceItem deviceInfo, int daysAgo) {
        LampVideoTabFragment fragment = new LampVideoTabFragment();
        Bundle args = newArguments(deviceInfo, daysAgo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Re-applies the supported or unsupported layout and the adapter's sample flag, then refreshes
     * the date list. Runs on the UI thread through updateServiceUI.
     */
    private void reloadData() {
        updateViewState();
        eventAdapter.setSampleHidden(isSupportedDevice(deviceItem));
        updateDateList(daysAgo - 1);
    }

    /**
     * Sums event durations in seconds, then converts each bean's timestamps to milliseconds in
     * place. It must run once per freshly loaded list. A second pass would scale already converted
     * values again, and seekTo relies on start_ts being in milliseconds.
     */
    private void updateDutyTotalTime() {
        int totalTime = 0;
        // Each duration is taken before the timestamps are scaled, so the total stays in seconds.
        for (LampEventMessageBean bean : eventList) {
            totalTime += bean.end_ts - bean.start_ts;
            bean.start_ts = bean.start_ts * 1000L;
            bean.end_ts = bean.end_ts * 1000L;
        }
        // Integer division drops leftover seconds. For example, 1800 s + 2759 s = 4559 s gives 75
        // min, shown as 1 hour 15 minutes. An empty list shows 0 and 0.
        totalTime = totalTime / 60;
        int hour = (totalTime / 60);
        int min = totalTime % 60;
        String result = String.format(ResourceUtil.getString(R.string.txt_lamp_sduty_total_time), hour, min);
        studyInfoView.setText(result);
    }

    private void updateViewState() {
        if (isSupportedDevice(deviceItem)) {
            playerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            playerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.reset();
            emptyView.setText(getString(R.string.lamp_start_sitting));
            emptyView.setTextTip(getString(R.string.txt_lamp_service_info));
            emptyView.setButtonText(getString(R.string.txt_try_look));
            controlView.setVisibility(View.GONE);
            timelineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceItem = getArguments().getParcelable("ext_device_info");
            deviceFeature = getArguments().getParcelable("device_feature");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and adapters are bound before any loading starts, because query results write into
        // them.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_lamp_study, container, false);
        initViews(view);
        initPlayerListeners();
        loadDateList();
        initData();
        return view;
    }

    @Override
    public void onPause() {
        TgLogger.debug("LampVideoTabFragment", "lampVideoTabFr");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        TgLogger.debug("LampVideoTabFragment", "onStop view");
    }

    @Override
    public void delayHideToolbar() {
        TgLogger.debugLegacy("EVENT_PLAY_TOOBAR_HIDE2");
        // Cancels any pending hide first, so repeated calls restart the 5 s countdown instead of
        // queuing several hides.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        // 2 is the landscape orientation value, where the study summary is hidden.
        studyInfoView.setVisibility(orientation == 2 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void queryVideoList(final long momentId, String dateString, final boolean keepPosition) {
        TimeZone timeZone = TimeZone.getDefault();
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", String.valueOf(momentId));
        map.put("start_ts", TimeUtils.toTimestamp(dateString.concat(" 00:00:00"), timeZone));
        map.put("end_ts", TimeUtils.toTimestamp(dateString.concat(" 23:59:59"), timeZone));

        BizApiProvider.getApi()
                .getLearningVideos(map)
                .subscribeOn(Schedulers.㡣())
                .observeOn(Schedulers.₾())
                .subscribe(new ClientObserver<List<LampEventMessageBean>>() {
                    @Override
                    @SuppressLint("NotifyDataSetChanged")
                    protected void onData(List<LampEventMessageBean> content) {
                        TgLogger.debugLegacy("content = " + content);
                        // The event list and views are only touched on the UI thread.
                        ThreadUtils.runOnUiThread(() -> updateList(content, keepPosition));
                    }

                    // A null or empty result clears the list. The total is still recomputed, so it
                    // resets to zero. If keepPosition is false, a supported device starts the
                    // first event, and an empty day shows the empty state. Otherwise the selection
                    // is cleared.
                    private void updateList(List<LampEventMessageBean> content, boolean keepPosition) {
                        eventList.clear();
                        if (content != null && content.size() > 0) {
                            eventList.addAll(content);
                        }
                        updateDutyTotalTime();
                        if (content != null && content.size() > 0) {
                            lampMessageRecyclerView.setVisibility(View.VISIBLE);
                            noUserLayout.setVisibility(View.GONE);
                            if (!keepPosition) {
                                if (isSupportedDevice(deviceItem)) {
                                    seekTo(0, 0, false);
                                } else {
                                    selectedIndex = -1;
                                    eventAdapter.setSelectedPosition(-1);
                                }
                            } else {
                                selectedIndex = -1;
                                eventAdapter.setSelectedPosition(-1);
                            }
                        } else {
                            lampMessageRecyclerView.setVisibility(View.GONE);
                            noUserLayout.setVisibility(View.VISIBLE);
                            if (!keepPosition) {
                                showEmptyState();
                            } else {
                                selectedIndex = -1;
                                eventAdapter.setSelectedPosition(-1);
                            }
                        }
                        // Runs after the selection changes, so the adapter redraws both the new
                        // data and the highlight.
                        eventAdapter.notifyDataSetChanged();
                    }
                });

    }

    @Override
    public void showIdleState() {
        replayView.setVisibility(View.GONE);
        replayFlag = false;
        DeviceIntentHelper.playDefaultSource(getActivity(), playerView);
        timelineView.setVisibility(View.GONE);
        controlView.setVisibility(View.GONE);
    }

    /**
     * 是否要隐藏工具栏
     */
    @Override
    public boolean shouldHideToolbar() {
        // The toolbar stays visible for unsupported devices, for an empty day showing the "no
        // video today" text, and while the replay prompt shows its replay text.
        if (!isSupportedDevice(deviceItem)) {
            return false;
        }
        if (eventList.size() == 0 && emptyView.getVisibility() == View.VISIBLE) {
            return !StringUtils.equalsSafe(emptyView.getText(), ResourceUtil.getString(R.string.today_not_find_video));
        }
        if (replayView.getVisibility() == View.VISIBLE && replayTextView.getVisibility() == View.VISIBLE) {
            return !StringUtils.equalsSafe(replayTextView.getText().toString(), ResourceUtil.getString(R.string.message_play_replay));
        }
        return true;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        updateViewState();
        emptyView.setButOnClickListener(this::onReplayClick);
        dateRecyclerView = (RecyclerView) view.findViewById(R.id.date_recycler_view);
        studyInfoView = view.findViewById(R.id.study_info);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRecyclerView.setLayoutManager(layoutManager);
        this.dateAdapter = new MessageDateAdapter(dateItems, true, true);
        dateRecyclerView.setAdapter(dateAdapter);

        lampMessageRecyclerView = (RecyclerView) view.findViewById(R.id.lamp_message_recycler_view);
        noUserLayout = (LinearLayout) view.findViewById(R.id.no_user_linearlayout);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lampMessageRecyclerView.setLayoutManager(layoutManager);
        // The adapter shares eventList, so clear/addAll in updateList become visible after
        // notifyDataSetChanged.
        eventAdapter = new LampEventAdapter(getContext(), eventList);
        eventAdapter.setSampleHidden(isSupportedDevice(deviceItem));
        eventAdapter.setOnItemClickListener(this::onEventItemClick);
        lampMessageRecyclerView.setAdapter(eventAdapter);
    }

    @Override
    public void seekTo(int index, long seekTime, boolean forceRefresh) {
        super.seekTo(index, seekTime, forceRefresh);
        LampEventMessageBean bean = selectedBean;
        if (!forceRefresh && eventList.size() > index && index > -1) {
            selectedIndex = index;
            bean = eventList.get(index);
            selectedBean = bean;
            eventAdapter.setSelectedPosition(index);
        }
        if (bean != null && !StringUtils.isEmpty(bean.ossid)) {
            if (seekTime == 0) {
                bean.startTime = 0;
            } else {
                bean.startTime = seekTime + TimeUtils.floorToFiveSeconds(bean.start_ts - 5 * 1000);
            }
            playLampEvent(bean);
        }
        // Runs even when nothing was played.
        playerView.getPlayerView().resetDisplay();
    }

    /**
     * Every popup choice opens the service page. which and index are ignored.
     */
    private void onPopupItemSelected(View view, int which, int index) {
        DeviceHelper.openServicePage(deviceItem, getActivity());
    }

    private void onEventItemClick(int position) {
        if (isSupportedDevice(deviceItem)) {
            TgLogger.debug("LampVideoTabFragment", "=== onItemClick ===");
            seekTo(position, 0L, false);
        } else {
            showPopupMenu();
        }
    }

    private void showPopupMenu() {
        PrePositionDialog3 dialog = new PrePositionDialog3(getActivity())
                .configure(0, 999);
        dialog.setListener(this::onPopupItemSelected);
        dialog.show();
    }

    private void showEmptyState() {
        // The player stays visible underneath the empty view. The "no video today" text is set
        // only for supported devices.
        playerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        if (isSupportedDevice(deviceItem)) {
            emptyView.setEmptyDataText(ResourceUtil.getString(R.string.today_not_find_video));
        }
        timelineView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        controlView.setVisibility(View.GONE);
    }

    private void onReplayClick(View view) {
        DeviceHelper.openServicePage(deviceItem, getActivity());
    }

    @Override
    public void onClick(View view) {
        DeviceHelper.openServicePage(deviceItem, getActivity());
    }

    @Override
    protected boolean isSupportedDevice(DeviceItem deviceItem) {
        return DeviceHelper.isLampWithAi(deviceItem);
    }

    @Override
    public void updateServiceUI() {
        // May be called off the main thread, so the reload is posted to the UI thread.
        ThreadUtils.runOnUiThread(this::reloadData);
    }
}
