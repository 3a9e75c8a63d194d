/*
 * setAdapter wraps the given adapter so the list shows the headers first, then the adapter's items
 * shifted by the header count, then the footers. View types in two ranges near Integer.MIN_VALUE
 * mark fixed views, so onCreateViewHolder can return a holder around the stored View instead of
 * asking the inner adapter. Change events from the inner adapter are forwarded with positions
 * moved past the headers. Adding a header or footer refreshes the whole list.
 */
package com.tg.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that can show fixed views before and after the items of its adapter (used as
 * spacers above and below the playback event list).
 */
public class ACRecyclerView extends RecyclerView {
    /**
     * Header types are MIN_VALUE plus the index and footer types MIN_VALUE/2 plus the index; the
     * inner adapter's own types must stay outside both ranges.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * Null while no adapter is set.
     */
    private WrapperAdapter wrapper;

    public ACRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ACRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ACRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Stops the old inner adapter's events from reaching the replaced wrapper.
        if (wrapper != null) {
            wrapper.inner.unregisterAdapterDataObserver(wrapper.observer);
        }
        // A null adapter passes null on to the superclass.
        wrapper = adapter == null ? null : new WrapperAdapter(adapter);
        super.setAdapter(wrapper);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        if (wrapper != null) {
            // A full refresh, since every later position moves up by one.
            wrapper.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footers.add(view);
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    public int getFooterViewsCount() {
        return footers.size();
    }

    /**
     * Marks holders around fixed views so onBindViewHolder skips them.
     */
    private static class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
        }
    }

    private class WrapperAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;
        private final AdapterDataObserver observer;

        @SuppressWarnings("unchecked")
        WrapperAdapter(Adapter<?> inner) {
            this.inner = (Adapter<ViewHolder>) inner;
            inner.registerAdapterDataObserver(observer = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    // Shifts inner positions by the header count: with 2 headers, inner position 0
                    // is list position 2.
                    notifyItemRangeChanged(start + headers.size(), count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + headers.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + headers.size(), count);
                }

                // A moved range is reported as a full refresh rather than as a shifted move.
                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            int items = inner.getItemCount();
            if (position < headers.size()) {
                // Example: header index 1 gets type MIN_VALUE + 1.
                return TYPE_HEADER_BASE + position;
            }
            if (position >= headers.size() + items) {
                // With 1 header and 5 items, position 6 is footer 0.
                return TYPE_FOOTER_BASE + position - headers.size() - items;
            }
            return inner.getItemViewType(position - headers.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reverses getItemViewType. The holder wraps the stored view itself, without inflating
            // anything.
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headers.size()) {
                return new FixedHolder(headers.get(viewType - TYPE_HEADER_BASE));
            }
            if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footers.size()) {
                return new FixedHolder(footers.get(viewType - TYPE_FOOTER_BASE));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (!(holder instanceof FixedHolder)) {
                // The inner adapter binds at the position minus the header count.
                inner.onBindViewHolder(holder, position - headers.size());
            }
        }

        @Override
        public int getItemCount() {
            // Headers and footers are counted even when the inner adapter is empty.
            return headers.size() + inner.getItemCount() + footers.size();
        }
    }
}
