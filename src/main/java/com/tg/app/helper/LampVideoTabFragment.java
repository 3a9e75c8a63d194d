/*
 * Builds the lamp tab in onCreateView, then loads the date list and initial data. A day's events
 * come from queryVideoList. On the UI thread it refills lampEvents, which the event adapter
 * shares, and updates the study-time summary. It then either starts playback at the first event or
 * shows an empty state. hasDevice, true here for a lamp with AI, gates most behaviour. With it,
 * tapping an event seeks to that event. Without it, the player is hidden, and event taps, the
 * error button and onClick all lead to the service page. updateServiceUI reruns the view setup and
 * reload.
 */
package com.tg.app.helper;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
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
import com.tg.app.widget.PrePositionOptionDialog;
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
 * Video tab for lamp devices. It shows the player and one day's event list. When hasDevice
 * is false, the player is replaced by an empty view whose button opens the service page.
 */
public class LampVideoTabFragment extends VideoBaseFragment {
    private TextView studyInfoView;
    private LinearLayout noUserLayout;
    private LampEventAdapter eventAdapter;

    public static LampVideoTabFragment newInstance(DeviceItem deviceInfo, int daysAgo) {
        LampVideoTabFragment fragment = new LampVideoTabFragment();
        Bundle args = newArguments(deviceInfo, daysAgo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reapplies visibility and the sample-row flag for the current service status before reloading
     * days. It runs on the UI thread through updateServiceUI.
     */
    private void reloadData() {
        updateViewState();
        eventAdapter.setSampleHidden(hasDevice(device));
        updateDateList(daysAgo - 1);
    }

    /**
     * Treats start_ts and end_ts as seconds when summing durations, then turns each into
     * milliseconds in place. It must therefore run once per freshly fetched list; another pass
     * would multiply them by 1000 again. Example: events of 1800 s and 2700 s total 4500 s, which
     * is 75 min, shown as 1 h 15 min.
     */
    private void updateDutyTotalTime() {
        int totalTime = 0;
        for (LampEventMessageBean bean : lampEvents) {
            totalTime += bean.end_ts - bean.start_ts;
            bean.start_ts = bean.start_ts * 1000L;
            bean.end_ts = bean.end_ts * 1000L;
        }
        // Integer division drops leftover seconds, so 119 s counts as 1 minute.
        totalTime = totalTime / 60;
        int hour = (totalTime / 60);
        int min = totalTime % 60;
        String result = String.format(ResourceUtil.getString(R.string.txt_lamp_sduty_total_time), hour, min);
        studyInfoView.setText(result);
    }

    /**
     * Without service, the player, progress view and left panel are hidden. The error view is
     * reset and reused to show the service-info message, and its button is wired in initViews.
     */
    private void updateViewState() {
        if (hasDevice(device)) {
            playerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            playerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.reset();
            errorView.setText(getString(R.string.lamp_start_sitting));
            errorView.setTextTip(getString(R.string.txt_lamp_service_info));
            errorView.setButtonText(getString(R.string.txt_try_look));
            progressView.setVisibility(View.GONE);
            leftPlayerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, device and deviceFeature are not set here.
        if (getArguments() != null) {
            device = getArguments().getParcelable("ext_device_info");
            deviceFeature = getArguments().getParcelable("device_feature");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_lamp_study, container, false);
        // Order matters: views must exist before listeners and data loading touch them. initViews
        // also creates eventAdapter, which the query callback later uses.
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
        // Removing any pending message 1 first restarts the 5-second countdown instead of stacking
        // several hide messages.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        // The study summary is hidden in landscape.
        studyInfoView.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void queryVideoList(final long deviceId, String dateString, final boolean keepPosition) {
        // The day spans 00:00:00 to 23:59:59 in the phone's default time zone. The same date
        // string therefore maps to different absolute ranges in different zones.
        TimeZone timeZone = TimeZone.getDefault();
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", String.valueOf(deviceId));
        map.put("start_ts", TimeUtils.toTimestamp(dateString.concat(" 00:00:00"), timeZone));
        map.put("end_ts", TimeUtils.toTimestamp(dateString.concat(" 23:59:59"), timeZone));

        BizApiProvider.getApi()
                .getLearningVideos(map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new ClientObserver<List<LampEventMessageBean>>() {
                    @Override
                    @SuppressLint("NotifyDataSetChanged")
                    protected void onData(List<LampEventMessageBean> content) {
                        TgLogger.debugLegacy("content = " + content);
                        ThreadUtils.runOnUiThread(() -> updateList(content, keepPosition));
                    }

                    private void updateList(List<LampEventMessageBean> content, boolean keepPosition) {
                        // Cleared first so that a null or empty response leaves no events from the
                        // previous day.
                        lampEvents.clear();
                        if (content != null && content.size() > 0) {
                            lampEvents.addAll(content);
                        }
                        updateDutyTotalTime();
                        if (content != null && content.size() > 0) {
                            lampRecyclerView.setVisibility(View.VISIBLE);
                            noUserLayout.setVisibility(View.GONE);
                            // A fresh load without keepPosition plays from the first event when
                            // the device has service, and clears the selection otherwise. With
                            // keepPosition, the selection is always cleared rather than kept on a
                            // row.
                            if (!keepPosition) {
                                if (hasDevice(device)) {
                                    seekTo(0, 0, false);
                                } else {
                                    currentIndex = -1;
                                    eventAdapter.setSelectedPosition(-1);
                                }
                            } else {
                                currentIndex = -1;
                                eventAdapter.setSelectedPosition(-1);
                            }
                        } else {
                            lampRecyclerView.setVisibility(View.GONE);
                            noUserLayout.setVisibility(View.VISIBLE);
                            // With no events, a fresh load shows the empty state, while a kept
                            // position only clears the selection.
                            if (!keepPosition) {
                                showEmptyState();
                            } else {
                                currentIndex = -1;
                                eventAdapter.setSelectedPosition(-1);
                            }
                        }
                        eventAdapter.notifyDataSetChanged();
                    }
                });

    }

    @Override
    public void showIdleState() {
        // Cancels any pending play and loads the default source into the player, hiding the
        // replay, left-panel and progress views.
        replayLayout.setVisibility(View.GONE);
        isPendingPlay = false;
        DeviceIntentHelper.playDefaultSource(getActivity(), playerView);
        leftPlayerLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * 是否要隐藏工具栏
     */
    @Override
    public boolean shouldHideToolbar() {
        // Without service the toolbar stays. With no events and the error view up, it hides unless
        // the error text is the no-video message. With the replay prompt visible, it hides unless
        // the prompt reads the replay text. Otherwise it hides.
        if (!hasDevice(device)) {
            return false;
        }
        if (lampEvents.size() == 0 && errorView.getVisibility() == View.VISIBLE) {
            return !StringUtils.equalsSafe(errorView.getText(), ResourceUtil.getString(R.string.today_not_find_video));
        }
        if (replayLayout.getVisibility() == View.VISIBLE && replayText.getVisibility() == View.VISIBLE) {
            return !StringUtils.equalsSafe(replayText.getText().toString(), ResourceUtil.getString(R.string.message_play_replay));
        }
        return true;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        updateViewState();
        // Every tap on the error view's button opens the service page.
        errorView.setButOnClickListener(this::onReplayClick);
        messageRecyclerView = view.findViewById(R.id.date_recycler_view);
        studyInfoView = view.findViewById(R.id.study_info);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        messageRecyclerView.setLayoutManager(layoutManager);
        // Horizontal strip of days above the event list.
        this.dateAdapter = new MessageDateAdapter(dateItems, true, true);
        messageRecyclerView.setAdapter(dateAdapter);

        lampRecyclerView = view.findViewById(R.id.lamp_message_recycler_view);
        noUserLayout = view.findViewById(R.id.no_user_linearlayout);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lampRecyclerView.setLayoutManager(layoutManager);
        // The adapter shares lampEvents, so clear/addAll in updateList become visible after
        // notifyDataSetChanged.
        eventAdapter = new LampEventAdapter(getContext(), lampEvents);
        eventAdapter.setSampleHidden(hasDevice(device));
        eventAdapter.setOnItemClickListener(this::onEventItemClick);
        lampRecyclerView.setAdapter(eventAdapter);
    }

    @Override
    public void seekTo(int index, long seekTime, boolean forceRefresh) {
        // The base class runs first. Then, for an index within lampEvents and no forceRefresh,
        // that row becomes current and is highlighted. With forceRefresh or an index out of range,
        // the previous currentEvent is replayed instead.
        super.seekTo(index, seekTime, forceRefresh);
        LampEventMessageBean bean = currentEvent;
        if (!forceRefresh && lampEvents.size() > index && index > -1) {
            currentIndex = index;
            bean = lampEvents.get(index);
            currentEvent = bean;
            eventAdapter.setSelectedPosition(index);
        }
        // Events without an ossid are not played, but the texture view is still reset below.
        if (bean != null && !StringUtils.isEmpty(bean.ossid)) {
            if (seekTime == 0) {
                bean.startTime = 0;
            } else {
                // seekTime 0 starts the event from the beginning. Otherwise the offset is added to
                // the event start, moved back 5000 ms and passed through floorToFiveSeconds.
                bean.startTime = seekTime + TimeUtils.floorToFiveSeconds(bean.start_ts - 5 * 1000);
            }
            playLampEvent(bean);
        }
        playerView.getPlayerView().resetTextureView();
    }

    private void onPopupItemSelected(View view, int which, int index) {
        DeviceHelper.openServicePage(device, getActivity());
    }

    private void onEventItemClick(int position) {
        if (hasDevice(device)) {
            TgLogger.debug("LampVideoTabFragment", "=== onItemClick ===");
            seekTo(position, 0L, false);
        } else {
            showPopupMenu();
        }
    }

    /**
     * Whatever item is chosen, onPopupItemSelected opens the service page.
     */
    private void showPopupMenu() {
        PrePositionOptionDialog dialog = new PrePositionOptionDialog(getActivity())
                .configure(0, 999);
        dialog.setListener(this::onPopupItemSelected);
        dialog.show();
    }

    /**
     * Keeps the player area visible with the error view over it. The no-video text is set only
     * when the device has service; without it, the error view keeps the text from updateViewState.
     */
    private void showEmptyState() {
        playerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        if (hasDevice(device)) {
            errorView.setEmptyDataText(ResourceUtil.getString(R.string.today_not_find_video));
        }
        leftPlayerLayout.setVisibility(View.VISIBLE);
        playerView.setLoadingVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    private void onReplayClick(View view) {
        DeviceHelper.openServicePage(device, getActivity());
    }

    @Override
    public void onClick(View view) {
        DeviceHelper.openServicePage(device, getActivity());
    }

    @Override
    protected boolean hasDevice(DeviceItem device) {
        // Decides whether the tab acts as a full player or as a service prompt.
        return DeviceHelper.isLampWithAi(device);
    }

    @Override
    public void updateServiceUI() {
        // reloadData touches views, so it is posted to the UI thread.
        ThreadUtils.runOnUiThread(this::reloadData);
    }
}
