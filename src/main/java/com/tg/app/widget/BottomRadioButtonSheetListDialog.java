/*
 * Bottom sheet dialog that lists labeled rows with a radio icon, highlights one row by position
 * and reports a tapped row's value and label to a listener. onContentViewCreated creates the
 * adapter and wires the list, description text and exit button, so updateItems and selectItem work
 * only after it has run. A row tap dismisses the dialog and then calls the listener; the exit
 * button only dismisses.
 */
package com.tg.app.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.view.BaseBottomSheetDialog;
import com.tg.app.R;

import java.util.List;

public class BottomRadioButtonSheetListDialog extends BaseBottomSheetDialog {

    /**
     * A row's data: label is the text shown and value is what the listener receives when the row
     * is tapped.
     */
    public static class RadioItem {
        public int value;
        public String label;

        public RadioItem(int value, String label) {
            this.value = value;
            this.label = label;
        }
    }

    public static class BottomSheetViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        View splitLine;

        public BottomSheetViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.bottom_sheet_title);
            iconView = itemView.findViewById(R.id.bottom_sheet_icon);
            splitLine = itemView.findViewById(R.id.split_line);
        }
    }

    class RadioItemAdapter extends RecyclerView.Adapter<BottomSheetViewHolder> {
        private List<BottomRadioButtonSheetListDialog.RadioItem> items;
        /**
         * Adapter position of the highlighted row, not a RadioItem value; -1 matches no position,
         * so every row shows the unselected icon.
         */
        private int selectedIndex = -1;
        private Context context;

        /**
         * Dismisses first, then passes the tapped item's value and label to the listener; with no
         * listener set, a tap only dismisses.
         */
        private void onItemClick(BottomRadioButtonSheetListDialog.RadioItem item, View v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onItemSelected(item.value, item.label);
            }
        }

        @NonNull
        @Override
        public BottomRadioButtonSheetListDialog.BottomSheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_radio_sheet_list_item, parent, false);
            return new BottomRadioButtonSheetListDialog.BottomSheetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BottomRadioButtonSheetListDialog.BottomSheetViewHolder holder, int position) {
            BottomRadioButtonSheetListDialog.RadioItem item = items.get(position);
            if (item == null) return;

            holder.titleView.setText(item.label);
            if (selectedIndex == position) {
                holder.iconView.setBackgroundResource(R.drawable.tg_radio_button_seleteted);
            } else {
                holder.iconView.setBackgroundResource(R.drawable.tg_radio_button_not_seleteted);
            }
            // The divider is hidden under the last row only: with 3 items, position 2 gets GONE
            // while positions 0 and 1 get VISIBLE.
            if (position == getItemCount() - 1) {
                holder.splitLine.setVisibility(View.GONE);
            } else {
                holder.splitLine.setVisibility(View.VISIBLE);
            }

            // The listener is set again on every bind, so a recycled view reports the item
            // currently bound to it.
            holder.itemView.setOnClickListener(v -> onItemClick(item, v));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setItems(List<BottomRadioButtonSheetListDialog.RadioItem> items) {
            this.items = items;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }
    }

    private TextView descView;
    private RadioItemAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_bottom_radio_sheet;
    }

    @Override
    protected void onContentViewCreated(@NonNull View contentView) {
        descView = contentView.findViewById(R.id.bottom_sheet_desc_tv);
        // Rows stack vertically; the new adapter has no list, so it shows zero rows until
        // updateItems supplies one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        RecyclerView recyclerView = contentView.findViewById(R.id.bottom_sheet);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RadioItemAdapter();
        recyclerView.setAdapter(adapter);

        // The design_bottom_sheet container inside the dialog window is made transparent, so the
        // background seen behind the content comes from the inflated layout.
        View bottomSheet = dialog.getWindow().findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundResource(android.R.color.transparent);

        contentView.findViewById(R.id.bottom_sheet_exit).setOnClickListener(this::onExitClicked);
    }

    private void onExitClicked(View view) {
        dismiss();
    }

    public BottomRadioButtonSheetListDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The list is stored as given and every row is rebound. The selected index is left unchanged,
     * so it now refers to the same position in the new list.
     */
    public void updateItems(@NonNull List<RadioItem> radioItems) {
        adapter.setItems(radioItems);
        adapter.notifyDataSetChanged();
    }

    public void setDescription(String description) {
        if (descView != null) descView.setText(description);
    }

    /**
     * Takes an adapter position; -1, which clearSelection passes, highlights nothing. Every row is
     * rebound so the icons move.
     */
    public void selectItem(int position) {
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        selectItem(-1);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int value, String label);
    }

    private OnItemSelectedListener callback;

    public void setCallback(@NonNull OnItemSelectedListener callback) {
        this.callback = callback;
    }

    /**
     * Forwards to the dialog field, so the listener is attached to that inner dialog rather than
     * kept on this object.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }
}
