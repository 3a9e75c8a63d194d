/*
 * Backs a list of lock-bell users in which each row is a SettingItemTextViewEx showing the user's
 * name, plus the user type as a mark when one is present.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.data.http.entity.LockBellUserBean;

import java.util.ArrayList;

public class LockBellUserAdapter extends BaseAdapter {

    private ArrayList<LockBellUserBean> userList;
    private Context context;

    public LockBellUserAdapter(ArrayList<LockBellUserBean> datas, Context context) {
        this.userList = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if(convertView == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.layout_lockbell_userinfo, null);
        }
        else
        {
            view = convertView;
        }
        // The cast requires the root view of layout_lockbell_userinfo to be a
        // SettingItemTextViewEx.
        SettingItemTextViewEx settingItemTextView = (SettingItemTextViewEx) view;
        LockBellUserBean bean = userList.get(position);
        settingItemTextView.setName(bean.getUsername());
        settingItemTextView.setMark(bean.getUserType());
        // The mark is shown only when the user type is non-empty. Name, mark and visibility are
        // all set on every bind, so a recycled row never keeps another user's mark.
        settingItemTextView.setMarkVisible(!StringUtils.isEmpty(bean.getUserType()));
        return view;
    }
}
