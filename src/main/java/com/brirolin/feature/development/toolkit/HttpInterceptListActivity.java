/*
 * Lists the HTTP exchanges held in HttpLogInterceptor.logs and opens HttpInterceptDetailActivity
 * for the one tapped. onCreate builds a vertical RecyclerView with a ListAdapter. onResume copies
 * the current logs into the adapter each time the screen returns to the front, so entries added
 * while the detail screen was open appear on return. The adapter keeps its own list, so later
 * changes to the log list do not alter what is shown until the next onResume. An empty log brings
 * up a toast.
 */
package com.brirolin.feature.development.toolkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseActivity;
import com.tg.appcommon.android.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import app.httplog.HttpLogEntry;
import app.httplog.HttpLogInterceptor;

public class HttpInterceptListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_http_request_list);
        hideActionBar();
        recyclerView = findViewById(R.id.ap_list);
        adapter = new ListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is created in onCreate, which always runs before onResume.
        adapter.setItems(HttpLogInterceptor.logs);
        // The toast text says there is no content yet.
        if (HttpLogInterceptor.logs.size() <= 0) {
            ToastUtils.showToastTextOnUi("暂无内容！");
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }


    /**
     * Binds each HttpLogEntry to a row showing its URL and time.
     */
    public class ListAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<HttpLogEntry> items = new ArrayList<>();

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_http_intercept_list, parent, false);
            return new ViewHolder(itemView);
        }

        /**
         * Copies the entries into the adapter's own list, then redraws every row, since any entry
         * may have changed.
         */
        public void setItems(List<HttpLogEntry> items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            HttpLogEntry e = items.get(position);
            holder.nameView.setText(e.url);
            holder.timeView.setText(e.time);
            // The listener is set on every bind, so a recycled row opens the entry now bound at
            // that position, not the one it showed before.
            holder.itemView.setOnClickListener(v -> openDetail(e, v));
        }

        private void openDetail(HttpLogEntry e, View v) {
            // Passes the entry's fields in the order start expects: URL, status code, request,
            // response, time.
            HttpInterceptDetailActivity.start(v.getContext(), e.url,
                    e.statusCode, e.requestParams,
                    e.responseBody, e.time);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Looks up the two text views once per row view, so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView timeView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            timeView = itemView.findViewById(R.id.time);
        }
    }
}
