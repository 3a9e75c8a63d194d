/*
 * Resolves the alarm tone chosen in SoundHelper's state against two lists of DeviceBellBean, the
 * cloud list and mList, and turns it into display text or an existence check. Reads of mList are
 * made while holding its monitor, while mCloudList is read without a lock. The single instance is
 * reached through getInstance.
 */
package com.tg.app.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tg.app.R;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.DeviceBellBean;

public class AlarmToneHelper extends SoundHelper {

    /**
     * Matches the selected tone id against mList only, and returns null when no entry carries that
     * id.
     */
    @Override
    public DeviceBellBean getCustomDeviceBellBean() {
        synchronized (mList) {
            for (DeviceBellBean bean : this.mList)
                if (bean.getId().equals(this.mSelectAlarmTone))
                    return bean;
        }
        return null;
    }

    @Override
    public String getShowText() {
        // An empty selection shows the default-sound label. Otherwise the cloud list is searched
        // before mList, and an id found in neither list shows the current-voice label.
        if (TextUtils.isEmpty(this.mSelectAlarmTone))
            return ResourceUtil.getString(R.string.alarm_sound_default);
        for (DeviceBellBean bean : this.mCloudList) {
            if (this.mSelectAlarmTone.equals(bean.getId()))
                return bean.getDescription();
        }
        synchronized (mList) {
            for (DeviceBellBean bean : this.mList) {
                if (this.mSelectAlarmTone.equals(bean.getId()))
                    return bean.getDescription();
            }
        }
        return ResourceUtil.getString(R.string.txt_current_voice);
    }


    @Override
    public boolean deleteNoExistFile(@NonNull String reason) {
        // Acts once: after mExist becomes true, later calls return false. When reason equals the
        // current tone id and the cloud list is not empty, the last cloud entry is removed from
        // mList and then from mCloudList.
        if (mExist)
            return false;
        if (this.mCloudList.size() > 0 && this.mIdAlarmTone.equals(reason)) {
            synchronized (mList) {
                this.mList.remove(this.mCloudList.get(this.mCloudList.size() - 1));
            }
            this.mCloudList.remove(this.mCloudList.get(this.mCloudList.size() - 1));
        }
        mExist = true;
        return true;
    }

    @Override
    public boolean exist() {
        // An empty tone id counts as existing. Otherwise the id must appear in one of the two
        // lists.
        if (TextUtils.isEmpty(this.mIdAlarmTone))
            return true;
        for (DeviceBellBean bean : this.mCloudList) {
            if (this.mIdAlarmTone.equals(bean.getId()))
                return true;
        }
        synchronized (mList) {
            for (DeviceBellBean bean : this.mList) {
                if (this.mIdAlarmTone.equals(bean.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    AlarmToneHelper() {
    }

    @NonNull
    public static AlarmToneHelper getInstance() {
        return AlarmToneHelper.InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class.
     */
    private static class InstanceHolder {
        static final AlarmToneHelper INSTANCE = new AlarmToneHelper();
    }
}
