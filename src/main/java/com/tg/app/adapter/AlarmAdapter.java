/*
 * Shows a list of DeviceBellBean sounds. Each row has a title, a play icon, a check mark and a
 * custom-sound button. Row, play and custom-sound taps go to an OnAlarmActionListener by position.
 * A sound source of "ext_sound_list_from_lamp" switches rows to the lamp layout and leaves the
 * check mark untouched. Otherwise the row whose id equals mSelectedId is checked, or, when no id
 * is selected, the row whose id is DEFAULT_SOUND_ID.
 */
package com.tg.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.http.entity.DeviceBellBean;

import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder> {

    public interface OnAlarmActionListener {
        void onSelect(int position);

        void onDelete(int position);

        void onPlay(int position);
    }

    public AlarmAdapter(List<DeviceBellBean> list) {
        mList = list;
    }

    /**
     * 带声音来源的构造，来源为灯具时使用灯具列表样式
     *
     * @param list
     * @param soundSource
     */
    public AlarmAdapter(List<DeviceBellBean> list, String soundSource) {
        this.mList = list;
        this.mSoundSource = soundSource;
    }

    /**
     * Only swaps the list reference; the caller has to notify the adapter for rows to update.
     */
    public void setList(List<DeviceBellBean> list) {
        mList = list;
    }

    private List<DeviceBellBean> mList;
    private String mSelectedId;

    private String mSoundSource;
    public static final String DEFAULT_SOUND_ID = "0";

    /**
     * A null or empty id means no selection, which makes binding fall back to checking the
     * DEFAULT_SOUND_ID row.
     */
    public void setSelectedId(String selectedId) {
        this.mSelectedId = selectedId;
        notifyDataSetChanged();
    }

    public static final int TYPE_FIRST = 0;
    public static final int TYPE_MIDDLE = 1;
    public static final int TYPE_LAST = 2;
    public static final int TYPE_SINGLE = 3;

    /**
     * Classifies rows by place: with four items, position 0 is TYPE_FIRST, 3 is TYPE_LAST, and 1
     * and 2 are TYPE_MIDDLE; a one-item list gives TYPE_SINGLE.
     */
    @Override
    public int getItemViewType(int position) {
        if (mList != null) {
            if (mList.size() == 1) {
                return TYPE_SINGLE;
            } else if (position == 0) {
                return TYPE_FIRST;
            } else if (position == mList.size() - 1) {
                return TYPE_LAST;
            } else {
                return TYPE_MIDDLE;
            }
        }
        return TYPE_MIDDLE;
    }

    private OnAlarmActionListener mListener;

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setOnAlarmActionListener(OnAlarmActionListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmViewHolder holder, int position) {
        final int finalPosition = position;
        DeviceBellBean item = mList.get(position);
        holder.titleView.setText(item.getDescription());
        holder.playView.setVisibility(View.VISIBLE);
        holder.playView.setImageResource(R.mipmap.alarm_play);
        //添加默认声音的自定义样式
        holder.soundButton.setVisibility(View.VISIBLE);
        holder.soundButton.setOnClickListener(v -> onDeleteClicked(finalPosition, v));
        // The custom-sound button is made visible on each bind because holders are recycled, then
        // hidden for any id of 0 or above. The id must be a decimal integer, or parseInt throws
        // NumberFormatException.
        if (Integer.parseInt(item.getId()) >= 0) {
            holder.soundButton.setVisibility(View.GONE);
        } else {
            //item.getId()<0的有可能是自定义添加的，此处处理当前选中的声音不可替换
            if (item.getDescription().equals(ResourceUtil.getString(R.string.txt_current_voice))) {
                holder.soundButton.setVisibility(View.GONE);
            }
        }

        //灯具声音列表特殊处理，不做选中处理
        if (!StringUtils.equalsSafe("ext_sound_list_from_lamp", mSoundSource)) {
            // Trace: with mSelectedId "5", a row with id "-2" and some other description keeps its
            // button and gets the unchecked mark, while the row with id "5" is checked and has no
            // button.
            if (!TextUtils.isEmpty(mSelectedId)) {
                if (TextUtils.equals(mSelectedId, item.getId())) {
                    holder.checkView.setImageResource(R.drawable.ic_brirolin_global_icon_radio_btn_yes);
                    holder.soundButton.setVisibility(View.GONE);
                } else {
                    holder.checkView.setImageResource(R.drawable.ic_brirolin_global_icon_radio_btn_no);
                }
            } else {
                /**
                 * 如果没有设备云自带的声音，处理app默认声音的选中状态
                 */
                holder.soundButton.setVisibility(View.GONE);
                // Every custom-sound button is hidden in this branch, and only the row with id "0"
                // gets the checked mark.
                if (TextUtils.equals(DEFAULT_SOUND_ID, item.getId())) {
                    holder.checkView.setImageResource(R.drawable.ic_brirolin_global_icon_radio_btn_yes);
                } else {
                    holder.checkView.setImageResource(R.drawable.ic_brirolin_global_icon_radio_btn_no);
                }
            }
        }

        // Listeners capture the position at bind time, so a row moved without being rebound
        // reports its old position.
        holder.playView.setOnClickListener(v -> onPlayClicked(finalPosition, v));
        holder.itemView.setOnClickListener(v -> onItemClicked(finalPosition, v));
    }

    @NonNull
    @Override
    public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends only on the sound source, not on viewType.
        int layoutId = R.layout.layout_alarm_item;
        boolean isFromLamp = StringUtils.equalsSafe("ext_sound_list_from_lamp", mSoundSource);
        if (isFromLamp) {
            layoutId = R.layout.layout_lamp_alarm_item;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new AlarmViewHolder(view);
    }

    private void onDeleteClicked(int position, View view) {
        if (mListener != null) {
            mListener.onDelete(position);
        }
    }

    private void onPlayClicked(int position, View view) {
        if (mListener != null) {
            mListener.onPlay(position);
        }
    }

    private void onItemClicked(int position, View view) {
        if (mListener != null) {
            mListener.onSelect(position);
        }
    }

    public static class AlarmViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView playView;
        ImageView checkView;
        ImageView soundButton;

        public AlarmViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_alarm_item_title);
            playView = itemView.findViewById(R.id.iv_alarm_item_play);
            checkView = itemView.findViewById(R.id.iv_alarm_item_check);
            soundButton = itemView.findViewById(R.id.btn_alert_sound_custom);
        }
    }
}
