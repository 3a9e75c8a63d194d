/*
 * Shows the pan-tilt patrol controls for a camera: a cruise row, a line-scan row and a list of
 * patrol tracks, and sends the matching PTZ commands. Selections share one index space: 1 is
 * cruise, 2 is line scan, and 3 or more is the track at tracks[index - 3]. A tap goes through
 * settingDialog, which either applies the change at once or opens PrePositionOptionDialog, whose
 * confirm button leads to applyCruiseMode. The running mode is kept in currentTrackNo: 0 means
 * idle, -1 means cruise, -2 means line scan, and any other value is a track_no. Track data from
 * the device is decoded by parseTrackData and then drawn by refreshTracks.
 */
package com.tg.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.settings.CruiseActivity;
import com.tg.app.adapter.PrePositionAdapter;
import com.tg.app.adapter.CruiseTrackAdapter;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.TrackBean;
import com.tg.data.helper.ObjectBoxHelper;

import java.util.ArrayList;
import java.util.List;

public class CruiseControlView extends LinearLayout implements PrePositionAdapter.PositionListener {
    protected Context context;
    /**
     * Tapping this background opens CruiseActivity. bindCamera hides it for shared cameras.
     */
    private RelativeLayout backgroundLayout;
    private SettingItemTextViewEx cruiseItem;
    private ListView settingsList;
    private SettingItemTextViewEx lineScanItem;
    protected Camera camera;
    /**
     * Wraps the same tracks instance that this view changes, so each edit must be followed by
     * notifyDataSetChanged.
     */
    private CruiseTrackAdapter trackAdapter;

    protected int currentTrackNo = 0;
    /**
     * Parsed from device data. trackSide is only logged.
     */
    protected short trackCount = 0;
    protected short trackMode;
    protected short trackSide = 0;
    /**
     * Backs trackAdapter. It is changed only on the UI thread: parse results are posted there
     * before they are applied.
     */
    private final List<TrackBean> tracks = new ArrayList<>();

    public CruiseControlView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Picks checkPoint 3 (stop) when the selected item is the one running, and 4 (start)
     * otherwise. For example, with currentTrackNo 7, settingDialog(5) reads tracks[2]; if its
     * track_no is 7 the action is 3. An out-of-range track index always yields 4.
     */
    private void settingDialog(int index) {
        int checkPoint = 0;
        if (index == 1) {
            if (currentTrackNo == -1)
                checkPoint = 3;
            else
                checkPoint = 4;
        } else if (index == 2) {
            if (currentTrackNo == -2)
                checkPoint = 3;
            else
                checkPoint = 4;
        } else {
            int realIndex = index - 3;
            if (realIndex > -1 && realIndex < tracks.size()) {
                TrackBean t = tracks.get(realIndex);
                checkPoint = currentTrackNo == t.track_no ? 3 : 4;
            } else
                checkPoint = 4;
        }
        // Starting anything other than line scan (index 2) needs at least two stored preset
        // points; otherwise a toast is shown and nothing is sent.
        List<DevicePresetPoints> presetPoints = ObjectBoxUtil.getPresetPoints(camera.uid);
        // When idle, a start is applied straight away with no dialog. While a mode is running, the
        // user confirms through the option dialog.
        if (currentTrackNo == 0) {
            if (checkPoint == 4 && index != 2) {
                //判断预置位数量
                if (presetPoints.size() < 2) {
                    // 提示操作
                    ToastUtils.showToastResOnUi(R.string.please_create_preposition);
                    return;
                }
            }
            applyCruiseMode(index, checkPoint);
        } else {
            if (checkPoint == 4 && index != 2) {
                //判断预置位数量
                if (presetPoints.size() < 2) {
                    // 提示操作
                    ToastUtils.showToastResOnUi(R.string.please_create_preposition);
                    return;
                }
            }
            PrePositionOptionDialog dialog = new PrePositionOptionDialog(context).configure(index, checkPoint);
            dialog.setListener(dialogListener);
            dialog.show();
        }
    }

    private final PrePositionOptionDialog.OnPositionClickListener dialogListener
            = this::onDialogAction;

    /**
     * Only the tv3 button acts. The dialog passes back the action type it was configured with.
     */
    private void onDialogAction(View v, int index, int actionType) {
        if (v.getId() == R.id.tv3) {
            applyCruiseMode(index, actionType);
        }
    }

    private void openCruiseActivity() {
        Intent intent = new Intent(getContext(),
                CruiseActivity.class);
        intent.putExtra("device_uuid", camera.uid);
        // Inside CameraViewActivity the screen is opened for a result with request code 0, so the
        // host can receive the edited track list. Other contexts start it plainly.
        if (context instanceof CameraViewActivity) {
            ((Activity) context).startActivityForResult(intent, 0);
        } else
            context.startActivity(intent);
    }

