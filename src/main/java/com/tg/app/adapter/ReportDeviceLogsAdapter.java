/*
 * Lists discovered devices under a header so each can be reported individually, passing a click on
 * a row's button to the registered listener as that device's index. Position 0 is always the
 * header, so device rows are shifted by one and the item count is the list size plus one; a null
 * list shows nothing, not even the header. Row backgrounds depend on where the row sits, giving
 * the group rounded ends, and a nested decoration adds spacing below each item and above the
 * first.
 */
package com.tg.app.adapter;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appbase.custom.base.UDPDevice;
import com.tg.app.R;
import com.tg.appcommon.android.ResourceUtil;

import java.util.List;

public class ReportDeviceLogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    /**
     * Held by reference, so changes made by the owner appear after a refresh.
     */
    private List<UDPDevice> devices;
    private OnItemClickListener listener;

    public ReportDeviceLogsAdapter(List<UDPDevice> list) {
        this.devices = list;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ReportDeviceLogsViewHolder) {
            ReportDeviceLogsViewHolder viewHolder = (ReportDeviceLogsViewHolder) holder;
            // Undoes the header offset: adapter position 3 shows devices.get(2).
            final int devicePosition = position-1;
            if(devicePosition< devices.size()) {
                UDPDevice udpDevice = devices.get(devicePosition);
                // A null entry leaves the row's text and button listener from its previous
                // binding.
                if(udpDevice != null) {
                    viewHolder.snText.setText(udpDevice.sn);
                    viewHolder.reportButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read at click time, so one set after binding still
                            // receives clicks.
                            if(listener != null) {
                                listener.onItemClick(devicePosition);
                            }
                        }
                    });
                }
            }

            // A single device gets a fully rounded background; otherwise the first and last rows
            // get their end variants and middle rows plain white.
            if(devices.size() == 1) {
                viewHolder.background.setBackground(ResourceUtil.getDrawable(R.drawable.btn_background_white));
            } else {
                if(devicePosition == 0) {
                    viewHolder.background.setBackground(ResourceUtil.getDrawable(R.drawable.item_background_white_first));
                } else if(devicePosition == devices.size() - 1){
                    viewHolder.background.setBackground(ResourceUtil.getDrawable(R.drawable.item_background_white_end));
                } else {
                    viewHolder.background.setBackgroundColor(ResourceUtil.getResources().getColor(R.color.white));
                }
            }

            // position equals devices.size() only for the last device row (e.g. 3 devices: header
            // 0, rows 1 to 3), which hides its divider.
            if(position == devices.size()) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_report_device_logs_item, parent, false);
            return new ReportDeviceLogsViewHolder(v);
        } else {
            // Inflated without a parent, so root layout attributes in the header layout are not
            // applied.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_device_report_log_header, null);
            return new ReportDeviceLogsViewHeaderHolder(v);
        }
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a device row.
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(int devicePosition);
    }

    public class ReportDeviceLogsViewHolder extends RecyclerView.ViewHolder {

        TextView snText;
        Button reportButton;
        View divider;
        RelativeLayout background;

        public ReportDeviceLogsViewHolder(@NonNull View itemView) {
            super(itemView);
            this.snText = itemView.findViewById(R.id.tv_device_sn);
            this.reportButton = itemView.findViewById(R.id.btn_device_report);
            this.divider = itemView.findViewById(R.id.view);
            this.background = itemView.findViewById(R.id.rl_bkg);
        }
    }

    public class ReportDeviceLogsViewHeaderHolder extends RecyclerView.ViewHolder {

        public ReportDeviceLogsViewHeaderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Every item gets this gap below it.
            outRect.bottom = space;

            //头部距上
            if (parent.getChildPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }
}
