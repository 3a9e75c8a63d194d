/*
 * Binds each device to a split-screen player cell: it finds or creates the device's camera, then
 * starts playback when the cell attaches to the window and stops it when the cell detaches. A cell
 * is marked unplayable when its device has neither a P2P id nor a relay, and attaching such a cell
 * does not start it. pageIndex and pageSize only feed the item ids written to the log. When a
 * player reports that it stopped, the matching cell is refreshed on the UI thread.
 */
package com.tg.app.adapter;

import com.brirolin.base.toolkit.StatusBarUtils;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.widget.SplitScreenPlayer;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;

import java.util.List;

public class SinglePlayAdapter extends RecyclerView.Adapter<SinglePlayAdapter.SinglePlayViewHolder> implements SplitScreenPlayer.PlayStopListener {

    /**
     * This must be an Activity, because onPlayStopped casts it in order to post to the UI thread.
     */
    private Context context;
    private List<DeviceItem> devices;
    private CameraHub cameraManager;
    private static final String TAG = "SinglePlayAdapter";

    /**
     * The logged item id is pageIndex * pageSize + position, e.g. page 2, size 4, position 1 logs
     * 9.
     */
    private int pageSize = 0;
    private int pageIndex = 0;
    private int totalCount = 0;

    public SinglePlayAdapter(Context context, List<DeviceItem> devices) {
        this.context = context;
        this.devices = devices;
        this.cameraManager = CameraHub.getInstance();
    }

    @NonNull
    @Override
    public SinglePlayViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_quarter_screen_item, viewGroup, false);
        return new SinglePlayViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull SinglePlayViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        TgLogger.debug(TAG, "SplitScreenPlayer onViewDetachedFromWindow  id:" + holder.getAdapterPosition() + "  itemId: " + (pageIndex * pageSize + holder.getAdapterPosition()));
        // Leaving the window stops playback; this is the counterpart of play() on attach.
        holder.player.stop();
    }

    @Override
    public void onViewRecycled(@NonNull SinglePlayViewHolder holder) {
        super.onViewRecycled(holder);
        TgLogger.debug(TAG, "SplitScreenPlayer onViewRecycled id:" + holder.getAdapterPosition() + "  itemId: " + (pageIndex * pageSize + holder.getAdapterPosition()));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull SinglePlayViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        TgLogger.debug(TAG, "SplitScreenPlayer onViewAttachedToWindow id:" + holder.getAdapterPosition() + "  itemId: " + (pageIndex * pageSize + holder.getAdapterPosition()));
        // A cell rebound to a device that cannot be played does not start the camera it held.
        if (holder.playable) {
            holder.player.play();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SinglePlayViewHolder holder, int position) {
        if (holder != null) {
            // Integer half of screen width plus status bar height, e.g. (1080 + 60) / 2 = 570 px.
            int w = (context.getResources().getDisplayMetrics().widthPixels +
                    StatusBarUtils.getStatusBarHeight(context)) / 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.contentLayout.setLayoutParams(params);

            holder.itemView.setTag(position);
            DeviceItem device = devices.get(position);
            if (device != null) {
                holder.nameText.setText(device.name);
                // Devices with neither a P2P id nor a relay cannot be played
                if (TextUtils.isEmpty(device.p2p_id) && !DeviceHelper.hasTgRelay(device)) {
                    // Stops whatever camera this recycled cell was showing before it was bound to
                    // the current device.
                    holder.player.stop();
                    holder.playable = false;
                    return;
                }
                holder.playable = true;
                // The hub's existing camera for this uuid is reused. Otherwise a device with a
                // relay gets a camera from the hub, and any other device gets a Cs2Camera.
                Camera camera = cameraManager.findCamera(device.uuid);
                if (camera == null) {
                    if (!StringUtils.isEmpty(device.tg_relay)) {
                        camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(device));
                    } else {
                        // p2p_id must have at least 18 characters, otherwise substring throws.
                        String did = device.p2p_id.substring(0, 18);
                        camera = new Cs2Camera(device.uuid, did, device.name, device.password);
                    }
                }
                camera.deviceId = device.id;
                // When LAN search is on, the shared flag and DES key are left unset on the camera.
                if (CameraHub.getInstance().isLanSearchEnabled()) {
                    camera.enableLanSearch();
                } else {
                    camera.isShared = device.bind_type != 1;
                    camera.desKey = device.des_key;
                }
                holder.player.setDeviceItem(device);
                holder.player.setCamera(camera);
                holder.player.setListener(this);
                holder.player.setPosition(position);
                // updateStatus runs last, after the device, camera, listener and position are all
                // in place.
                holder.player.updateStatus();
            }
        }
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    public class SinglePlayViewHolder extends RecyclerView.ViewHolder {
        public SplitScreenPlayer player;
        public TextView nameText;

        RelativeLayout contentLayout;
        /**
         * Reset on every bind, and read by onViewAttachedToWindow.
         */
        boolean playable = true;

        public SinglePlayViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.rel_quarter_screen_content);
            nameText = itemView.findViewById(R.id.tv_quarter_screen_name);
            player = itemView.findViewById(R.id.player_quarter_screen);
        }
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onPlayStopped(final int position) {
        TgLogger.infoWithProcess(TAG, "SplitScreenPlayer playerChanged id:" + position);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Payload 1 marks this as a partial change. The adapter does not override the
                // payload-aware bind, so the cell is still fully rebound.
                notifyItemChanged(position, 1);
            }
        });
    }
}