    /**
     * Layout: bytes 4 to 11 hold four shorts (mode, count, side, current track), so anything under
     * 12 bytes is ignored. Each record then holds a 32-byte name in mode 1 only, then track_no,
     * act and n_psp, then n_psp shorts of preset numbers. In mode 2 a track with 3 presets takes 6
     * + 6 = 12 bytes; in mode 1 it takes 44.
     */
    private void parseTrackData(byte[] data) {
        if (data.length < 12) {
            return;
        }
        int p = 4;
        trackMode = ByteUtils.bytesToShort(data, p);
        p += 2;
        trackCount = ByteUtils.bytesToShort(data, p);
        p += 2;
        trackSide = ByteUtils.bytesToShort(data, p);
        p += 2;
        currentTrackNo = ByteUtils.bytesToShort(data, p);
        // Publishes the running track globally. applyCruiseMode updates the same key.
        AppContextHolder.getInstance().putGlobalObject("device_track_no", currentTrackNo);
        p += 2;
        TgLogger.debugLegacy("len = " + data.length);
        TgLogger.debugLegacy("trackside = " + trackSide);

        final List<TrackBean> parsed = new ArrayList<>();
        boolean replace = false;
        // Only modes 1 and 2 with a positive count replace the list. In every other case the
        // existing tracks are saved and redrawn unchanged.
        if (trackCount > 0) {
            if (trackMode == 1 || trackMode == 2) {
                replace = true;
                for (int i = 0; i < trackCount; i++) {
                    int nameLength = trackMode == 1 ? 32 : 0;
                    // A truncated record ends the loop, and the records parsed before it are still
                    // applied.
                    if (p + nameLength + 6 > data.length) {
                        break;
                    }

                    TrackBean t = new TrackBean();
                    t.track = 1;
                    if (trackMode == 1) {
                        // 巡航组名称
                        String trackName =
                                StringUtils.bytesToString(ByteUtils.copyOfRange(data, 32, p));
                        if (!TextUtils.isEmpty(trackName)) {
                            trackName = trackName.trim();
                        }
                        p = p + 32;
                        t.name = trackName;
                    }

                    t.track_no = ByteUtils.bytesToShort(data, p);
                    p += 2;
                    t.act = ByteUtils.bytesToShort(data, p);
                    p += 2;
                    t.n_psp = ByteUtils.bytesToShort(data, p);
                    p += 2;
                    // Rejects a negative preset count or one that would read past the buffer,
                    // before the inner loop runs.
                    if (t.n_psp < 0 || p + t.n_psp * 2 > data.length) {
                        break;
                    }
                    List<String> prePositions = new ArrayList<>();
                    for (int j = 0; j < t.n_psp; j++) {
                        short n_pnp = ByteUtils.bytesToShort(data, p);
                        p += 2;
                        prePositions.add(String.valueOf(n_pnp));
                    }
                    if (prePositions.size() > 0) {
                        t.prePosition = StringUtils.joinStrings(prePositions, ",");
                    }
                    // Marks the running track. A value of 2 is the running state and 1 is idle.
                    if (t.track_no == currentTrackNo) {
                        t.track = 2;
                    }
                    parsed.add(t);
                }

            }
        }
        final boolean replaceTracks = replace;
        // The list swap, the save and the refresh are posted to the UI thread because tracks is
        // shared with the adapter.
        ThreadUtils.runOnUiThread(() -> {
            if (replaceTracks) {
                tracks.clear();
                tracks.addAll(parsed);
            }
            ObjectBoxHelper.saveTrackBeans(tracks, camera.uid);
            refreshTracks();
        });
    }

    /**
     * Action 3 stops the current mode and resets currentTrackNo to 0. Any other action starts the
     * item chosen by index. When the camera is missing or disconnected, a network toast is shown
     * and no state changes.
     */
    private void applyCruiseMode(int index, int action) {
        if (camera == null || !camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            return;
        }
        if (action == 3) {
            // 巡航操作
            camera.sendPTZCMD(0, 0);
            // Stop only resets the icon or flag of the item that was tapped. The others are
            // assumed to be idle already.
            currentTrackNo = 0;
            if (index == 1) {
                cruiseItem.setRightArrow(R.drawable.ic_brirolin_line_scan);
            } else if (index == 2) {
                lineScanItem.setRightArrow(R.drawable.ic_brirolin_line_scan);
            } else {
                int realIndex = index - 3;
                if (realIndex < tracks.size() && realIndex > -1) {
                    TrackBean t = tracks.get(realIndex);
                    t.track = 1;
                    trackAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // The start toast appears only when nothing was running before, not when switching
            // modes.
            if (currentTrackNo == 0) {
                ToastUtils.showToastResOnUi(R.string.start_cruise);
            }
            if (index == 1) {
                currentTrackNo = -1;
                camera.sendPTZCMD(10, 0);
            } else if (index == 2) {
                currentTrackNo = -2;
                camera.sendPTZCMD(9, 0);
            } else {
                int realIndex = index - 3;
                if (realIndex < tracks.size() && realIndex > -1) {
                    TrackBean t = tracks.get(realIndex);
                    currentTrackNo = t.track_no;
                    // The chosen track's number is sent as the extra byte, cast down to a byte.
                    camera.sendPTZCMD(10, 0, (byte) currentTrackNo);
                }
            }
            // Both rows are reset to idle before the chosen one is marked, so only one row shows
            // as running.
            cruiseItem.setRightArrow(R.drawable.ic_brirolin_line_scan);
            lineScanItem.setRightArrow(R.drawable.ic_brirolin_line_scan);
            if (index == 1) {
                cruiseItem.setRightArrow(R.drawable.cruise);
            } else if (index == 2) {
                lineScanItem.setRightArrow(R.drawable.cruise);
            }


            // Clears every track's running flag, then flags only the selected one. When cruise or
            // line scan is chosen, no track stays flagged.
            for (TrackBean t : tracks) {
                t.track = 1;
            }
            int realIndex = index - 3;

            if (realIndex < tracks.size() && realIndex > -1) {
                TrackBean t = tracks.get(realIndex);
                t.track = 2;
            }
            trackAdapter.notifyDataSetChanged();
        }
        AppContextHolder.getInstance().putGlobalObject("device_track_no", currentTrackNo);
    }


    private void onTrackItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (tracks.size() > 0 && position >= 0 && position < tracks.size()) {
            TrackBean t = tracks.get(position);
        }
    }

    public CruiseControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public CruiseControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    /**
     * Inflates the layout and adds it as a child first. That is why the later findViewById on this
     * view can find settings_list.
     */
    public void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_cruise_ctl, null);
        addView(view);

