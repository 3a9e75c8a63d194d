/*
 * Shows one row per SimilarityBean, each with the bean's name, a read-only 0 to 100 seek bar, the
 * same value as percent text, and a wiki icon when the bean has a link. Tapping a row that has a
 * link opens it through an ACTION_VIEW intent started from the stored context. updateData swaps in
 * a whole new list and redraws every row.
 */
package com.tg.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.data.http.entity.SimilarityBean;
import com.tg.message.R;
import com.widget.RangeSeekBar;

import java.math.BigDecimal;
import java.util.List;

public class AISimilarityAdapter extends RecyclerView.Adapter<AISimilarityAdapter.ViewHolder> {
    private List<SimilarityBean> similarities;
    private final Context context;
    public AISimilarityAdapter(List<SimilarityBean> similarities, Context context) {
        this.context = context;
        this.similarities = similarities;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.seekbar, parent, false);
        return new ViewHolder(root);
    }


    /**
     * The list is replaced by reference and every row is rebound, since the change is not tracked
     * item by item.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateData(List<SimilarityBean> list) {
        this.similarities = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AISimilarityAdapter.ViewHolder holder, int position) {
        final SimilarityBean bean = similarities.get(position);
        holder.nameView.setName(bean.getName());
        holder.progressBar.setRange(0, 100);
        // Disabled so the bar only displays the score and the user cannot drag it.
        holder.progressBar.setEnabled(false);
        // Progress is multiplied by 100: a progress of 0.87 gives 87.0 on the bar and the text
        // "87.0%".
        BigDecimal bigDecimal = new BigDecimal(bean.getProgress());
        BigDecimal number = new BigDecimal(100);
        holder.progressBar.setProgress(bigDecimal.multiply(number).floatValue());
        holder.nameView.setContent(bigDecimal.multiply(number).floatValue() + "%");
        holder.nameView.setWikiIconVisible(!StringUtils.isEmpty(bean.getWikipedia()));
        // The listener is set on every bind, so a recycled row always opens its current bean's
        // link; a row with no link ignores the tap.
        holder.itemView.setOnClickListener(view -> openWikipedia(bean, view));
    }

    private void openWikipedia(SimilarityBean bean, View view) {
        if (!StringUtils.isEmpty(bean.getWikipedia())) {
            Uri web = Uri.parse(bean.getWikipedia());
            Intent intent = new Intent(Intent.ACTION_VIEW, web);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a row.
        return similarities == null ? 0 : similarities.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public SettingItemTextView nameView;
        public RangeSeekBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.setting_text);
            progressBar = itemView.findViewById(R.id.sb_single);
        }
    }
}
