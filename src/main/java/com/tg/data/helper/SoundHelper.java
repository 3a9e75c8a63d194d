/*
 * Keeps a device's alarm-tone list: system tones in mCloudList and custom WAV recordings in mList,
 * which findVoiceFile fills from a per-device folder under the app storage directory. Custom file
 * names have three underscore-separated parts: a byte count, a flag and a description. addFile
 * parses them and derives each tone's id from an MD5 of the file, read with that byte count. mList
 * is guarded by its own lock because findVoiceFile rebuilds it on a ThreadUtils worker while
 * delete, find and getAllList read or change it from the caller's thread. findVoiceFile must run
 * before any path method, since mDirectory is set only there, and the capability bean must be set
 * before getAudioCodecs or setWaveFileHeader.
 */
package com.tg.data.helper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.FileUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.WavHeader;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.http.entity.DeviceBellBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoundHelper {
    public static final String TAG = "TG#";
    public static final String SPLIT_CHAR = "_";
    public static final String FORMAT_WAV_SUFFIX = ".wav";
    public static final String wavFileTemp = "temp.wav";
    public static final int MAX_CUSTOM = 5;
    /**
     * Custom tones parsed from files; every read or change of it in this class locks on the list
     * itself.
     */
    public final List<DeviceBellBean> mList = new ArrayList<>();//自定义
    /**
     * System tones; replaced wholesale by setCloudList and read without a lock.
     */
    public final List<DeviceBellBean> mCloudList = new ArrayList<>();//系统
    /**
     * Set by findVoiceFile to the storage directory plus the device uuid; null until then, so an
     * earlier getFilePath yields a path starting with "null".
     */
    public String mDirectory;//文件夹
    public String mIdAlarmTone;
    public String mSelectAlarmTone;

    public AlarmToneCapBean alarmToneCapBean;

    public boolean mExist = false;

    public boolean exist() {
        return true;
    }

    public AlarmToneCapBean getAlarmToneCapBean(){
        return alarmToneCapBean;
    }

    public int getAudioCodecs(){
        return alarmToneCapBean.audioCodecs;
    }

    @NonNull
    public String getDirectory() {
        return mDirectory;
    }

    public boolean isCustomExceed() {
        return mList.size() >= MAX_CUSTOM;
    }

    public void setIdAlarmTone(@NonNull String idAlarmTone, String nameOfCloud) {
        mIdAlarmTone = idAlarmTone;
        mExist = exist();
        if (!mExist) {
            DeviceBellBean bean = new DeviceBellBean(mIdAlarmTone, nameOfCloud);
            mCloudList.add(bean);
        }
    }

    public String getSelectAlarmTone() {
        return mSelectAlarmTone;
    }

    public void setSelectAlarmTone(@NonNull String selectAlarmTone) {
        mSelectAlarmTone = selectAlarmTone;
    }

    /**
     * A null argument is ignored, so once a bean is set it can be replaced but not cleared here.
     */
    public void setAlarmToneCapBean(AlarmToneCapBean alarmToneCapBean) {
        if (alarmToneCapBean != null){
            this.alarmToneCapBean = alarmToneCapBean;
        }
    }

    public DeviceBellBean getCustomDeviceBellBean() {
        return null;
    }

    /**
     * 获取文件夹下面的文件
     */
    public void findVoiceFile(@NonNull Context context, @NonNull String uuid) {
        mDirectory = getVoiceFileDir(context) + File.separator + uuid;

        if (!FileUtils.isDirExists(mDirectory)) {//check if path already exists
            // If creating the device folder fails, the storage folder may be missing; it is then
            // created and the device folder tried once more. If the storage folder exists but the
            // device folder still cannot be made, nothing more is tried.
            if (!FileUtils.makeDir(mDirectory)) {
                String voiceDirectory = getVoiceFileDir(context);
                if (!FileUtils.isDirExists(voiceDirectory)) {
                    FileUtils.makeDir(voiceDirectory);
                    FileUtils.makeDir(mDirectory);
                }
            }
        }
        // Listing and parsing run on a worker, so when this method returns mList may still hold
        // old entries or be empty.
        ThreadUtils.execute(() -> {
            List<String> filenames = FileUtils.listFileNames(mDirectory);
            synchronized (mList) {
                mList.clear();
                for (String filename : filenames) {
                    TgLogger.debug(TAG, "filename = " + filename);
                    if (!StringUtils.isEmpty(filename)) {
                        // Names that begin with the device uuid are skipped and never become
                        // custom tones.
                        if (filename.startsWith(uuid)) {
                            continue;
                        }

                        if (filename.endsWith(FORMAT_WAV_SUFFIX)) {
                            filename = filename.replace(FORMAT_WAV_SUFFIX, "");
                            // addFile locks mList again while this thread already holds that lock;
                            // Java monitors are reentrant, so this does not block.
                            addFile(filename);
                        }
                    }
                }

                // Names compare as text, so a leading byte count of "16000" sorts before "8000"
                // because '1' comes before '8'.
                Collections.sort(mList, (o1, o2) -> o1.getName().compareTo(o2.getName()));
            }
        });
    }


    /**
     * 创建一个缓存文件(pcm,wav)
     */
    @NonNull
    public File getTempFile(Context context) {
        return FileUtils.getFileInAppDir(context, SoundHelper.wavFileTemp);
    }

    @NonNull
    public String getFilePath(@NonNull String filename) {
        // For "8000_1_Bell" this gives mDirectory + "/8000_1_Bell.wav" on Android's separator.
        String path = getDirectory() + File.separator + filename + SoundHelper.FORMAT_WAV_SUFFIX;
        TgLogger.debugLegacy("path = " + path);
        return path;
    }

    /**
     * 根据获取返回的文件生成对象保存在mList中。
     */
    public void addFile(@NonNull String filename) {
        // Example: "64000_1_Door" splits into ["64000", "1", "Door"], giving description "Door",
        // flag 1, and a length of 64000 for hashing. Names with other than three parts, such as a
        // description containing "_", or with non-digit first two parts, are dropped silently.
        String[] split = filename.split(SPLIT_CHAR);

        if (split.length == 3
                && StringUtils.isDigits(split[0])
                && StringUtils.isDigits(split[1])) {

            DeviceBellBean bean = new DeviceBellBean();
            bean.setDescription(split[2]);
            bean.setName(filename);
            bean.setFlag(Integer.parseInt(split[1]));

            String path = getFilePath(filename);
            // A missing or unreadable file gives id -1; getAllList tries those again later.
            int id = getVoiceFileId(path, Long.parseLong(split[0]));
            TgLogger.debugLegacy("id = " + id);
            bean.setId(Integer.toString(id));
            synchronized (mList) {
                mList.add(bean);
            }
        }
    }


    public boolean delete(@NonNull DeviceBellBean item){
        String filePath = getFilePath(item.getName());
        // The list entry is removed only when the file was deleted, so a failed delete leaves the
        // tone listed.
        boolean result = FileUtils.deleteFile(filePath, false);
        if (result) {
            synchronized (mList) {
                mList.remove(item);
            }
        }
        return result;
    }

    /**
     * 获取名字描述的时候，描述名字如果存在则在后面加数字去区别，且最多 5 条
     */
    public String getNextPersonalFileDescription(String description) {
        // Example: with personal tones described "Bell1" and "Bell2", "Bell" yields "Bell3"; when
        // "Bell1" through "Bell5" all exist the result is null.
        for (int i = 1; i <= MAX_CUSTOM; i++) {
            String descriptionExt = description + i;
            if (!find(descriptionExt)) {
                return descriptionExt;
            }
        }
        return null;
    }

    public boolean deleteNoExistFile(@NonNull String filename) {
        return true;
    }

    @NonNull
    public List<DeviceBellBean> getAllList() {
        // System tones come first, then custom ones; the returned list is new, but its beans are
        // the same objects this helper holds.
        List<DeviceBellBean> list = new ArrayList<>(mCloudList);
        synchronized (mList) {
            for (DeviceBellBean bean : mList) {
                TgLogger.debugLegacy("bean.id = " + bean.getId());
                // An id of "-1" marks a failed hash in addFile; it is recomputed and kept only if
                // this try succeeds. Every name in mList passed addFile's digit check, so split[0]
                // parses.
                if (bean.getId().equals("-1")) {
                    String path = getFilePath(bean.getName());
                    String[] split = bean.getName().split(SPLIT_CHAR);
                    TgLogger.debugLegacy("getAllList path = " + path);
                    int id = getVoiceFileId(path, Long.parseLong(split[0]));
                    TgLogger.debugLegacy("getAllList id = " + id);
                    if (id != -1) {
                        bean.setId(Integer.toString(id));
                    }
                }
            }
            list.addAll(mList);
        }
        return list;
    }

    public void setCloudList(@NonNull List<DeviceBellBean> list) {
        mCloudList.clear();
        mCloudList.addAll(list);
    }

    private boolean find(String description) {
        synchronized (mList) {
            for (DeviceBellBean bean : mList) {
                // Beans whose isPersonal is false are ignored even when their description matches.
                if (bean.isPersonal() && bean.getDescription().equals(description)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getShowText(){
        return null;
    }


    public void setWaveFileHeader(@NonNull File file){
        // Takes bit depth, codec, sample rate and channel count from alarmToneCapBean, which must
        // already be set.
        WavHeader.updateHeader(file, alarmToneCapBean.mBitsPerSample, alarmToneCapBean.audioCodecs, alarmToneCapBean.mSamplePerSecs, alarmToneCapBean.mChannels);
    }

    public String getVoiceFileDir(@NonNull Context context){
        return FileUtils.getStorageDir(context);
    }

    /**
     * Static so a file can be hashed without a helper instance; length comes from the first field
     * of the file name.
     */
    public static int getVoiceFileId(String path, long length) {
        try {
            File file = new File(path);
            if (file.exists()) {
                byte[] buff = FileUtils.readStreamToBytes(new FileInputStream(file.getPath()), length);
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(buff);
                byte[] md5 = messageDigest.digest();//获取到保存文件的md5
                // MD5 digests are 16 bytes, so indices 13 to 15 are its last three. Example: a
                // digest ending 0x12 0x34 0x56 gives newID {0x56, 0x34, 0x12, 0x80}; read
                // little-endian that is 0x80123456, a negative int.
                byte[] newID = new byte[4];

                newID[3] = (byte) 0x80;
                newID[2] = md5[md5.length - 3];
                newID[1] = md5[md5.length - 2];
                newID[0] = md5[md5.length - 1];
                int ret = ByteUtils.bytesToIntLEAt(newID, 0);//ID = TmpId | 0x80 000 000
                TgLogger.debugLegacy("ret = " + ret + ", path = " + path);
                return ret;
            }
        } catch (NoSuchAlgorithmException | FileNotFoundException e) {
            TgLogger.debugLegacy("NoSuchAlgorithmException | FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            TgLogger.debugLegacy("IOException");
            e.printStackTrace();
        }
        {
            // Reached after a caught exception or when the file does not exist; in both cases -1
            // is returned.
            TgLogger.debugLegacy("file is no exist");
        }
        //若找不到文件使用-1代替
        return -1;
    }

}
