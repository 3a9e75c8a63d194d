/*
 * Lists time zones with their zone name and time, and shows a check icon on each bean whose
 * selected flag is 1. Row clicks are reported to the listener by position. The selection lives in
 * the beans, and this adapter never changes it.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.data.http.entity.TimeZoneBean;

import java.util.List;

public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.TimeZoneViewHolder>{

    List<TimeZoneBean>zones;
    Context context;
    OnZoneSelectListener listener;
    public TimeZoneAdapter(Context context, List<TimeZoneBean> zones){
        this.context=context;
        this.zones=zones;
    }
    @NonNull
    @Override
    public TimeZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so layout attributes on the row's root are not
        // applied.
        View view= LayoutInflater.from(context).inflate(R.layout.layout_timezone,null);
        return new TimeZoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeZoneViewHolder holder, final int position) {
        final TimeZoneBean bean=zones.get(position);
        holder.zoneText.setText(bean.getZone());
        holder.timeText.setText(bean.getTime());
        // Any value other than 1 hides the icon, and GONE also removes the space it takes.
        if (bean.getSelected()==1){
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    // Reports the position captured at bind time.
                    listener.onZoneSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return zones==null?0:zones.size();
    }

    class TimeZoneViewHolder extends RecyclerView.ViewHolder{

        TextView zoneText;
        TextView timeText;
        ImageView checkIcon;
        public TimeZoneViewHolder(View itemView) {
            super(itemView);
            zoneText=itemView.findViewById(R.id.zonetv);
            timeText=itemView.findViewById(R.id.timetv);
            checkIcon=itemView.findViewById(R.id.choseiv);
        }
    }

    public interface OnZoneSelectListener{
        void onZoneSelected(int position);

    }
    public void setListener(OnZoneSelectListener listener){
        this.listener=listener;
    }
}
