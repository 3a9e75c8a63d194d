/*
 * Shows novice-guide entries, each with an image resource and a title. Tapping a row opens
 * WebActivity and passes, under "key_weburl", a video page URL built from the entry's tag and the
 * current app language.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appbase.custom.base.NoviceGuideBean;
import com.tg.app.R;
import com.tg.app.activity.WebActivity;
import com.tg.app.view.CustomRoundAngleImageView;
import com.tg.appcommon.android.LocaleUtil;

import java.util.List;

import api.ApiUrl;

public class NoviceGuideAdapter extends RecyclerView.Adapter<NoviceGuideAdapter.NoviceGuideViewHolder> {

    private Context context;
    private List<NoviceGuideBean> guides;

    public NoviceGuideAdapter(Context context, List<NoviceGuideBean> guides) {
        this.context = context;
        this.guides = guides;
    }

    @Override
    public void onBindViewHolder(@NonNull NoviceGuideViewHolder holder, int position) {
        NoviceGuideBean item = guides.get(position);
        // A null entry returns early, so the holder keeps whatever an earlier binding set,
        // including its click listener.
        if (item == null) return;

        holder.image.setImageResource(item.imgResId);
        holder.nameText.setText(item.title);
        // Rows are made clickable explicitly before the listener is attached.
        holder.itemLayout.setClickable(true);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                // For example, tag "wifi" gives ApiUrl.staticHost +
                // "/video/play?videoName=wifi_v2.mp4&language=" followed by the value from
                // LocaleUtil.getLanguage.
                String url = String.format("%s%s?videoName=%s_v2.mp4&language=%s",
                        ApiUrl.staticHost, "/video/play", item.tag,
                        LocaleUtil.getLanguage(context));
                intent.putExtra("key_weburl", url);
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public NoviceGuideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the layout params on the row layout's root element are ignored, and
        // RecyclerView supplies default ones.
        View view = LayoutInflater.from(context).inflate(R.layout.novice_guide_item, null);
        return new NoviceGuideViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here; unlike the other adapters, there is no null check.
        return guides.size();
    }

    public class NoviceGuideViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        CustomRoundAngleImageView image;
        TextView nameText;

        public NoviceGuideViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_novice_guide);
            image = itemView.findViewById(R.id.iv_novice_gudie_item_img);
            nameText = itemView.findViewById(R.id.tv_novice_gudie_item_name);
        }
    }
}
