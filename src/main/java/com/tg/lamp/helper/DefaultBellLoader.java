/*
 * Builds a fixed set of three default bells, each naming a wav file in fileDir with a localized
 * description. It passes them to the shared LampSoundHelper as its cloud list, after first asking
 * that helper to find the voice file at path.
 */
package com.tg.lamp.helper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.lamp.R;

import java.util.ArrayList;
import java.util.List;

public class DefaultBellLoader {


    public static void loadDefaultBells(@NonNull Context context, String path, String fileDir) {

        LampSoundHelper.getInstance().findVoiceFile(context, path);
        List<DeviceBellBean> beans = new ArrayList<>();
        DeviceBellBean restBell = new DeviceBellBean(fileDir, "now_can_rest.wav",
                ResourceUtil.getString(R.string.txt_now_can_rest));
        beans.add(restBell);

        DeviceBellBean studyBell = new DeviceBellBean(fileDir, "study_hard.wav",
                ResourceUtil.getString(R.string.txt_study_hard));
        beans.add(studyBell);

        DeviceBellBean sittingBell = new DeviceBellBean(fileDir, "your_sitting.wav",
                ResourceUtil.getString(R.string.txt_your_sitting));
        beans.add(sittingBell);

        // The bells are passed in the order added: rest, study, then sitting.
        LampSoundHelper.getInstance().setCloudList(beans);

    }


}
