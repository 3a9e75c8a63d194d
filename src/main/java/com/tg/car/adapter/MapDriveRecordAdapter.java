/*
 * Binds DriveRecord objects to cards showing a preview image, a start time label, the duration,
 * the distance in whole kilometres and the addresses. Tapping a card opens
 * MapDriveRecordDetailActivity with startActivityForResult. The Context given to the constructor
 * is replaced by the parent's Context in onCreateViewHolder. That Context is cast to Activity on a
 * tap, so the list has to be hosted inside an Activity.
 */
package com.tg.car.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.ImageUtils;
import com.tg.car.R;
import com.tg.car.activity.MapDriveRecordDetailActivity;
import com.tg.data.http.entity.DriveRecord;

import java.util.List;

/**
 * 行车记录列表适配器
 */
public class MapDriveRecordAdapter extends RecyclerView.Adapter<MapDriveRecordAdapter.MapDriveRecordViewHolder> {
    private final List<DriveRecord> records;

    private Context context;

    public MapDriveRecordAdapter(final List<DriveRecord> records, Context context) {
        super();
        this.records = records;
        this.context = context;
    }

    @NonNull
    @Override
    public MapDriveRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Overwrites the constructor's Context; image loading and openDetail then use the parent
        // view's Context.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.map_drive_record_item, parent, false);
        return new MapDriveRecordViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MapDriveRecordViewHolder holder, int position) {
        final DriveRecord record = records.get(position);
        // Total time is in seconds. For example, 5400 gives hour 1 and min 5400 % 3600 / 60 = 30,
        // shown as 1h30m, while 1500 gives hour 0 and shows 25m.
        int totalTime = record.getTotal_time();
        int hour = totalTime / 3600;
        int min = totalTime % 3600 / 60;
        ImageUtils.loadImage(context, holder.driveImageView, record.getImage_path(), false, true);
        String dateTime = record.getStart_time_unix();
        // Cleared first, so a recycled holder does not keep an earlier record's time when the new
        // start time is empty or has no usable "-" and ":" span.
        holder.timeView.setText("");
        if (!StringUtils.isEmpty(dateTime)) {
            // Shows the text between the first "-" and the last ":". For "yyyy-MM-dd HH:mm:ss"
            // that is "MM-dd HH:mm", displayed as "MM.dd HH:mm". With no "-", start is -1 and the
            // text begins at index 0. With neither "-" nor ":", the label is left empty.
            int start = dateTime.indexOf("-");
            int end = dateTime.lastIndexOf(":");
            if (start < end) {
                String datetime = dateTime.substring(start + 1, end);
                holder.timeView.setText(datetime.replace("-", "."));
            }
        }
        if (hour > 0){
            holder.longTimeView.setText(hour + "h" + min + "m");
        }else{
            holder.longTimeView.setText(min + "m");
        }
        double distance = record.getDistance();
        // The cast truncates, so 12.9 km is shown as 12km.
        int distance_int = (int) distance;
        holder.distanceView.setText(distance_int + "km");
        holder.startAddressView.setText(record.getStart_addr());
        holder.endAddressView.setText(record.getEnd_addr());

        // The lambda captures this position's record, so a recycled holder opens the record it
        // currently shows.
        holder.itemView.setOnClickListener(v -> openDetail(record, v));
    }

    private void openDetail(DriveRecord record, View v) {
        Intent i = new Intent(context, MapDriveRecordDetailActivity.class);
        // The detail page sets RESULT_OK on both of its back paths, and the hosting Activity
        // receives it with request code 1.
        i.putExtra(MapDriveRecordDetailActivity.EXTRA_DRIVE_RECORD, record);
        ((Activity) context).startActivityForResult(i, 1);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        if (records == null) {
            return 0;
        }
        return records.size();
    }

    public class MapDriveRecordViewHolder extends RecyclerView.ViewHolder {
        TextView timeView, longTimeView, distanceView, startAddressView, endAddressView;
        ImageView driveImageView;

        public MapDriveRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            // 图片预览
            driveImageView = itemView.findViewById(R.id.default_drive_image);
            timeView = itemView.findViewById(R.id.drive_time);
            timeView.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
            longTimeView = itemView.findViewById(R.id.car_drive_longtime);
            longTimeView.setTypeface(EditTextHintHelper.getDinMediumTypeface());
            distanceView = itemView.findViewById(R.id.car_drive_distance);
            distanceView.setTypeface(EditTextHintHelper.getDinMediumTypeface());
            startAddressView = itemView.findViewById(R.id.drive_record_item_start_address);
            endAddressView = itemView.findViewById(R.id.drive_record_item_end_address);
        }
    }
}
