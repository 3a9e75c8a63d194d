/*
 * Keeps a time ruler and a list of recorded events in step for playback, and swaps both for an
 * error panel when the device lacks the needed service. When the ruler's time changes,
 * onTimeChanged updates the time labels, recomputes eventIndex and calls scrollToTime, which
 * scrolls the list and highlights the event that covers that time. When a user drag of the list
 * settles, the first fully visible event moves the ruler to its 5-second-aligned start. Tapping an
 * event seeks the ruler to it. The listeners share eventList, eventIndex, isScrolling,
 * isStopScroll, orientation and playType. setDeviceUIHelper must be called before the ruler
 * reports any time change, and setDeviceItem and setPlayType should be called before setEventList
 * or setTimePartList, because those branch on them.
 */
package com.tg.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.view.TimeRuleView;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.R;
import com.tg.app.activity.device.ui.cameraview.CameraCallback;
import com.tg.app.adapter.PlaybackEventAdapter;
import com.tg.app.helper.PlayerViewHelper;
import com.tg.app.helper.DeviceFlags;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.widget.ACLinearLayoutManager;
import com.tg.app.widget.ACRecyclerView;
import com.tg.app.widget.RecycleViewDivider;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EventMessageBean;

import java.util.ArrayList;
import java.util.List;

public class ACPlayBackView extends LinearLayout implements View.OnClickListener {

    private TimeRuleView timeRuleView;
    private ACRecyclerView eventRecyclerView;
    private ACLinearLayoutManager layoutManager;

    private ACCameraShowErrorView errorView;
    private View horizontalLine;
    private RelativeLayout indicatorLayout;
    private DeviceItem deviceItem;
    private TextView ruleTimeText;
    private TextView timeText;
    private PlaybackEventAdapter eventAdapter;
    private Context context;
    private PlaybackListener playbackListener;
    private DeviceFlags deviceUIHelper;
    private final List<EventMessageBean> eventList = new ArrayList<>();
    /**
     * Set only by ACTION_MOVE in the list's touch listener. Only while it is true do onScrolled
     * and the idle handler treat movement as a user drag, so the programmatic smooth scrolls from
     * scrollToTime never feed back into the ruler.
     */
    private Boolean isScrolling = false;
    /**
     * Chooses the branches: 0 never lets the list follow the ruler, 1 takes the closed-device and
     * Wi-Fi paths, and 2 floors the displayed ruler time to five seconds and gates when the ruler
     * is shown in setTimePartList.
     */
    private int playType = 0;
    /**
     * When true, onTimeChanged and setBuyCloudServiceHidden show the indicator even without cloud
     * service.
     */
    public boolean isLocal;
    /**
     * Read only by setEventList to decide whether a non-empty list is shown; it is written by
     * showEventList, hideEventList and applyOrientation.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Position in eventList of the event the current time falls in, or -1 for none; scrollToTime
     * and setEventSelectedIndex use it to decide what to highlight.
     */
    private int eventIndex = -1;
    private int eventItemHeight;//事件要滚动的高度：列表的item高度
    private static final String TAG = "ACPlayBackView";
    /**
     * Filled only in setupEventList, so offsets derived from it are 0 until the first non-empty
     * event list has been set.
     */
    private int dividerHeight;
    /**
     * While true, scrollToTime returns at once. stopScroll sets it and setEventList clears it.
     */
    private boolean isStopScroll = false;

    /**
     * Receives onClose whenever the user scrolls, seeks or the ruler ticks, plus onStateChanged
     * and onMessage with the current time; every use checks it for null.
     */
    private CameraCallback playbackViewListener;

    public ACPlayBackView(Context context) {
        super(context);
        initView(context);

    }

    public ACPlayBackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ACPlayBackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Rebinds the whole adapter only when the highlighted row actually changes, so repeated calls
     * for the same event during ruler ticks cost nothing.
     */
    private void setEventSelectedIndex(int index) {
        if (eventAdapter.getSelectedPosition() != index) {
            eventAdapter.setSelectedPosition(index);
            eventAdapter.notifyDataSetChanged();
        }
    }

