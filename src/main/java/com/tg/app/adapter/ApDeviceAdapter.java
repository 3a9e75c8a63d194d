/*
 * Lists Wi-Fi scan results by SSID. A tap on a row and a tap on its select button both go to one
 * OnDeviceClickListener with the row position.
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

import java.util.List;

public class ApDeviceAdapter extends RecyclerView.Adapter<ApDeviceAdapter.ApDeviceViewHodler> {

    public interface OnDeviceClickListener {
        void onDeviceClick(int position);
    }

    private List<ScanResult> mResults;
    private OnDeviceClickListener mListener;

    /**
     * Both click handlers call the listener without a null check, so a non-null listener has to be
     * passed here.
     */
    public ApDeviceAdapter(List<ScanResult> results, OnDeviceClickListener listener) {
        mResults = results;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mResults == null ? 0 : mResults.size();
    }

    /**
     * The id is the position, so an id names a row only while the list order stays the same.
     */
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
                mListener.onDeviceClick(position);
            }
        });
        // Removes every double quote, so an SSID held as "Cam" with quotes is shown as Cam.
        holder.nameView.setText(result.SSID.replace("\"", ""));
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDeviceClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ApDeviceViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_add_ap_item, parent, false);
        return new ApDeviceViewHodler(view);
    }

    public class ApDeviceViewHodler extends RecyclerView.ViewHolder {
        TextView nameView;
        Button selectButton;

        public ApDeviceViewHodler(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.device_add_ap_camera_name);
            selectButton = itemView.findViewById(R.id.device_add_ap_select);
        }
    }
}
