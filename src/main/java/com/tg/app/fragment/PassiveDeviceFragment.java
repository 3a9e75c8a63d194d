/*
 * Lists a device's event messages for a chosen day in a pull-to-refresh list and plays the
 * selected event in the video area inherited from VideoBaseFragment. Loading a day first fetches
 * the device's message filter names, then requests messages 30 per page and converts each into a
 * LampEventMessageBean in the shared lampEvents list that the adapter displays. Choosing an event
 * branches on is_pay: paid events play as clips through seekTo, fetching missing ossid and
 * timestamps first when needed. Other events are shown as still images, with multi-image names
 * expanded and downloaded file by file through OssTimeSlotDownloader into a banner. The download
 * button saves the current image to DCIM after a storage permission check, and each display path
 * sets the visibility of the player, banner, preview image, toolbar and error view for its own
 * mode.
 */
package com.tg.app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.FileUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.xbanner.XBanner;
import com.tg.app.R;
import com.tg.app.adapter.DoorBellEventAdapter;
import com.tg.app.helper.BannerHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.EventMessageHelper;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.http.entity.LampEventMessageBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.adapter.MessageDateAdapter;

import app.oss.OssTimeSlotDownloader;
import app.transfer.DataListener;
import tg.http.biz.BizApiProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PassiveDeviceFragment extends VideoBaseFragment implements PullLoadMoreRecyclerView.OnPullLoadMoreListener {
    /**
     * Page size sent as the "limit" parameter; it is a string because every value in the request
     * map built by loadMessages is a string.
     */
    private static final String PAGE_LIMIT = "30";
    private DoorBellEventAdapter eventAdapter;
    private TextView downloadButton;
    private RelativeLayout studyInfoLayout;
    /**
     * Date text of the last day loaded. loadMessageFilter sets it before its request, so onRefresh
     * and onLoadMore later query the same day.
     */
    private String selectedDate;
    /**
     * Non-null only while an image download started by initOssTask is active. releaseOssTask nulls
     * it, and the null checks in resumeOssDownload and stopOssTask depend on that.
     */
    private OssTimeSlotDownloader ossDownloader;
    private SelectableRoundedImageView previewImage;
    private LinearLayout placeholderLayout;
    /**
     * Drives the XBanner bound in initViews; its current position is also the image index used
     * when saving to the gallery.
     */
    private final BannerHelper imageManager = new BannerHelper();
    /**
     * Filter names from the last successful filter request, reused by onRefresh and onLoadMore. A
     * failed filter request leaves the earlier contents in place.
     */
    private final List<String> messageTypes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before the listeners and the date and data loading, because it
        // assigns the adapters and views those steps use.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_door_bell_message, container, false);
        initViews(view);
        initPlayerListeners();
        loadDateList();
        initData();
        pullLoadMoreView.setRefreshing(true);
        return view;
    }

    /**
     * With image_count 1 the image at the event's path is cached; with more, the files behind
     * banner item index are moved into the DCIM folder and a media scan broadcast is sent for that
     * folder. The success toast follows straight after either call is issued.
     */
    private void saveImageToGallery(Context context, int index, LampEventMessageBean bean) {
        String externalStorageDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;
        if (bean.image_count == 1) {
            ImageUtils.cacheImageAsync(getActivity(), bean.getImage_path());
        } else {
            // index is the banner position read at click time, so the files moved are those of the
            // image the banner was showing then.
            String sourceDirPath = imageManager.getImageUrl(index);
            FileUtils.moveFiles(new File(sourceDirPath), new File(externalStorageDir), true);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(externalStorageDir)));
            context.sendBroadcast(intent);
        }
        ToastUtils.showToastResOnUi(R.string.txt_image_download_succuss);
    }

    /**
     * Cancels and destroys the running downloader before dropping it, then empties and hides the
     * banner, so a download from an earlier event stops before another starts.
     */
    private void releaseOssTask() {
        if (ossDownloader != null) {
            ossDownloader.cancel();
            ossDownloader.onDestroy();
            ossDownloader = null;
        }
        imageManager.clearBanner();
        imageManager.setBannerVisible(false);
    }

    /**
     * Used when the first page of a load comes back empty: the error view carries the
     * empty-message text and the toolbar is pinned visible.
     */
    private void showEmptyView() {
        playerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setEmptyDataText(ResourceUtil.getString(R.string.message_empty));
        toolbarLayout.setVisibility(View.VISIBLE);
        replayLayout.setVisibility(View.GONE);
        TgLogger.debugLegacy("autoCameraLoading5");
        leftPlayerLayout.setVisibility(View.GONE);
        // A zero-duration animation resets translation and alpha at once, undoing any earlier hide
        // animation on the toolbar.
        toolbarLayout.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(0)
                .setListener(null)
                .start();
        imageManager.setBannerVisible(false);
        downloadButton.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
    }

    /**
     * Builds the request for one page of the chosen day, with timestamps in seconds. A past day
     * runs from its 00:00:00 to 23:59:59, which are 86399 seconds apart; when dateText equals the
     * "today" text the range ends at the current time instead.
     */
    private void loadMessages(List<String> list, long deviceId, String dateText, boolean isLoadMore) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("device_id", String.valueOf(deviceId));
        String todayDate = TimeUtils.getTodayDate();
        long startTimestamp;
        long endTimestamp;
        if (!TextUtils.equals(dateText, getSafeResources().getString(com.tg.message.R.string.playback_today))) {
            startTimestamp = TimeUtils.parseDateTimeMillis(dateText + " 00:00:00") / 1000;
            endTimestamp = TimeUtils.parseDateTimeMillis(dateText + " 23:59:59") / 1000;
        } else {
            startTimestamp = TimeUtils.parseDateTimeMillis(todayDate + " 00:00:00") / 1000;
            endTimestamp = System.currentTimeMillis() / 1000;
        }
        hashMap.put("start_timestamp", String.valueOf(startTimestamp));
        hashMap.put("end_timestamp", String.valueOf(endTimestamp));
        hashMap.put("page", String.valueOf(pageIndex));
        hashMap.put("limit", PAGE_LIMIT);
        // The round trip through JSON turns the string map into a JSONObject so message_type can
        // be added as a JSON array; a null list leaves that key out entirely.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(hashMap));
        if (list != null) {
            jsonObject.put("message_type", list);
        }

        TgLogger.infoWithProcess("LampVideoTabFragment", "[getMessage] params = " + jsonObject);
        MessageDataRequest.requestMessageData(jsonObject, new MessageDataRequest.ResultCallback<MessageDataBean>() {

            // Page 1 clears lampEvents before appending, so a refresh replaces the list and later
            // pages append to it. pageIndex advances only when a page had items, so an empty page
            // is requested again on the next load-more.
            private void handleMessageData(MessageDataBean content, boolean isLoadMore) {
                TgLogger.infoWithProcess("LampVideoTabFragment", "[getMessage] onSuccess : content = " + content);
                pullLoadMoreView.onFinish();
                if (pageIndex == 1) {
                    lampEvents.clear();
                }

                if (content != null) {
                    if (content.getItems() != null && content.getItems().size() > 0) {
                        TgLogger.infoWithProcess("LampVideoTabFragment", "[getMessage] onSuccess :    item = " + content.getItems().size());
                        for (MessageDataBean.ItemsBean item : content.getItems()) {
                            TgLogger.infoWithProcess("LampVideoTabFragment", "[getMessage] onSuccess :     ------ item = " + item);
                            LampEventMessageBean messageBean = new LampEventMessageBean();
                            messageBean.ossid = item.getOssid();
                            messageBean.image = true;
                            String imagePath = item.getImage_path();
                            // start_image_path is only overwritten by a non-empty path, while
                            // image_path and end_image_path take the raw value as given.
                            if (!StringUtils.isEmpty(imagePath)) {
                                messageBean.start_image_path = imagePath;
                            }
                            messageBean.image_path = imagePath;
                            messageBean.is_pay = item.getIs_pay();
                            messageBean.end_image_path = item.getImage_path();
                            // Server times arrive as "yyyy-MM-dd HH:mm:ss" text and are stored as
                            // milliseconds; playItem compares start_ts with end_ts and seekTo
                            // derives its start offset from start_ts.
                            messageBean.start_ts = TimeUtils.parseToMillis(item.getStart_time(), "yyyy-MM-dd HH:mm:ss");
                            messageBean.show_start_ts = messageBean.start_ts;
                            messageBean.end_ts = TimeUtils.parseToMillis(item.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
                            TgLogger.infoWithProcess("LampVideoTabFragment", "start_ts : " + messageBean.start_ts + ", end_ts = " + messageBean.end_ts);
                            messageBean.tag_msg = item.getTag_msg();
                            messageBean.tag_name = item.getTag_name();
                            messageBean.tag_icon = item.getTag_icon();
                            messageBean.uuid = device.uuid;
                            lampEvents.add(messageBean);
                        }
                        pullLoadMoreView.setVisibility(View.VISIBLE);
                        placeholderLayout.setVisibility(View.GONE);
                        pageIndex++;
                        // Only a call with isLoadMore false auto-plays the first item. onRefresh
                        // and onLoadMore both pass true, so they clear the selection and show the
                        // select-message prompt instead.
                        if (!isLoadMore) {
                            playItem(0);
                        } else {
                            currentIndex = -1;
                            eventAdapter.setSelectedPosition(-1);
                            showEmptyText(ResourceUtil.getString(R.string.select_message_view));
                        }
                    }
                }

                // Checked after appending, so this runs only when the whole list is empty, not
                // when a later page merely returns nothing.
                if (lampEvents.size() == 0) {
                    pullLoadMoreView.setVisibility(View.GONE);
                    placeholderLayout.setVisibility(View.VISIBLE);
                    if (!isLoadMore) {
                        showEmptyView();
                    } else {
                        currentIndex = -1;
                        eventAdapter.setSelectedPosition(-1);
                        showEmptyText(ResourceUtil.getString(R.string.message_empty));
                    }
                }

                // Runs even for null content, because a page-1 request may already have cleared
                // the list.
                eventAdapter.notifyDataSetChanged();
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void onSuccess(MessageDataBean content) {
                // Results are handed to the UI thread because handleMessageData changes views and
                // the adapter's list.
                ThreadUtils.runOnUiThread(() -> handleMessageData(content, isLoadMore));
            }
        });
    }

    @Override
    public void onRefresh() {
        TgLogger.infoWithProcess("LampVideoTabFragment", "[onRefresh]");
        // Resetting to page 1 makes handleMessageData clear the list; the stored filter types and
        // date are reused rather than fetched again.
        pageIndex = 1;
        loadMessages(messageTypes, device.id, selectedDate, true);
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        // Study info follows orientation only when isNotBuiltIn is false, which includes a null
        // device or server_data; otherwise it keeps the hidden state set in initViews.
        if (!isNotBuiltIn(device)) {
            studyInfoLayout.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The filter request runs on the io scheduler and is delivered on the main thread. Every
     * outcome ends in loadMessages: on success with the names as message_type, on either error
     * path with null, so messages load unfiltered.
     */
    private void loadMessageFilter(String uuid, long deviceId, String dateText, boolean loadMore) {
        TgLogger.infoWithProcess("LampVideoTabFragment", "[getMessageFilter] params = " + uuid);
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        selectedDate = dateText;
        BizApiProvider
                .getApi()
                .getAlertMessageFilterNames(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<String>>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    protected void onData(List<String> data) {
                        TgLogger.infoWithProcess("LampVideoTabFragment", "[getMessageFilter] onSuccess ...");
                        // Stops the refresh indicator here; handleMessageData stops it again once
                        // messages arrive.
                        pullLoadMoreView.onFinish();

                        messageTypes.clear();
                        messageTypes.addAll(data);
                        loadMessages(data, deviceId, dateText, loadMore);
                    }

                    @Override
                    protected void showError(String errorMessage) {
                        super.showError(errorMessage);
                        pullLoadMoreView.onFinish();
                        loadMessages(null, deviceId, dateText, loadMore);
                    }

                    @Override
                    protected void showErrorCode(int code, String message) {
                        super.showErrorCode(code, message);
                        pullLoadMoreView.onFinish();
                        loadMessages(null, deviceId, dateText, loadMore);
                    }
                });
    }

    @Override
    public void delayHideToolbar() {
        TgLogger.debugLegacy("EVENT_PLAY_TOOBAR_HIDE2");
        // Removing pending message 1 first restarts the five-second countdown, so repeated calls
        // leave one pending hide 5000 ms after the latest call.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    private void resumeOssDownload() {
        // Acts only when a downloader exists and reports current index -1; every retryOssDownload
        // posts this check, and otherwise it does nothing.
        if (ossDownloader != null && ossDownloader.getCurrentIndex() == -1) {
            imageManager.startAutoPlay();
            startOssDownload();
        }
    }

    /**
     * Switches the display from the player to the banner and shows the download button while
     * pinning the toolbar visible the same way as showEmptyView.
     */
    private void startOssDownload() {
        imageManager.setupBanner(getActivity());
        imageManager.setBannerVisible(true);
        playerView.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.VISIBLE);
        leftPlayerLayout.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
        toolbarLayout.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(0)
                .setListener(null)
                .start();
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // The preview image from loadPreviewImage stays over the banner while it is on its first
        // item; once the banner has moved past position 0 the preview is hidden half a second
        // later.
        if (imageManager.getCurrentPosition() > 0) {
            ThreadUtils.runOnUiThreadDelayed(this::hidePreviewImage, 500);
        }
    }

    /**
     * Arguments come from the base class's newArguments, built from the device and daysAgo.
     */
    public static PassiveDeviceFragment newInstance(DeviceItem deviceItem, int daysAgo) {
        PassiveDeviceFragment fragment = new PassiveDeviceFragment();
        fragment.setArguments(newArguments(deviceItem, daysAgo));
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The banner is bound to imageManager here, before any event plays, so startOssDownload
        // and releaseOssTask always have a view to work on.
        XBanner xBanner = view.findViewById(R.id.banner);
        imageManager.setBanner(xBanner);
        errorView.setButOnClickListener(this::onFullClick);
        messageRecyclerView = view.findViewById(R.id.date_recycler_view);
        studyInfoLayout = view.findViewById(R.id.study_info);
        studyInfoLayout.setOnClickListener(this::onStudyInfoClick);
        studyInfoLayout.setVisibility(isNotBuiltIn(device) ? View.GONE : View.VISIBLE);
        downloadButton = view.findViewById(R.id.btn_lamp_player_download);
        downloadButton.setOnClickListener(this::onDownloadClick);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        messageRecyclerView.setLayoutManager(linearLayoutManager);
        dateAdapter = new MessageDateAdapter(dateItems, true, true);
        messageRecyclerView.setAdapter(dateAdapter);
        // The adapter shares the lampEvents list itself, so edits in loadMessages plus
        // notifyDataSetChanged update the rows without passing a new list.
        eventAdapter = new DoorBellEventAdapter(getContext(), lampEvents);
        pullLoadMoreView = view.findViewById(R.id.pull_message_recycler_view);
        pullLoadMoreView.setupLayout();
        pullLoadMoreView.setAdapter(eventAdapter);
        pullLoadMoreView.setOnPullLoadMoreListener(this);
        placeholderLayout = view.findViewById(R.id.no_user_linearlayout);
        previewImage = view.findViewById(R.id.previewiv);
        // Tapping a row goes through the same playItem used to auto-play the first item after a
        // load.
        eventAdapter.setOnItemClickListener(this::playItem);
    }

    /**
     * The toolbar timer and releaseOssTask run before the index check, so even an out-of-range or
     * -1 index stops any running image download.
     */
    private void playItem(int index) {
        delayHideToolbar();
        releaseOssTask();
        if (index <= -1 || index >= lampEvents.size()) {
            return;
        }
        LampEventMessageBean lampEventMessageBean = lampEvents.get(index);
        replayLayout.setVisibility(View.GONE);
        TgLogger.debugLegacy("autoCameraLoading6");
        if (lampEventMessageBean == null) {
            return;
        }
        // Paid events play as clips: with an ossid and distinct start and end timestamps seekTo
        // plays at once; otherwise fetchEventDetail fills those in and seeks when they arrive.
        if (lampEventMessageBean.is_pay == 1) {
            if (!StringUtils.isEmpty(lampEventMessageBean.ossid) && lampEventMessageBean.start_ts != lampEventMessageBean.end_ts) {
                seekTo(index, 0, false);
            } else {
                fetchEventDetail(device.id, index);
            }
        } else {
            currentIndex = index;
            eventAdapter.setSelectedPosition(index);
            String imagePath = lampEventMessageBean.getImage_path();
            playerView.setVisibility(View.GONE);
            // parseImagePaths returns bare file names. image_count, recorded from this list below,
            // gates onDownloadClick (it must be above 0) and picks the single or multi-file branch
            // in saveImageToGallery.
            List<String> list = parseImagePaths(imagePath);
            TgLogger.debugLegacy("path = " + imagePath);
            delayHideToolbar();
            playerFinished = false;
            playerStarted = false;
            replayLayout.setVisibility(View.GONE);
            TgLogger.debugLegacy("autoCameraLoading7");
            playerView.getPlayerView().onRelease();
            lampEventMessageBean.image_count = list.size();
            currentEvent = lampEventMessageBean;
            // With more than one name the first image is previewed while all of them download into
            // the banner; a single name only shows the preview, and an empty path shows nothing.
            if (list.size() > 1) {
                loadPreviewImage(imagePath);
                startPlayback(list, lampEventMessageBean);
            } else {
                if (!StringUtils.isEmpty(imagePath)) {
                    loadPreviewImage(imagePath);
                }
            }
        }
    }

    /**
     * previewImage is not made visible here; onPreviewLoaded does that once the loader calls back,
     * and the bitmap it receives is not used.
     */
    private void loadPreviewImage(String imagePath) {
        imageManager.setBannerVisible(false);
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        leftPlayerLayout.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        toolbarLayout.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(0)
                .setListener(null)
                .start();
        ImageUtils.loadImageWithCallBack(getContext(), previewImage, imagePath, false, false, bitmap -> onPreviewLoaded(bitmap));
    }

    /**
     * currentEvent is preferred; the currentIndex fallback applies only when currentEvent is null
     * and the index is within lampEvents. Paid events and events without images are ignored.
     */
    private void onDownloadClick(View view) {
        LampEventMessageBean lampEventMessageBean = currentEvent;
        if (lampEventMessageBean == null && currentIndex > -1 && currentIndex < lampEvents.size()) {
            lampEventMessageBean = lampEvents.get(currentIndex);
        }
        if (lampEventMessageBean != null) {
            if (lampEventMessageBean.is_pay == 0 && lampEventMessageBean.image_count > 0) {
                checkStoragePermissionAndSave(getActivity(), imageManager.getCurrentPosition(), lampEventMessageBean);
            }
        }
    }

    @Override
    public void onLoadMore() {
        TgLogger.infoWithProcess("LampVideoTabFragment", "[onLoadMore]");
        loadMessages(messageTypes, device.id, selectedDate, true);
    }

    /**
     * stopOssTask requests the next file when there is one, then resumeOssDownload is posted to
     * the UI thread. onData, onError and onStateChanged all call this, so a failed file advances
     * the sequence the same way a saved one does.
     */
    private void retryOssDownload() {
        stopOssTask();
        ThreadUtils.runOnUiThread(this::resumeOssDownload);
    }

    @Override
    public void seekTo(int position, long pts, boolean ignoreCurrentIndex) {
        super.seekTo(position, pts, ignoreCurrentIndex);
        previewImage.setVisibility(View.GONE);
        imageManager.setBannerVisible(false);
        downloadButton.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        LampEventMessageBean lampEventMessageBean = currentEvent;
        if (!ignoreCurrentIndex && lampEvents.size() > position && position > -1) {
            currentIndex = position;
            lampEventMessageBean = lampEvents.get(position);
            currentEvent = lampEventMessageBean;
            eventAdapter.setSelectedPosition(position);
        }
        if (lampEventMessageBean != null) {
            // Only events with an ossid reach playLampEvent; others leave the player shown but not
            // started from here.
            if (!StringUtils.isEmpty(lampEventMessageBean.ossid)) {
                // pts 0 starts the clip from its beginning; a nonzero pts is added to start_ts
                // minus five seconds after floorToFiveSeconds has been applied to that value.
                if (pts == 0) {
                    lampEventMessageBean.startTime = 0L;
                } else {
                    lampEventMessageBean.startTime = pts + TimeUtils.floorToFiveSeconds(lampEventMessageBean.start_ts - 5 * 1000);
                }
                playLampEvent(lampEventMessageBean);
            }
        }
        // As on the lamp's page: the texture view comes back with a new surface for the clip's decoder.
        playerView.getPlayerView().resetTextureView();
    }

    /**
     * The save runs only from PermissionHelper's granted callback; the banner index and event are
     * captured when the button is clicked. The two strings are the texts shown when the permission
     * is missing.
     */
    private void checkStoragePermissionAndSave(Context context, int index, LampEventMessageBean messageItem) {
        final String absentPermission = ResourceUtil.getString(R.string.no_permission_to_work_with_image);
        final String ability = ResourceUtil.getString(R.string.enable_permission_storage);
        new PermissionHelper(getActivity()).checkPermissionWithSettings(Manifest.permission.WRITE_EXTERNAL_STORAGE, () -> saveImageAfterPermission(context, index, messageItem), absentPermission, ability);
    }

    /**
     * Both the error view's button and the study info area open the cloud service page for the
     * current device.
     */
    private void onFullClick(View ignored) {
        DeviceIntentHelper.openCloudService(getActivity(), device);
    }

    private void showPreviewImage() {
        previewImage.setVisibility(View.VISIBLE);
    }

    private void onStudyInfoClick(View ignored) {
        DeviceIntentHelper.openCloudService(getActivity(), device);
    }

    @Override
    public boolean shouldHideToolbar() {
        if (!hasServerData(device)) return false;
        if (errorView.getVisibility() == View.VISIBLE) {
            String error = errorView.getText();
            String message_empty = ResourceUtil.getString(R.string.message_empty);
            String select_message_view = ResourceUtil.getString(R.string.select_message_view);
            if (lampEvents.size() == 0) {
                return !StringUtils.equalsSafe(error, message_empty);
            }
            return !StringUtils.equalsSafe(error, select_message_view);
        } else if (replayLayout.getVisibility() == View.VISIBLE && replayText.getVisibility() == View.VISIBLE) {
            String fetching = ResourceUtil.getString(R.string.message_play_replay);
            String replayStatus = replayText.getText().toString();
            return !StringUtils.equalsSafe(replayStatus, fetching);
        }
        return true;
    }

    private boolean hasServerData(DeviceItem device) {
        return device != null && device.server_data != null;
    }

    private void hidePreviewImage() {
        previewImage.setVisibility(View.GONE);
    }

    /**
     * Updates only a visible error view, so a hidden one keeps its earlier text.
     */
    private void showEmptyText(String text) {
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            errorView.setEmptyDataText(text);
        }
    }

    /**
     * The loader's callback is moved onto the UI thread before the preview view is changed.
     */
    private void onPreviewLoaded(Bitmap bitmap) {
        ThreadUtils.runOnUiThread(this::showPreviewImage);
    }

    private void saveImageAfterPermission(Context context, int index, LampEventMessageBean messageItem) {
        saveImageToGallery(context, index, messageItem);
    }

    @Override
    public void onClick(final View v) {
        // Opens the service page whichever view was clicked.
        DeviceHelper.openServicePage(device, getActivity());
    }

    /**
     * Releasing first leaves a single downloader; initOssTask then replaces the field with a new
     * one.
     */
    public void startPlayback(List<String> imagePaths, LampEventMessageBean lampEvent) {
        releaseOssTask();
        initOssTask(imagePaths, lampEvent);
    }

    @Override
    public void queryVideoList(long deviceId, String dateText, boolean loadMore) {
        loadMessageFilter(device.uuid, deviceId, dateText, loadMore);
    }

    public void initOssTask(List<String> imagePaths, LampEventMessageBean lampEvent) {
        // The downloader is keyed by the event's start_ts, the file names, the device id as text
        // and the ossid. Nothing is fetched until onOssInitSuccess empties the banner and requests
        // file 0; each later file is requested through retryOssDownload.
        ossDownloader = new OssTimeSlotDownloader(getContext(), lampEvent.start_ts, imagePaths, String.valueOf(device.id), lampEvent.ossid, new DataListener() {
            @Override
            public void onError(String s) {
                TgLogger.debug("LampVideoTabFragment", "onOssOtherError = " + s);
                retryOssDownload();
            }

            @Override
            public void onStateChanged(String path, int error) {
                TgLogger.debug("LampVideoTabFragment", "onOssFailed = " + path + error);
                retryOssDownload();
            }

            @Override
            public void onData(byte[] data, long ts) {
                // Each saved file's path becomes a new banner item, so the banner grows as files
                // arrive.
                String path = ossDownloader.saveData(getActivity(), (int) ts, data);
                TgLogger.debug("LampVideoTabFragment", "onOssSuccess path = " + path);
                BannerHelper.BannerItem bannerItem = new BannerHelper.BannerItem();
                bannerItem.setImageUrl(path);
                imageManager.addItem(bannerItem);
                retryOssDownload();
            }

            @Override
            public void onOssInitSuccess() {
                TgLogger.debug("LampVideoTabFragment", "onOssInitSuccess");
                imageManager.clearBanner();
                if (ossDownloader != null) {
                    ossDownloader.getFile(0L);
                }
            }
        });
    }

    /**
     * True only when both device and server_data exist and built_in is false; a null device or
     * server_data counts as built in for study-info visibility.
     */
    protected boolean isNotBuiltIn(DeviceItem device) {
        return device != null
                && device.server_data != null
                && !device.server_data.built_in;
    }

    @Override
    public void updateServiceUI() {
        // Posted to the UI thread because it changes view visibility and the date list.
        ThreadUtils.runOnUiThread(this::refreshStudyInfo);
    }

    private void refreshStudyInfo() {
        if (studyInfoLayout != null) {
            studyInfoLayout.setVisibility(isNotBuiltIn(device) ? View.GONE : View.VISIBLE);
        }
        // Rebuilds the date list with one less than daysAgo after the service state changes.
        updateDateList(daysAgo - 1);
    }

    /**
     * Asks the downloader for its next index and requests that file unless it is -1, which ends
     * the sequence; without a downloader nothing happens.
     */
    private void stopOssTask() {
        if (ossDownloader != null) {
            int index = ossDownloader.nextIndex();
            if (index != -1) {
                ossDownloader.getFile(index);
            }
        }
    }

    private void fetchEventDetail(long deviceId, int position) {
        // The lookup is keyed by the event's start_ts in seconds. position is captured here and
        // used again on the UI thread against lampEvents as it is then.
        EventMessageHelper.fetchEventMessages(deviceId, lampEvents.get(position).start_ts / 1000, new EventMessageHelper.EventMessageCallback<EventMessageBean>() {

            private void handleEventMessage(EventMessageBean content, int index) {
                if (content != null) {
                    LampEventMessageBean messageItem = lampEvents.get(index);
                    if (!StringUtils.isEmpty(content.getOssid())) {
                        messageItem.ossid = content.getOssid();
                    }
                    String start_time = content.getStart_time();
                    String end_time = content.getEnd_time();
                    // Both times come back as seconds in text and are stored as milliseconds; only
                    // when both are present does it seek, so a reply carrying only an ossid just
                    // updates that field.
                    if (!StringUtils.isEmpty(start_time) && !StringUtils.isEmpty(end_time)) {
                        messageItem.start_ts = Long.parseLong(content.getStart_time()) * 1000;
                        messageItem.end_ts = Long.parseLong(content.getEnd_time()) * 1000;
                        seekTo(index, 0, false);
                        eventAdapter.notifyDataSetChanged();
                    }
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(EventMessageBean content) {
                ThreadUtils.runOnUiThread(() -> handleEventMessage(content, position));
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                // Errors are only logged, so the event stays unplayed until it is chosen again.
                Log.d("PassiveDeviceFragment", "errorCode = " + errorCode + ", errorInfo = " + errorInfo);
            }
        });
    }

    // The file name itself comes first; a name like "base_A-B.ext" also yields "base_A-i.ext" for i from B + 1 to A.
    private List<String> parseImagePaths(String imagePath) {
        // Example: ".../img_5-2.jpg?x" becomes "img_5-2.jpg", then "img_5-3.jpg", "img_5-4.jpg"
        // and "img_5-5.jpg"; the query and directories are dropped. When the second number is not
        // below the first, only the file name is returned, and a null path gives an empty list.
        List<String> result = new ArrayList<>();
        if (imagePath == null) {
            return result;
        }
        int paramIndex = imagePath.indexOf("?");
        String cleanPath = paramIndex != -1 ? imagePath.substring(0, paramIndex) : imagePath;
        String[] segments = cleanPath.split("\\/");
        String fullFileName = segments[segments.length - 1];
        result.add(fullFileName);
        // A name with no underscore, a dot count other than one, an underscore count other than
        // one, or a range that is not two digit runs returns just the file name.
        if (StringUtils.isEmpty(fullFileName) || !fullFileName.contains("_")) {
            return result;
        }
        String[] fileParts = fullFileName.split("\\.");
        if (fileParts.length != 2) {
            return result;
        }
        String baseName = fileParts[0];
        String[] nameComponents = baseName.split("_");
        if (nameComponents.length != 2 || !nameComponents[1].contains("-")) {
            return result;
        }
        String[] rangeValues = nameComponents[1].split("-");
        if (rangeValues.length != 2 || !StringUtils.isDigits(rangeValues[0]) || !StringUtils.isDigits(rangeValues[1])) {
            return result;
        }
        int startOffset = Integer.parseInt(rangeValues[1]);
        int endOffset = Integer.parseInt(rangeValues[0]);
        for (int i = startOffset + 1; i <= endOffset; i++) {
            result.add(String.format("%s_%s-%s.%s", nameComponents[0], rangeValues[0], i, fileParts[1]));
        }
        return result;
    }
}
