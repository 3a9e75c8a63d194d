/*
 * Binds a list of share users into swipe-menu rows, showing each user's phone or, when the phone
 * is empty, the email. A tap on a row's delete button forwards that row's position to the
 * DeleteListener given to setDeleteListener, which must be set before any row is tapped because
 * the click calls it directly.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.app.view.SwipeMenuLayout;
import com.tg.data.http.entity.ShareUser;

import java.util.List;

/**
 * 设备分享Adapter
 */
public class DeviceShareAdapter extends RecyclerView.Adapter<DeviceShareAdapter.ShareViewHolder> {
    private Context context;
    private List<ShareUser> shareUsers;
    private DeleteListener deleteListener;


    public DeviceShareAdapter(Context context, List<ShareUser> shareUsers) {
        this.context = context;
        this.shareUsers = shareUsers;
    }

    @Override
    public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
        // The swipe settings are reapplied on every bind, so a recycled row always starts with the
        // same setup, with the overall swipe switch turned off.
        holder.swipeMenu.setLeftSwipeEnabled(false);
        holder.swipeMenu.setRightSwipeEnabled(true);
        holder.swipeMenu.setSwipeEnable(false);
        // A null or empty phone falls back to the email, which is shown as is even when it is
        // empty too.
        String displayPhone = !TextUtils.isEmpty(shareUsers.get(position).getPhone()) ? shareUsers.get(position).getPhone() : shareUsers.get(position).getEmail();
        holder.title.setText(displayPhone);
        // The click passes the position this row had when it was last bound.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDeleteClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the root's XML layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.device_share_list_item, parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // shareUsers must be non-null; the adapter holds the caller's list itself, so changes to
        // it show after a notify call.
        return shareUsers.size();
    }

    class ShareViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        SwipeMenuLayout swipeMenu;
        Button deleteButton;

        ShareViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.rv_device_share_list_item_title);
            swipeMenu = view.findViewById(R.id.sml_device_share_item);
            deleteButton = view.findViewById(R.id.btn_device_share_item_delete);
        }
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface DeleteListener {
        void onDeleteClick(int position);
    }
}
