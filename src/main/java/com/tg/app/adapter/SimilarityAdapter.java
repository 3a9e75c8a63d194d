/*
 * Lists SimilarityBean entries with each bean's name and frequency on a SettingItemTextView. The
 * right arrow is hidden and the URL text view is shown. Tapping that text parses the bean's
 * getWikipedia value as a Uri and starts an ACTION_VIEW intent for it. It shares its layout with
 * LockbellUserAdapter.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.data.http.entity.SimilarityBean;

import java.util.ArrayList;

public class SimilarityAdapter extends BaseAdapter {
    private ArrayList<SimilarityBean> items;
    private Context context;

    public SimilarityAdapter(ArrayList<SimilarityBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_lockbell_user, null);
        }
        SettingItemTextView textViewEx = (SettingItemTextView) view;
        SimilarityBean similarityBean = items.get(i);
        textViewEx.setName(similarityBean.getName());
        textViewEx.getRightArrow().setVisibility(View.GONE);
        textViewEx.setUrlVisible(true);
        // Frequency is converted with String.valueOf; for example, 12 becomes "12".
        textViewEx.setContent(String.valueOf(similarityBean.getFrequency()));
        // The listener is replaced on every bind and captures the current bean. A null or empty
        // link makes the tap do nothing.
        textViewEx.getUrlTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(similarityBean.getWikipedia())) {
                    Uri uri = Uri.parse(similarityBean.getWikipedia());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // With no activity able to handle the Uri, startActivity throws
                    // ActivityNotFoundException. A non-Activity context also needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }
}
