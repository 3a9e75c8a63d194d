/*
 * Binds a list of WheelData entries to date cells that show a day label and a week label, with one
 * cell highlighted as selected. The selected index can be set from outside through
 * setSelectedPosition or by a tap. A tap reports the index to OnDateSelectListener and then
 * redraws every row so the highlight moves.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.data.http.entity.WheelData;

import java.util.List;

public class PlaybackDateAdapter extends RecyclerView.Adapter<PlaybackDateAdapter.PlaybackDateViewHolder> {

    private List<WheelData> dataList;
    private Context context;
    private OnDateSelectListener listener;
    /**
     * As an int field this starts at 0, so the first entry is highlighted until told otherwise. It
     * is not checked against the list size.
     */
    private int selectedPosition ;  // 当前选中的位置

    public PlaybackDateAdapter(List<WheelData> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public PlaybackDateAdapter.PlaybackDateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context is kept for the string, color and drawable lookups that
        // onBindViewHolder makes.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_playback_date_item, parent, false);
        return new PlaybackDateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaybackDateAdapter.PlaybackDateViewHolder holder, int position) {
        WheelData data = dataList.get(position);

        holder.dayText.setText(data.date);
        // Labels equal to the localized today or yesterday string are shown whole. Any other label
        // is shown from index 8 on, so it must be at least 8 characters long; a ten-character
        // label shows its last two characters.
        if (TextUtils.equals(data.date, context.getString(R.string.playback_today)) || TextUtils.equals(data.date, context.getString(R.string.playback_yesterday))) {
            holder.dayText.setText(data.date);
        } else {
            holder.dayText.setText(data.date.substring(8));
        }
        holder.weekText.setText(data.week);

        // The dot is hidden on every bind, although the branches below still switch its background
        // between the white and the normal dot drawable.
        holder.dotView.setVisibility(View.GONE);
        // The selected cell always gets full opacity and white text, whatever its status.
        if (selectedPosition == position) {
            holder.bgLayout.setAlpha(1.0f);
            holder.bgLayout.setBackgroundResource(R.drawable.shape_playback_date_selected);
            holder.dayText.setTextColor(Color.WHITE); // 选中文字为白色
            holder.weekText.setTextColor(Color.WHITE);
            holder.dotView.setBackgroundResource(R.drawable.shape_playback_date_dot_white);
        } else {
            holder.bgLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.weekText.setTextColor(context.getResources().getColor(R.color.playback_date_noraml));
            holder.dayText.setTextColor(context.getResources().getColor(R.color.playback_date_noraml));
            holder.dotView.setBackgroundResource(R.drawable.shape_playback_date_dot);

            // Only status 1 keeps an unselected cell fully opaque; every other status value dims
            // it to 0.3.
            if (data.status == 1) {
                holder.bgLayout.setAlpha(1.0f);
            } else {
                holder.bgLayout.setAlpha(0.3f);
            }

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound. The listener runs before
                // the redraw, and notifyDataSetChanged rebinds all rows so the previously selected
                // cell loses its highlight.
                selectedPosition = position;
                if (listener != null) {
                    listener.onDateSelected(position);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnDateSelectListener {
        void onDateSelected(int position);
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index; visible rows change once they are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class PlaybackDateViewHolder extends RecyclerView.ViewHolder {
        LinearLayout bgLayout;
        TextView weekText;
        TextView dayText;
        View dotView;

        public PlaybackDateViewHolder(@NonNull View itemView) {
            super(itemView);
            bgLayout = itemView.findViewById(R.id.ll_playback_date_item_bg);
            weekText = itemView.findViewById(R.id.tv_playback_date_week);
            dayText = itemView.findViewById(R.id.tv_playback_date_day);
            dotView = itemView.findViewById(R.id.playback_date_dot);
        }
    }
}
