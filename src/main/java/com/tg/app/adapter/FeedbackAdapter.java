/*
 * Backs a list of feedback entries with one TextView row each, showing the entry's title from the
 * list passed to the constructor.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.appbase.custom.base.FeedBackInfo;
import com.tg.app.R;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

    private Context context;
    private List<FeedBackInfo> feedbackList;

    public FeedbackAdapter(Context context,List<FeedBackInfo> datas) {
        this.context = context;
        this.feedbackList = datas;
    }

    @Override
    public int getCount() {
        return feedbackList.size();
    }

    @Override
    public Object getItem(int position) {
        return feedbackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleTextView = null;
        View view;
        // The tag holds the title TextView itself rather than a holder object, so a recycled row
        // only needs a cast and a new setText call.
        if(convertView == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.help_feedback_item, null);
            titleTextView = view.findViewById(R.id.tv_feedback_title);
            view.setTag(titleTextView);
        }
        else
        {
            view = convertView;
            titleTextView = (TextView) view.getTag();
        }
        titleTextView.setText(feedbackList.get(position).getTitle());
        return view;
    }
}
