/*
 * Fills a device's feature menu, one row per integer function id, each with an icon, a label and
 * an optional "not purchased" tag. onBindViewHolder picks the look with a switch on the id. For
 * several ids it also checks the device kind through DeviceHelper or purchase state in the
 * DeviceItem's server_bought and *_server_data fields. setDeviceItem must be called before rows
 * are bound; rows bound while it is null get only their click handler. Clicks are passed to the
 * shared DeviceAdapter.MessageActionListener with the row position and the function id.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appbase.custom.base.ServiceBought;
import com.dotview.DotTextView;
import com.tg.app.R;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;

import java.util.List;

public class DeviceBusinessAdapter extends RecyclerView.Adapter<DeviceBusinessAdapter.BusinessViewHolder> {
    private DeviceAdapter.MessageActionListener itemClickListener;
    /**
     * Each entry is a function id that selects a switch case in onBindViewHolder. Ids with no case
     * still produce a clickable row, but nothing on it is set.
     */
    private List<Integer> functionIds;
    /**
     * Read on every bind. Replacing it only changes rows that are bound again afterwards.
     */
    private DeviceItem deviceItem;

    public DeviceBusinessAdapter(List<Integer> functionIds) {
        this.functionIds = functionIds;
    }

    @Override
    public void onBindViewHolder(@NonNull BusinessViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder == null) {
            return;
        }
        // The id is unboxed by the switch below, so the list must not hold null entries. Binding
        // only happens for positions below getItemCount, which is 0 for a null list.
        Integer functionId = this.functionIds.get(position);
        // The handler is attached before the deviceItem check so rows stay clickable with no
        // device set. It reports the position captured at this bind together with the function id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onMessageClick(position, functionId);
                }
            }
        });
        if (deviceItem == null) {
            // No icon or label is set here, so a recycled holder keeps what its last bind showed.
            return;
        }
        // Holders are reused, so the color and the tag are reset on every bind. Only the branches
        // below that need a different value change them again.
        holder.name.setTextColor(holder.defaultNameColors);
        holder.notPurchasedText.setVisibility(View.GONE);
        switch (functionId) {
            //消息
            case 0:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_msg_list);
                // Passive bells first get the generic passive icon. A passive lock bell then
                // replaces it with the lock-bell icon and the cloud video label, and any other
                // passive door bell keeps it with the guest message label. Non-passive lock bells
                // keep the message icon and get the lock-bell message label.
                if (DeviceHelper.isPassiveDoorBell(deviceItem) || DeviceHelper.isPassiveLockBell(deviceItem)) {
                    holder.icon.setImageResource(R.drawable.ic_brirolin_global_passive_device_player);
                    if (DeviceHelper.isPassiveLockBell(deviceItem)) {
                        holder.icon.setImageResource(R.drawable.ic_brirolin_list_passive_device_lockbell);
                        holder.name.setText(R.string.text_label_cloud_video);
                    } else {
                        holder.name.setText(R.string.txt_guest_message);
                    }
                } else if (DeviceHelper.isLockBell(deviceItem)) {
                    holder.name.setText(R.string.device_function_lock_dell_msg);
                } else {
                    holder.name.setText(R.string.device_function_msg);
                }
                break;
            //智能
            case 2:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_new);
                ServiceBought aiServerBought = deviceItem.server_bought;
                // A server_bought with ai_server equal to 0 selects the red icon and never shows
                // the tag. Otherwise, including a null server_bought, the tag appears when
                // ai_server_data is null.
                if (aiServerBought != null && aiServerBought.ai_server == 0) {
                    holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_red);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_new);
                    if (deviceItem.ai_server_data == null) {
                        holder.notPurchasedText.setVisibility(View.VISIBLE);
                    }
                }
                if (DeviceItemHelper.isSuperAiService(deviceItem)) {
                    holder.name.setText(R.string.device_function_super_ai);
                } else {
                    holder.name.setText(R.string.device_function_ai);
                }
                break;
            //云视频
            case 1:
                //门铃, 锁, 鸟狗展示VIP
                if (DeviceHelper.isDoorBell(deviceItem) || DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
                    holder.name.setText(R.string.txt_vip);
                    holder.icon.setImageResource(R.drawable.ic_brirolin_global_vip);
                } else {
                    ServiceBought serverBought = deviceItem.server_bought;
                    // server equal to 0 selects the free icon with no tag. Otherwise the tag shows
                    // when server_data is null or when DeviceItemHelper.isNoScardServer reports
                    // true for the device.
                    if (serverBought != null && serverBought.server == 0) {
                        holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_free_list);
                    } else {
                        holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_list);
                        if (deviceItem.server_data == null || DeviceItemHelper.isNoScardServer(deviceItem)) {
                            holder.notPurchasedText.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.name.setText(R.string.text_label_cloud_video);
                }
                break;
            //SD卡视频
            case 9:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_sdcard_video_list);
                holder.name.setText(R.string.text_label_sd_card_video);
                break;
            //设置
            case 4:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_setting_list);
                holder.name.setText(R.string.device_function_settings);
                break;
            //分享
            case 5:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_share_list);
                holder.name.setText(R.string.device_function_share);
                break;
            //升级
            case 8:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_upgrade_list);
                holder.name.setText(R.string.device_function_upgrade);
                break;
            //流量计划
            case 3:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_4g_vip_list);
                holder.name.setText(R.string.device_function_4g);
                // The tag shows when the device has no sim_server_data.
                if (deviceItem.sim_server_data == null) {
                    holder.notPurchasedText.setVisibility(View.VISIBLE);
                }
                break;
            //四旋电子围栏
            case 10:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_electric_fence_list);
                holder.name.setText(R.string.device_function_electric_fence);
                break;
            //四旋轨迹
            case 7:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_drive_record_list);
                holder.name.setText(R.string.device_function_track);
                break;
            //车辆管理
            case 6:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_car_vip_list);
                holder.name.setText(R.string.settings_device_car);
                // The tag shows when the device has no car_server_data.
                if (deviceItem.car_server_data == null) {
                    holder.notPurchasedText.setVisibility(View.VISIBLE);
                }
                break;
            //锁记录
            case 11:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_lock_dell_log);
                holder.name.setText(R.string.device_function_lock_dell_log);
                break;
            //锁拒接记录
            case 12:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_no_call_list);
                // Every bind starts from the layout's color, so this one stays on this row only.
                holder.name.setTextColor(ResourceUtil.getResources().getColor(R.color.lock_dell_no_call_color));
                // Lamp devices get the lamp label, and every other device gets the lock-bell
                // label. Both keep the same icon.
                if (DeviceHelper.isLampDevice(deviceItem)) {
                    holder.name.setText(R.string.device_function_lamp_no_call);
                } else {
                    holder.name.setText(R.string.device_function_lock_dell_no_call);
                }
                break;
            case 18:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_msg_list);
                holder.name.setText(R.string.device_function_lock_dell_msg);
                break;
            //sdk wxshare
            case 19:
                holder.icon.setImageResource(R.drawable.ic_brirolin_global_icon_wechat);
                holder.name.setText(R.string.wchat_setting);
                break;
            case 13:
                holder.icon.setImageResource(R.drawable.ic_global_study_assistant);
                holder.name.setText(R.string.txt_study_assistant);
                break;
            case 14:
                holder.icon.setImageResource(R.drawable.ic_global_study_assistant_service);
                holder.name.setText(R.string.txt_study_assistant_service);
                break;
            case 15:
                // The badge is hidden for a count of 0 or below. It is shown with that count for a
                // positive value, for example 3 shows a visible dot reading 3.
                int customerCount = DeviceHelper.getCustomerMessageCount(deviceItem);
                holder.icon.setImageResource(R.drawable.brirolin_global_customer_service);
                if (holder.dotView != null) {
                    holder.dotView.setVisibility(customerCount > 0 ? View.VISIBLE : View.GONE);
                    if (customerCount > 0) {
                        holder.dotView.setTipsCount(customerCount);
                    }
                }
                holder.name.setText(R.string.txt_customer_service);
                break;
            //鸟狗照片
            case 16:
                holder.icon.setImageResource(R.drawable.ic_brirolin_pic_bird);
                holder.name.setText(R.string.pictures_birds);
                break;
            //鸟狗喂养历史
            case 17:
                holder.icon.setImageResource(R.drawable.ic_brirolin_statistics);
                holder.name.setText(R.string.statistics_birds);
                break;
            default:
                break;
        }
    }


    @NonNull
    @Override
    public BusinessViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the parent's layout params apply to
        // the row root.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_device_business_list_item, parent, false);
        return new BusinessViewHolder(view);
    }


    @Override
    public int getItemCount() {
        // A null list gives an empty menu rather than an exception.
        return (functionIds == null) ? 0 : functionIds.size();
    }

    public void setDeviceItem(DeviceItem item) {
        this.deviceItem = item;
    }

    public void setOnItemClickListener(DeviceAdapter.MessageActionListener listener) {
        itemClickListener = listener;
    }

    /**
     * Holds views looked up once per inflated row. dotView is null-checked before use in case 15.
     */
    class BusinessViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        final ColorStateList defaultNameColors;
        TextView notPurchasedText;
        DotTextView dotView;

        public BusinessViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_device_business_list_item_icon);
            name = itemView.findViewById(R.id.tv_layout_device_business_list_item_name);
            defaultNameColors = name.getTextColors();
            notPurchasedText = itemView.findViewById(R.id.tv_device_business_list_item_not_purchased);
            dotView = itemView.findViewById(R.id.dot_view);
        }
    }
}
