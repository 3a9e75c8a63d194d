/*
 * Binds a list of DriveRecord objects to rows showing the date, the start and end times and the
 * addresses. Tapping a row opens DriveRecordDetailActivity with that row's record. The Context
 * used to start the activity is taken from the parent view in onCreateViewHolder, so clicks rely
 * on a holder having been created by this adapter.
 */
package com.tg.car.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.car.R;
import com.tg.car.activity.DriveRecordDetailActivity;
import com.tg.data.http.entity.DriveRecord;

import java.util.List;

public class DriveRecordAdapter extends RecyclerView.Adapter<DriveRecordAdapter.DriveRecordViewHolder> {
    private List<DriveRecord> records;
    private Context context;

    public DriveRecordAdapter(List<DriveRecord> records) {
        this.records = records;
    }

    @Override
    public void onBindViewHolder(@NonNull DriveRecordViewHolder holder, int position) {
        // For times shaped like yyyy-MM-dd HH:mm:ss, characters 0 to 9 give the date and
        // characters 11 to 15 give HH:mm. Unlike the map list, the date keeps its dashes.
        final DriveRecord record = records.get(position);
        holder.dateView.setText(record.getStart_time_unix().substring(0, 10));
        holder.startTimeView.setText(record.getStart_time_unix().substring(11, 16));
        holder.endTimeView.setText(record.getEnd_time_unix().substring(11, 16));
        holder.startAddressView.setText(record.getStart_addr());
        holder.endAddressView.setText(record.getEnd_addr());
        // Each bind installs a new listener that captures this position's record, so a recycled
        // holder opens the record it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DriveRecordDetailActivity.class);
                intent.putExtra(DriveRecordDetailActivity.EXTRA_DRIVE_RECORD, record);
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public DriveRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.drive_record_item, parent, false);
        return new DriveRecordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so RecyclerView shows no rows instead of calling size
        // on null.
        if (records == null) {
            return 0;
        }
        return records.size();
    }

    public class DriveRecordViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView startTimeView;
        TextView endTimeView;
        TextView startAddressView;
        TextView endAddressView;

        public DriveRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.drive_record_item_datetime);
            startTimeView = itemView.findViewById(R.id.drive_record_item_start_time);
            endTimeView = itemView.findViewById(R.id.drive_record_item_end_time);
            startAddressView = itemView.findViewById(R.id.drive_record_item_start_address);
            endAddressView = itemView.findViewById(R.id.drive_record_item_end_address);
        }
    }
}
