/*
 * Downloads a fixed list of object keys under one hour folder and addresses each one by its
 * position instead of by time. getFile receives an index, adjustTime leaves it unchanged, and
 * buildObjectKey maps it to <root>/yyyy/MM/dd/HH/<key> using the stored timestamp. That same index
 * comes back to the DataListener as the time. nextIndex walks the list, and saveData writes
 * received bytes to a local file named from the same hour and key.
 */
package app.oss;

import android.content.Context;

import app.transfer.DataListener;

import com.brirolin.base.toolkit.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *  时间戳分段的OSS：单独设置起始时间，按对象键列表逐个下载
 *
 **/
public class OssTimeSlotDownloader extends OssDownloader {

    public long timestamp;
    /**
     * Holds a copy of the keys passed in, so later changes to the caller's list are not seen here.
     */
    public ArrayList objectKeys = new ArrayList();
    public int currentIndex = 0;

    public OssTimeSlotDownloader(Context context, long timestamp, List<String> objectKeys,
                                 String deviceId, String ossId, DataListener listener) {
        super(context, deviceId, ossId, listener);
        this.timestamp = timestamp;
        this.objectKeys.clear();
        this.objectKeys.addAll(objectKeys);
    }

    @Override
    public void onDestroy() {
        // The listener is cleared on both this object and the helper first, so a download that
        // finishes during teardown delivers its bytes nowhere.
        setListener(null);
        super.onDestroy();
    }

    public String buildLocalPath(Context context, int index) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH");
        String objectKey = "";
        // An index outside the list gives an empty key, so the file name ends with the hour prefix
        // and a dash.
        if (index > -1 && index < objectKeys.size()) {
            objectKey = (String) objectKeys.get(index);
        }
        // Internal cache stands in when external storage is unavailable (null dir).
        File cacheDir = context.getExternalCacheDir();
        String saveFileDirectory = (cacheDir != null ? cacheDir : context.getCacheDir()).toString();

        // 当前目录没有文件夹的时候，要创建一个
        if (!FileUtils.isDirExists(saveFileDirectory)) {
            // If creating the directory fails, the storage directory is created only when it is
            // missing, and the cache directory is then tried once more.
            if (!FileUtils.makeDir(saveFileDirectory)) {
                String storagePath = FileUtils.getStorageDir(context);
                // 检查存储目录是否存在, 不存在就创建它
                if (!FileUtils.isDirExists(storagePath)) {
                    FileUtils.makeDir(storagePath);
                    FileUtils.makeDir(saveFileDirectory);
                }
            }
        }
        // This gives <dir>/yyyy-MM-dd-HH-<key>, with the hour fields taken from the timestamp.
        return String.format("%s/%s-%s", saveFileDirectory, sdf.format(timestamp), objectKey);
    }

    public String saveData(Context context, int index, byte[] data) {
        String localPath = buildLocalPath(context, index);
        // The bytes go to FileUtils.appendBytes, and a given index always maps to the same path.
        FileUtils.appendBytes(new File(localPath), data);
        return localPath;
    }

    public int nextIndex() {
        // With three keys, calls starting from 0 return 1, 2 and then -1, and the call after -1
        // starts again at 0.
        currentIndex++;
        if (currentIndex >= objectKeys.size()) {
            currentIndex = -1;
        }
        return currentIndex;
    }

    @Override
    public long adjustTime(long time) {
        return time;
    }

    @Override
    public String buildObjectKey(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH");
        // Here the time argument is a list index, narrowed to int.
        int index = (int) time;
        String objectKey = "";
        if (index > -1 && index < objectKeys.size()) {
            objectKey = (String) objectKeys.get(index);
        }
        // An index outside the list gives an empty key, so the path ends in the hour folder and a
        // slash.
        return String.format("%s/%s/%s", tokenBean.getRootPath(), sdf.format(timestamp), objectKey);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