    //初始化view
    private void initView(Context context) {
        this.context = context;
        // Inflated with a null parent, so the root's XML layout params are dropped; the params set
        // just below make it fill this view instead.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_playback_view, null);
        addView(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        timeRuleView = view.findViewById(R.id.playback_view_trvtime);
        ruleTimeText = view.findViewById(R.id.tv_playback_view_rule_time);
        timeText = view.findViewById(R.id.tv_playback_view_time);
        errorView = view.findViewById(R.id.ll_playback_view_cloud_service_none);
        indicatorLayout = view.findViewById(R.id.ll_playback_view_indicator);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        eventRecyclerView = view.findViewById(R.id.rv_playback_view_event_list);
        horizontalLine = view.findViewById(R.id.horizontal_line);
        // Its smooth scroller prefers SNAP_TO_START vertically, so a scrolled-to event lines up
        // with the top edge of the list.
        layoutManager = new ACLinearLayoutManager(context){
            @Override
            public void smoothScrollWithSnap(RecyclerView recyclerView, int targetPosition ,int offset) {
                RecyclerView.SmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return SNAP_TO_START;
                    }
                };

                linearSmoothScroller.setTargetPosition(targetPosition);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        eventRecyclerView.setLayoutManager(layoutManager);

        eventRecyclerView.setItemAnimator(new DefaultItemAnimator());
        eventRecyclerView.setHasFixedSize(true);

        // The adapter holds the same eventList instance, so setEventList must mutate this list
        // rather than replace it, or the adapter would show stale rows.
        eventAdapter = new PlaybackEventAdapter(context, eventList);
        eventRecyclerView.setAdapter(eventAdapter);
        eventItemHeight = getResources().getDimensionPixelOffset(R.dimen.playback_event_view_height);

        // Must come after the adapter is created, because setupListeners registers the event click
        // listener on it.
        setupListeners();

        ruleTimeText.setOnClickListener(this);

        eventRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The drag flag is snapshotted and cleared before the ruler is moved, so the
                    // scrolls that scrollToTime starts below are not mistaken for another user
                    // drag.
                    boolean isScroll = isScrolling;
                    isScrolling = false;

                    if (isScroll && eventList.size() > 0) {
                        // Shifted down by one to match the single header spacer row that
                        // setupEventList adds before the events, then clamped to the list; for
                        // example, a first fully visible row of 0 gives -1 and becomes event 0,
                        // and row 4 becomes event 3.
                        int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition()-1;
                        if(firstItem < 0)  {
                            eventIndex = 0;
                        }else if (firstItem >= eventList.size()) {
                            eventIndex = eventList.size()-1;
                        }else {
                            eventIndex = firstItem;
                        }
                        int startTime = eventList.get(eventIndex).getStartTimeSec();

                        manualTimeSet = true;
                        TgLogger.debug(TAG, " onScrollStateChanged :" + TimeUtils.formatSecondsOfDay(startTime));
                        timeRuleView.setCurTimeFrom("time_set_from_manual");
                        // The ruler lands on the start rounded down to five seconds; for example,
                        // a start of 3607 moves it to 3605.
                        timeRuleView.scrollToTime(alignToFive(startTime));
                        // 打印时间段 与 进度指示器对齐
                        scrollToTime(startTime,false,false);
                    }
                    isScrolling = false;
                    TgLogger.debug(TAG, "onScrollStateChanged SCROLL_STATE_IDLE");
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Programmatic scrolls leave isScrolling false, so only a real drag closes the
                // callback and reveals the indicator here.
                if (isScrolling) {
                    if (playbackViewListener != null) {
                        playbackViewListener.onClose();
                    }
                    showIndicator();
                }
            }

        });
    }

    /**
     * Builds a transparent full-width block of the given pixel height, used as header and footer
     * padding so that the first and last events can still be scrolled to the top.
     */
    private LinearLayout createSpacerView(int height) {
        LinearLayout spacer = new LinearLayout(getContext());
        spacer.setBackgroundColor(Color.TRANSPARENT);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height));
        return spacer;
    }

    // counts the leading events whose aligned start time lies after the given time
    private int getEventPosition(int time) {
        // When events are ordered with the latest start first, the count is the position of the
        // first event that begins at or before time; for example, aligned starts 120, 60 and 0
        // with time 70 give 1.
        int position = 0;
        for(EventMessageBean eventMessageBean:eventList) {
            if (time < alignToFive(eventMessageBean.getStartTimeSec())) {
                position ++;
            } else {
                break;
            }
        }
        return position;
    }

    private void seekToEvent(int position) {
        // Pending handler work is dropped and the callback is closed before the bounds check, so
        // even an out-of-range tap still closes it.
        this.handler.removeCallbacksAndMessages(null);
        if(playbackViewListener != null) {
            playbackViewListener.onClose();
        }
        if (position < 0 || position >=eventList.size()) return;

        // Uses the event's start_time string converted by TimeUtils.dateTimeToSeconds rather than
        // getStartTimeSec, and the ruler is placed five seconds earlier; a start that converts to
        // 36000 puts the ruler at 35995.
        int timeline = TimeUtils.dateTimeToSeconds(eventList.get(position).getStart_time());

        manualTimeSet = true;
        timeRuleView.setCurTimeFrom("time_set_from_manual");
        timeRuleView.scrollToTime(timeline - 5);

        eventIndex = position;
        // isClick true makes scrollToTime smooth-scroll the list to the event with a half-item
        // offset.
        scrollToTime(timeline, true, false);
    }

    //showIndicatorLayout
    public void showIndicatorLayout() {
        indicatorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Set true each time this view moves the ruler in response to the event list.
     */
    public boolean manualTimeSet = false;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            return false;
        }
    });

    private void logEventList() {
        if (eventList.size() > 0) {
            for (int i = 0; i < eventList.size(); i++) {
                EventMessageBean eventMessageBean = eventList.get(i);
                TgLogger.debugLegacy("startTime = " + TimeUtils.formatSecondsOfDay(eventMessageBean.getStartTimeSec()) + ", endTime = " + TimeUtils.formatSecondsOfDay(eventMessageBean.getEndTimeSec()));
            }
        }
    }

    private void showIndicator() {
        if (indicatorLayout.getVisibility() != View.VISIBLE) {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no current event, jumps the list to position without animation; in every case it clears
     * any highlighted row.
     */
    private void resetEventSelection(int position) {
        if (eventIndex == -1) {
            eventRecyclerView.scrollToPosition(position);
        }
        TgLogger.debugLegacy("eventAdapter.getSelectedPosition() = " + eventAdapter.getSelectedPosition());
        if (eventAdapter.getSelectedPosition() != -1) {
            eventAdapter.setSelectedPosition(-1);
            eventAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        timeRuleView.setOnTimeChangedListener(new TimeRuleView.OnTimeChangeListener() {
            @Override
            public void onTimeChanged(int timeLine) {
                TgLogger.debugLegacy("onTimeChanged0:"+timeLine);
                TgLogger.logStackTraceDefault();
                deviceUIHelper.setEnabled(true);
                if (deviceItem != null && deviceItem.is_open != 1 && playType == 1) {
                    // alarm playback on a device that is not open
                    TgLogger.debugLegacy("onTimeChanged1:"+timeLine);
                    // This call has no null check, unlike the other playbackListener calls here.
                    playbackListener.onPlaybackStart();
                } else if (DeviceHelper.hasCloudService(deviceItem) || (DeviceHelper.isWifiDevice(deviceItem) && playType == 1) || isLocal) {
                    showIndicator();
                    if(playbackViewListener != null){
                        playbackViewListener.onStateChanged(timeLine,timeRuleView.isTimeSetFromAuto());
                    }
                    // Recomputed before scrollToTime so that the scroll and the highlight target
                    // the event covering this time, or none.
                    eventIndex = findEventIndexAt(timeLine);
                    int seconds = timeLine;
                    if (playType == 2) {
                        // Only the displayed text is floored; timeLine itself, still unfloored,
                        // goes to findEventIndexAt and scrollToTime.
                        seconds = TimeUtils.floorToFive(timeLine);
                    }
                    String timeFormat = TimeUtils.formatSecondsOfDay(seconds);
                    TgLogger.debugLegacy("onTimeChanged3:" + seconds + ", eventIndex = " + eventIndex + ", timeStr = " + timeFormat);
                    setRuleTime(timeFormat);
                    TgLogger.debugLegacy("onTimeChanged4:"+eventIndex);

                    // fromTimerule is true, so scrollToTime skips its initial-location lookup and
                    // relies on the eventIndex set just above.
                    if (playType != 0 && eventList.size() > 0) {
                        TgLogger.debugLegacy("onTimeChanged6:"+eventIndex);
                        scrollToTime(timeLine,false,true);
                    }
                } else if (playbackListener != null) {
                    TgLogger.debugLegacy("onTimeChanged11:"+timeLine);
                    playbackListener.onNeedPlayback();
                }
            }

            @Override
            public void onTimeUpdated(int currentTime) {
                if (playbackViewListener != null) {
                    playbackViewListener.onClose();
                }
                if (deviceItem != null && deviceItem.is_open != 1 && playType == 1) {
                    // alarm playback on a device that is not open
                    playbackListener.onPlaybackStart();
                } else {
                    boolean hasCloudService = DeviceHelper.hasCloudService(deviceItem);
                    deviceUIHelper.setEnabled(true);
                    TgLogger.debug("onScrolled == ", "hasserver = " + hasCloudService);
                    // A looser test than onTimeChanged: playType 1 alone is enough, with no Wi-Fi
                    // or local-play check.
                    if (hasCloudService || playType == 1) {
                        showIndicator();
                        String timeFormat = TimeUtils.formatSecondsOfDay(currentTime);
                        setRuleTime(timeFormat);
                        if (playbackViewListener != null) {
                            playbackViewListener.onMessage(timeFormat);

                        }
                    } else {
                        if (playbackListener != null) {
                            playbackListener.onNeedPlayback();
                        }
                    }

                }
            }

            @Override
            public boolean isReady() {
                return playbackListener != null && playbackListener.isPlaybackReady();
            }
        });

        eventAdapter.setOnEventClickListener(new PlaybackEventAdapter.OnEventClickListener() {
            @Override
            public void onEventSelected(int index) {
                seekToEvent(index);
            }
        });
        // Always returns false so that the RecyclerView still handles the gesture itself. When
        // playback is not ready, it returns before marking isScrolling, so drags then do not move
        // the ruler.
        eventRecyclerView.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (playbackListener != null && !playbackListener.isPlaybackReady())
                    return false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        // Records an analytics property each time a touch on the list ends.
                        AnalyticsUtil.setPropertyNameThird(ACPlayBackView.this.context, "play_back", "PBD");
                        break;

                    case MotionEvent.ACTION_MOVE:
                        isScrolling = true;
                        break;
                }

                return false;
            }
        });

    }

    private void checkCloudService() {
        // Does nothing without a device. Otherwise it hides the error image when the stored device
        // features say a tall screen is supported.
        if (deviceItem != null && PlayerViewHelper.isTallScreenSupported(DeviceFeatureObjectBox.queryDeviceFeature(deviceItem.uuid), getContext())) {
            errorView.hideImage();
        }
    }


    //PlaybackListener
    public void setOnPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
        if(errorView != null) {
            // The error panel gets the same listener so that its own controls can report to the
            // host.
            errorView.setOnPlaybackListener(playbackListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until playback is ready; the host receives the trimmed text currently
        // shown in the rule-time label.
        if(playbackListener != null && playbackListener.isPlaybackReady()) {
            int id = v.getId();
            if (id == R.id.tv_playback_view_rule_time) {
                playbackListener.onRuleTimeClick(ruleTimeText.getText().toString().trim());
            }
        }
    }

    //setBuyCloudServiceHidden
    public void setBuyCloudServiceHidden(boolean isVisible) {
        // Always hides the error panel and restores the ruler. The indicator and its line are then
        // shown if any one of the flags or the device conditions holds, and hidden otherwise.
        errorView.setVisibility(View.GONE);
        if (timeRuleView != null) {
            timeRuleView.setVisibility(View.VISIBLE);
        }
        boolean wasEnabled = deviceUIHelper.isEnabled();
        boolean hasCloudService_wifi = DeviceHelper.isWifiDevice(deviceItem) &&
                (playType == 1);

        boolean hasCloudService_simtime = (DeviceHelper.isDirectionalCamera(deviceItem) &&
                DeviceHelper.needsSimCloudPrompt(deviceItem)) &&
                (playType == 2);

        if (isVisible || deviceUIHelper.isEnabled() || wasEnabled || hasCloudService_wifi || isLocal || hasCloudService_simtime) {
            indicatorLayout.setVisibility(View.VISIBLE);
            horizontalLine.setVisibility(View.VISIBLE);
        } else {
            indicatorLayout.setVisibility(View.GONE);
            horizontalLine.setVisibility(View.GONE);
        }
    }

    //setDeviceItem
    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        if (eventAdapter != null) {
            // The adapter keeps its own device reference, so it must be updated here along with
            // the field.
            eventAdapter.setDevice(deviceItem);
        }
    }


    //setEventList
    public void setEventList(List<EventMessageBean> eventMessageBeans) {
        // The list is emptied and the adapter notified before refilling, and the caller's elements
        // are copied into the owned list, so later changes to the caller's list do not reach the
        // adapter.
        eventList.clear();
        eventAdapter.notifyDataSetChanged();
        eventList.addAll(eventMessageBeans);
        logEventList();
        // Reverses stopScroll: scrolling is re-enabled and scrollToTime may act again.
        layoutManager.setVerticalScrollEnabled(true);
        isStopScroll = false;
        if (eventList.isEmpty()) {
            TgLogger.debug(TAG, "hide == 2");
            eventRecyclerView.setVisibility(View.GONE);
        } else {
            // Spacers and the divider are added only while no header exists, so repeated calls do
            // not stack them.
            if (eventRecyclerView.getHeaderViewsCount() == 0) {
                setupEventList();
            }
            TgLogger.debug(TAG, "mOrientation == "+ orientation);
            // The list is shown only in portrait; orientation is kept by showEventList,
            // hideEventList and applyOrientation.
            eventRecyclerView.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        }
        eventAdapter.notifyDataSetChanged();

    }

    public void setPlayType(int type) {
        playType = type;
        if (eventAdapter != null) {
            eventAdapter.setDisplayMode(playType);
        }
    }

    public void setRuleTime(String ruleTime) {
        ruleTimeText.setText(ruleTime);
        timeText.setText(ruleTime);
    }
    //playbackListener
    public interface PlaybackListener {
        void onPlaybackStart();

        void openCloudService();

        void onRuleTimeClick(String ruleTime);

        boolean isPlaybackReady();

        void onNeedPlayback();
    }

    public void setTimePartList(List<TimeRuleView.TimePart> timePartList) {
        // In playType 2 the ruler is shown only for devices with level-two AI, premium AI or a
        // cloud-purchase prompt; in other types it is always shown. A non-empty list then shows it
        // and hides the error panel regardless.
        if (playType == 2) {
            if ((DeviceHelper.hasLevelTwoAi(deviceItem) || DeviceHelper.shouldShowCloudBuy(deviceItem) || DeviceHelper.hasPremiumAi(deviceItem)) && timeRuleView.getVisibility() != View.VISIBLE) {
                timeRuleView.setVisibility(View.VISIBLE);
            }
        } else if (timeRuleView.getVisibility() != View.VISIBLE) {
            timeRuleView.setVisibility(View.VISIBLE);
        }

        if(timePartList != null && timePartList.size() > 0) {
            errorView.setVisibility(View.GONE);
            if(timeRuleView != null) {
                timeRuleView.setVisibility(View.VISIBLE);
            }
        }
        // The list is passed on even when null or empty.
        timeRuleView.setTimePartList(timePartList);
    }

    public void showCloudServiceTip() {
        checkCloudService();
        errorView.showNoSdcard();
        horizontalLine.setVisibility(GONE);
        // With LAN search enabled, the error panel's tip text is blanked.
        if (CameraHub.getInstance().isLanSearchEnabled()) {
            errorView.setTextTip("");
        }
    }


    public void setTimeAndPosition(int time, boolean drag) {
        ruleTimeText.setText(TimeUtils.formatSecondsOfDay(time));
        timeRuleView.setCurrentTime(time,drag);

    }

    public void setTimeVisible(int visibility){
        timeText.setVisibility(visibility);
    }
    public TimeRuleView getTimeRuleView(){
        return timeRuleView;
    }


    //findEventIndex
    public int findEventIndexAt(int seekTime) {
        if (eventList.size() > 0) {
            for (int i = 0; i < eventList.size(); i++) {
                EventMessageBean eventMessageBean = eventList.get(i);
                if (alignToFive(eventMessageBean.getStartTimeSec()) <= seekTime && seekTime <=eventMessageBean.getEndTimeSec())
                {
                    return i;
                }
            }
        }
        return -1;
    }

    public int findEventIndex(int seekTime,int from,int to) {
        if (eventList.size() > 0) {
            // The window widens one row earlier and is clamped to the list; from 3 and to 4 scan
            // events 2 through 4. Here the start gets a flat five-second lead instead of
            // alignment, so start 3607 matches from 3602.
            from = Math.max(from-1,0);
            to = to > eventList.size()-1?eventList.size()-1:to;
            for (int i = from; i <=to; i++) {
                EventMessageBean eventMessageBean = i<0||i>=eventList.size()?null:eventList.get(i);
                if (eventMessageBean != null && eventMessageBean.getStartTimeSec()-5 <= seekTime && seekTime <=eventMessageBean.getEndTimeSec())
                    return i;
            }
        }
        return -1;
    }

    public void applyOrientation(int rotateTo){
        // Only records the orientation and recolours the ruler. List visibility changes at the
        // next setEventList or through showEventList and hideEventList.
        orientation = rotateTo;
        timeRuleView.applyOrientationColors(rotateTo);
    }

    //初始化事件列表
    public void setupEventList() {
        eventRecyclerView.addItemDecoration(new RecycleViewDivider(context,RecyclerView.VERTICAL));
        dividerHeight = getResources().getDimensionPixelOffset(R.dimen.playback_divider_height);

        int height = getResources().getDimensionPixelOffset(R.dimen.playback_time_margin_top);
        eventRecyclerView.addHeaderView(createSpacerView(height));
        // Before layout getHeight is 0, so the difference is negative and no footer is added.
        // After layout, a footer that fills the remaining height is added only when it exceeds 500
        // px, letting the last events scroll up to the top.
        int view_height = getHeight();
        int add_height = view_height - height;
        if (eventRecyclerView.getFooterViewsCount() == 0 && add_height > 500) {
            eventRecyclerView.addFooterView(createSpacerView(add_height));
        }
    }

    public void showEventList(){
        TgLogger.debug(TAG, "show == 0");
        // Portrait mode shows the list, adds the arrow to the rule-time label and makes it
        // clickable again; hideEventList undoes all three.
        orientation = Configuration.ORIENTATION_PORTRAIT;
        Drawable drawable= getResources().getDrawable(R.mipmap.playback_view_indicator_arrow);
        ruleTimeText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        ruleTimeText.setOnClickListener(this);
        eventRecyclerView.setVisibility(View.VISIBLE);
    }

    public void hideEventList(){
        TgLogger.debug(TAG, "hide == 1");
        orientation = Configuration.ORIENTATION_LANDSCAPE;
        ruleTimeText.setCompoundDrawables(null, null, null, null);
        ruleTimeText.setOnClickListener(null);
        eventRecyclerView.setVisibility(View.GONE);
    }

    public void scrollToTime(int time,boolean isClick,boolean fromTimerule) {
        if (isStopScroll || eventRecyclerView.getVisibility() == GONE) {
            TgLogger.debugLegacy("isStopScroll:" + isStopScroll + " eventRecyclerView.getVisibility()==GONE " + eventRecyclerView.getVisibility());
            return;
        }
        // The label is updated even when the list later decides not to move.
        ruleTimeText.setText(TimeUtils.formatSecondsOfDay(time));
        if(eventList ==null && eventList.size() == 0){
            TgLogger.debugLegacy("eventList == null");
            return;
        }
        //查找当前事件的时间位置 获得前5s的index在滑动列表中
        int index = getEventPosition(time);
        // Only for calls not coming from the ruler and with no current event: the search is
        // narrowed to the rows around index with the five-second lead of findEventIndex.
        if(!fromTimerule && eventIndex == -1){ //初始化定位
            if(index >= 0 && index <= eventList.size()-1) {
                eventIndex = findEventIndex(time, index, index+1);
                TgLogger.debugLegacy(" == eventIndex == " + eventIndex);
            }
        }
        // Negative item height, halved for most offsets below; an item height of 120 gives -60.
        int scrollViewHeight = -eventItemHeight;
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();
        TgLogger.debugLegacy("isClick = " + isClick + "size:" + eventList.size() +
                " firstIndex " + firstIndex +
                " lastIndex " + lastIndex +
                " index " + index +
                " offset: " + scrollViewHeight + " " +
                TimeUtils.formatSecondsOfDay(time) + " eventIndex: " + eventIndex);
        // With no current event and the time before the first row or past the last, only the
        // selection is reset. Past the end the target is one beyond index; with 4 events and index
        // 4 it scrolls to 5.
        if (eventIndex == -1 && (index <= 0 || index >= eventList.size())){
            resetEventSelection(index >= eventList.size()? index + 1 : index);
            return;
        }
        // For jumps of more than five rows, it jumps instantly and then refines with a smooth
        // scroll 100 ms later. index is copied because it is reassigned below, and a lambda needs
        // an effectively final value.
        if (Math.abs(index-firstIndex) > 5) {//清屏重定位
            TgLogger.debugLegacy("scrollToPosition " + index);
            TgLogger.debugLegacy(" time: " + TimeUtils.formatSecondsOfDay(time));
            if (index >= 0 && index < eventList.size()) {
                EventMessageBean e = eventList.get(index);
                TgLogger.debugLegacy("Start " + e.getStart_time() +
                        " end：" + e.getEnd_time() + " time: " + TimeUtils.formatSecondsOfDay(time));
            }
            eventRecyclerView.scrollToPosition(index);
            int targetIndex = index;
            ThreadUtils.runOnUiThreadDelayed(()->scrollToPositionWithOffset(targetIndex,scrollViewHeight),100);
        } else{
            if(isClick){
                layoutManager.startSmoothScrollTo(eventRecyclerView, index, -1, scrollViewHeight/2);
            }else if(eventRecyclerView.getVisibility() == View.VISIBLE){
                // Past every event with nothing current, the list just eases to the last visible
                // row.
                if (index >= eventList.size() && (eventIndex == -1 )){
                    layoutManager.startSmoothScrollTo(eventRecyclerView, lastIndex, -1, 0);
                } else {
                    /* 定位模式 */
                    int tmpEndTime=0;
                    EventMessageBean tmpStartBean = null;
                    boolean inTime = false;
                    if (eventIndex >= 0) {
                        EventMessageBean eventMessageBean = eventIndex < eventList.size() ? eventList.get(eventIndex) : null;
                        // The current event is kept if time lies from ten seconds before its
                        // aligned start through its end; with start 3600 and end 3660, time 3592
                        // still counts.
                        if (eventMessageBean != null &&
                        time + 10 >= alignToFive(eventMessageBean.getStartTimeSec())
                                && time <= eventMessageBean.getEndTimeSec()){
                            index = eventIndex;
                            inTime = true;
                        } else {
                            eventIndex = -1;
                        }
                    }
                    if(index >= 0 && index < eventList.size()) {
                        tmpStartBean = eventList.get(index);
                    }
                    if (tmpStartBean != null){
                        tmpEndTime = tmpStartBean.getEndTimeSec();
                    }
                    TgLogger.debugLegacy("scrollToPosition111 " + index);
                    if (tmpStartBean != null) {
                        TgLogger.debugLegacy("Start " + tmpStartBean.getStart_time() +
                                " end：" + tmpStartBean.getEnd_time() +
                                " time: " + TimeUtils.formatSecondsOfDay(time));
                    } else {
                        TgLogger.debugLegacy("Start bean == null, time: " + TimeUtils.formatSecondsOfDay(time));
                    }
                    // With no candidate, tmpEndTime stays 0, so any positive time lands here.
                    // Setting index to -1 makes the final call clear the highlight.
                    if (time > tmpEndTime && !inTime){
                        layoutManager.startSmoothScrollTo(eventRecyclerView, index, -1, dividerHeight/2);
                        index = -1;
                    }else{
                        int halfOffset;
                        // The first row also subtracts one divider height from its offset.
                        if (index == 0){
                            halfOffset = scrollViewHeight / 2 - dividerHeight;
                        }else{
                            halfOffset = scrollViewHeight / 2;
                        }
                        TgLogger.debugLegacy("scrollToPosition111x " + index);
                        layoutManager.startSmoothScrollTo(eventRecyclerView, index, -1, eventIndex == -1 ? dividerHeight/2 : halfOffset);
                    }
                }
            }
        }
        TgLogger.debugLegacy("scrollToPosition111x eventInde99  " + eventIndex);
        // The row is highlighted only when an event is still current; otherwise the selection is
        // cleared.
        setEventSelectedIndex(eventIndex != -1 ? index : -1);
    }

    private void scrollToPositionWithOffset(int index,int scrollViewHeight) {
        // eventIndex is read when the delayed call runs, not when it was scheduled, so a change
        // within those 100 ms alters the offset.
        layoutManager.startSmoothScrollTo(eventRecyclerView, index, -1, eventIndex == -1 ? dividerHeight/2 : scrollViewHeight/2);
    }

    public void stopScroll(){
        // The flag blocks scrollToTime, the synthetic cancel ends any drag in progress, and
        // vertical scrolling is disabled; only setEventList lifts all three.
        isStopScroll = true;
        eventRecyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
        layoutManager.setVerticalScrollEnabled(false);
    }

    //showErrorView
    public void showErrorView() {
        // Replaces the ruler and line with the VIP-not-found error panel.
        checkCloudService();
        errorView.setVisibility(View.VISIBLE);
        if (timeRuleView != null) {
            timeRuleView.setVisibility(View.GONE);
        }
        errorView.showVipNotFound();
        horizontalLine.setVisibility(View.GONE);
    }

    public void updateHeaderSpacer() {
        // Each call adds another footer spacer of the view height minus the top margin, with none
        // of the count or size checks in setupEventList.
        int height = getResources().getDimensionPixelOffset(R.dimen.playback_time_margin_top);
        int view_height = getHeight();
        int add_height = view_height - height;
        eventRecyclerView.addFooterView(createSpacerView(add_height));
    }

    /**
     * Hides the ruler, line and indicator behind the SIM no-cloud message; showCloudError differs
     * only in showing the expired message.
     */
    public void showCloudServiceNone() {
        errorView.setVisibility(View.VISIBLE);
        if (timeRuleView != null) {
            timeRuleView.setVisibility(View.GONE);
        }
        horizontalLine.setVisibility(View.GONE);
        indicatorLayout.setVisibility(View.GONE);
        errorView.showSimNoneCloud();
    }

    public void showCloudError() {
        errorView.setVisibility(View.VISIBLE);
        if (timeRuleView != null) {
            timeRuleView.setVisibility(View.GONE);
        }
        horizontalLine.setVisibility(View.GONE);
        indicatorLayout.setVisibility(View.GONE);
        errorView.showSimExpiredCloud();
    }

    public void setTimeFrom(int time, boolean fromManual,String timeSetFrom) {
        // Updates the label, then records where the time came from before moving the ruler, so the
        // ruler's callbacks can report it through isTimeSetFromAuto.
        ruleTimeText.setText(TimeUtils.formatSecondsOfDay(time));
        timeRuleView.setCurTimeFrom(timeSetFrom);
        timeRuleView.setCurrentTime(time,fromManual);
    }

    public void updateErrorState() {
        // The message depends on the device kind: car (disabled or upgrade), lamp (with or without
        // AI), lock bell, doorbell and bird feeder (VIP upgrade), or the generic no-cloud message.
        // After that the ruler, line and indicator are always hidden.
        if (DeviceHelper.isCarDevice(deviceItem)) {
            if (DeviceHelper.isCarExpired(deviceItem)) {
                errorView.showCarServiceDisable();
            } else {
                errorView.showCarServiceUpgrade();
            }
        } else if(DeviceHelper.isLampDevice(deviceItem)){
            checkCloudService();
            errorView.setLampErrorInfo(DeviceHelper.isLampWithAi(deviceItem));
        } else if (DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isDoorBell(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
            errorView.showVipUpgrade();
        } else {
            checkCloudService();
            errorView.showNoCloud();
        }
        if (timeRuleView != null) {
            timeRuleView.setVisibility(View.GONE);
        }
        errorView.setVisibility(View.VISIBLE);
        horizontalLine.setVisibility(View.GONE);
        indicatorLayout.setVisibility(View.GONE);
    }

    private int alignToFive(int sec) {
        // Rounds toward zero because Java's remainder keeps the dividend's sign: 3607 gives 3605
        // and -7 gives -5.
        return sec - (sec % FIVE_SECONDS);
    }

    private static final int FIVE_SECONDS = 5;

    //setDeviceUIHelper
    public void setDeviceUIHelper(DeviceFlags deviceUIHelper) {
        this.deviceUIHelper = deviceUIHelper;
    }

    //setLocal
    public void setLocal(boolean isLocalPlay) {
        // Read by onTimeChanged and setBuyCloudServiceHidden on their next run; nothing is
        // refreshed here.
        isLocal = isLocalPlay;
    }

    public void setPlaybackViewListener(CameraCallback callback) {
        // The callback may stay null; every use in this view checks it.
        this.playbackViewListener = callback;
    }

}