        cruiseItem = view.findViewById(R.id.setting_cruise);
        lineScanItem = view.findViewById(R.id.line_scan);
        cruiseItem.getRightArrow().setOnClickListener(this::onCruiseClick);
        lineScanItem.getRightArrow().setOnClickListener(this::onLineScanClick);

        backgroundLayout = view.findViewById(R.id.rl_bkg);
        backgroundLayout.setOnClickListener(this::onBackgroundClick);
        // 巡航点列表
        trackAdapter = new CruiseTrackAdapter(tracks, this.context);
        // The adapter reports arrow taps through onPositionSelected.
        trackAdapter.setOnArrowClickListener(this);
        settingsList = findViewById(R.id.settings_list);
        settingsList.setAdapter(trackAdapter);
        settingsList.setOnItemClickListener(this::onTrackItemClick);
    }

    /**
     * Replaces the whole track list with the beans returned under "device_track_bean_list". A null
     * intent leaves the list as it is.
     */
    public void onTrackListResult(Intent data) {
        if (data != null) {
            ArrayList<TrackBean> trackBeanArrayList =
                    data.getParcelableArrayListExtra("device_track_bean_list");
            tracks.clear();
            tracks.addAll(trackBeanArrayList);
            refreshTracks();
        }
    }

    /**
     * Message type 0x477 carries the track data and is passed to parseTrackData.
     */
    public void onDeviceData(int msgType, @NonNull byte[] data) {
        TgLogger.debugLegacy("type = " + msgType);
        if (msgType == 0x477) {
            // 巡航数据
            parseTrackData(data);
        } else if (msgType == 0x01 && data.length >= 8) {
            ByteUtils.bytesToIntLEAt(data, 0);
            ByteUtils.bytesToIntLEAt(data, 4);
        }
    }

    /**
     * Must be called before any tap, because settingDialog and applyCruiseMode use camera. Also
     * replaces the context with the activity so that openCruiseActivity can start screens for a
     * result.
     */
    public void bindCamera(@NonNull Camera camera, Activity context) {
        this.camera = camera;
        this.context = context;
        if (camera.isShared) {
            backgroundLayout.setVisibility(GONE);
        }
        // Track data is requested only when the camera is already connected.
        if (camera.isConnected()) {
            CameraCommandHelper.requestCruiseTracks(camera);
        }
    }


    private void refreshTracks() {
        // Posted to the UI thread so it can be called from any thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Running icons are set here; the others are reset to idle.
                cruiseItem.setRightArrow(currentTrackNo == -1 ? R.drawable.cruise : R.drawable.ic_brirolin_line_scan);
                lineScanItem.setRightArrow(currentTrackNo == -2 ? R.drawable.cruise : R.drawable.ic_brirolin_line_scan);

                // The list is hidden when there are no tracks.
                settingsList.setVisibility(tracks.size() == 0 ? GONE : VISIBLE);
                int i = 1;
                for (TrackBean t : tracks) {
                    if (currentTrackNo == t.track_no) {
                        t.track = 2;
                    } else {
                        t.track = 1;
                    }
                    String name = t.name;
                    // An unnamed track gets the cruise label plus its 1-based position, for
                    // example the label followed by 3 for the third track. The name is written
                    // back into the bean.
                    if (StringUtils.isEmpty(name)) {
                        name = ResourceUtil.getString(R.string.cruise) + i;
                    }
                    i++;
                    t.name = name;
                }
                trackAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onLineScanClick(View v) {
        settingDialog(2);
    }

    private void onBackgroundClick(View v) {
        openCruiseActivity();
    }

    private void onCruiseClick(View v) {
        settingDialog(1);
    }

    /**
     * Converts the adapter position into the shared index space by adding 3, so position 0 becomes
     * index 3, the first track.
     */
    @Override
    public void onPositionSelected(int index) {
        settingDialog(index + 3);
    }

    @Override
    public void onSelectionChanged() {

    }
}
