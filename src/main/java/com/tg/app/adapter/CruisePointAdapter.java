/*
 * Backs a list of selected preset point numbers for a cruise route, shown as numbered rows that
 * each have a delete action. The list is filled in one of three ways: from a comma-separated
 * string filtered against the device's stored preset points, by replacing it outright, or by
 * adding one point at a time without duplicates. It can be read back as a comma-joined string.
 * Delete clicks only report the row position to the listener, and removeAt drops a row by
 * position.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.CruisePrePositionTextItem;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class CruisePointAdapter extends BaseAdapter {
    public static final String TAG = CruisePointAdapter.class.getSimpleName();

    /**
     * Order here is display order, and each row shows its position plus one as its number.
     */
    protected final List<Integer> selectedPoints = new ArrayList<>();
    protected final Context context;
    protected final PrePositionAdapter.PositionListener listener;

    public CruisePointAdapter(Context context, PrePositionAdapter.PositionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only forwards the row position to onPositionSelected and leaves the list unchanged, so
     * removing the row needs a separate removeAt call.
     */
    private void onDeleteClick(int index, View view) {
        if (listener != null) {
            listener.onPositionSelected(index);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_preposition_criuse_item, null);
        }
        // Position 0 holding point 5 shows index "1" and a name made of the pre_position text
        // followed by 5.
        int point = selectedPoints.get(position);

        CruisePrePositionTextItem item = (CruisePrePositionTextItem) convertView;
        item.setIndexText(String.valueOf(position + 1));
        item.setNameText(ResourceUtil.getString(R.string.pre_position) + point);
        item.setDeleteText(ResourceUtil.getString(R.string.message_delete_selected));
        item.setNameColor(ResourceUtil.getResources().getColor(R.color.message_body_textcolor));
        item.setDeleteColor(ResourceUtil.getResources().getColor(R.color.lock_dell_no_call_color));
        // The click listener is set again on every bind so that a recycled row reports its current
        // position, not the one it had before.
        item.getDeleteView().setOnClickListener(view -> onDeleteClick(position, view));
        return convertView;
    }

    /**
     * remove(int) on a List<Integer> picks the index overload, so this removes by position and not
     * by point value; an out-of-range position throws.
     */
    public void removeAt(int position) {
        selectedPoints.remove(position);
        notifyDataSetChanged();
    }

    public void loadSelected(String selectedPoint, String uuid) {
        // A null or empty string returns early and leaves the current list as it was rather than
        // clearing it.
        if (StringUtils.isEmpty(selectedPoint)) {
            return;
        }
        selectedPoints.clear();
        String[] points = selectedPoint.split(",");
        List<DevicePresetPoints> devicePresetPoints = ObjectBoxUtil.getPresetPoints(uuid);
        for (String point : points) {
            boolean contains = false;
            // Every piece must parse as an integer; an empty piece, as in "1,,2", makes parseInt
            // throw.
            int pointNum = Integer.parseInt(point);
            for (DevicePresetPoints presetPoint : devicePresetPoints) {
                if (pointNum == presetPoint.num) {
                    contains = true;
                    break;
                }
            }
            // Numbers that are not among the device's stored presets are dropped, e.g. "1,3" with
            // stored presets 1 and 2 gives [1]. Duplicates in the string are kept.
            if (contains) {
                selectedPoints.add(pointNum);
            }
        }
        notifyDataSetChanged();
    }

    public boolean addPoint(int index) {
        // contains compares the boxed Integer by value, so adding 3 a second time returns false
        // and leaves the list unchanged.
        if (!selectedPoints.contains(index)) {
            selectedPoints.add(index);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void setPoints(List<Integer> points) {
        selectedPoints.clear();
        selectedPoints.addAll(points);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return selectedPoints.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The point number itself serves as the row id.
        return selectedPoints.get(position);
    }

    public String getSelectedText() {
        // Joined in display order with a comma separator.
        return StringUtils.joinIntegers(selectedPoints, ",");
    }
}
