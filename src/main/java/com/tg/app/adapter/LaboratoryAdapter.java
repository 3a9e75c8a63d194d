/*
 * Shows lab feature toggles, one switch row per LaboratoryInfoBean with its label, description and
 * status. User toggles are forwarded to an OnSwitchChangeListener as the bean's value string plus
 * the new checked state. Every change passes through dispatchCheckChanged, which drops it when no
 * listener is set.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.zaldefen.view.SettingItemSwitchViewEx;
import com.tg.app.R;
import com.tg.data.http.entity.LaboratoryInfoBean;

import java.util.ArrayList;

/**
 * 实验室列表
 */
public class LaboratoryAdapter extends BaseAdapter {

    private ArrayList<LaboratoryInfoBean> items;
    private Context context;
    private OnSwitchChangeListener listener;

    public LaboratoryAdapter(ArrayList<LaboratoryInfoBean> items, Context context) {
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
            view = LayoutInflater.from(context).inflate(R.layout.layout_laboratory, null);
        }
        // The layout root must be a SettingItemSwitchViewEx, or this cast fails.
        SettingItemSwitchViewEx textViewEx = (SettingItemSwitchViewEx) view;
        LaboratoryInfoBean laboratoryInfoBean = items.get(i);
        textViewEx.setText(laboratoryInfoBean.label);
        textViewEx.setMark(laboratoryInfoBean.description);
        // The listener of the row's earlier binding is removed before its checked state is set,
        // so binding does not report a change.
        textViewEx.setOnCheckedChangeListener(null);
        textViewEx.setChecked(laboratoryInfoBean.status);
        // The lambda captures this position's bean, so a recycled row reports the bean it is bound
        // to now.
        textViewEx.setOnCheckedChangeListener((buttonView, isChecked) ->
                dispatchCheckChanged(laboratoryInfoBean, buttonView, isChecked));
        return view;
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A null listener means the change is ignored. The bean's status field is not updated here, so
     * whoever listens must keep it in step.
     */
    private void dispatchCheckChanged(LaboratoryInfoBean bean, CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            listener.onSwitchChanged(bean.value, isChecked);
        }
    }

    /**
     * Receives the toggled bean's value, not its position.
     */
    public interface OnSwitchChangeListener {
        void onSwitchChanged(String value, boolean isChecked);
    }

}
