/*
 * Lists Wi-Fi scan results like ApDeviceAdapter, but on the newer row layout: each row shows the
 * fixed camera label as its name and the SSID in the uuid field. Row and select-button taps go to
 * an ApHistryDeviceAdapter.OnHistoryClickListener with the position. The nested
 * OnDeviceClickListener is the type that ApHistryDeviceAdapter's constructor takes.
 */
package com.tg.app.adapter;

import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.appcommon.android.ResourceUtil;

import java.util.List;

public class ApDeviceAdapterEx extends RecyclerView.Adapter<ApDeviceAdapterEx.ApDeviceViewHodler> {


    public interface OnDeviceClickListener {
        void onDeviceClick(int position);
    }

    private List<ScanResult> mResults;
    private ApHistryDeviceAdapter.OnHistoryClickListener mListener;

    /**
     * The listener must be non-null, since both click handlers call it directly.
     */
    public ApDeviceAdapterEx(List<ScanResult> results, ApHistryDeviceAdapter.OnHistoryClickListener listener) {
        mResults = results;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mResults == null ? 0 : mResults.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ApDeviceViewHodler holder, int position) {
        ScanResult result = mResults.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onHistoryClick(position);
            }
        });
        // The name is the same camera string on every row; removing quotes changes it only if that
        // string contains them.
        String cameraType = ResourceUtil.getString(R.string.camera);
        holder.nameView.setText(cameraType.replace("\"", ""));
        // Quotes are stripped from the SSID so that a quoted name is shown bare.
        holder.uuidView.setText(result.SSID.replace("\"", ""));

        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onHistoryClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ApDeviceViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_add_ap_item_new, parent, false);
        return new ApDeviceViewHodler(view);
    }

    public class ApDeviceViewHodler extends RecyclerView.ViewHolder {
        TextView uuidView;
        TextView nameView;
        Button selectButton;

        public ApDeviceViewHodler(View itemView) {
            super(itemView);
            uuidView = itemView.findViewById(R.id.device_add_ap_camera_uuid);
            nameView = itemView.findViewById(R.id.device_add_ap_camera_name);
            selectButton = itemView.findViewById(R.id.device_add_ap_select);
        }
    }

}
