/*
 * Rewrites the JSON crash records stored under the com_alibaba_aliyun_crash_defend_sdk_info name
 * in the app's files directory. modifyAliYunInfo runs only in the main process. It finds two such
 * files, one plain and one suffixed with the package name and ":channel", and passes each to
 * modifyCrashInfo. That method sets crashLimit to 100 and crashCount to 0 in each sdkList entry
 * that has those keys, and writes the file back only when a value changed. All errors are caught,
 * so a missing or malformed file is left as it was.
 */
package com.tg.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brirolin.base.toolkit.ProcessUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class AliYunPushFixer {

    private static final String TAG = "AliYunPushFixer";

    private static final String CRASH_DEFINE_FILE_NAME = "com_alibaba_aliyun_crash_defend_sdk_info";

    /**
     * These are the values written into sdkList entries: the count is reset to 0 and the limit is
     * set to 100.
     */
    private static final int CRASH_COUNT = 0;
    private static final int CRASH_LIMIT = 100;

    public static void modifyAliYunInfo(Context context) {
        try {
            if (context == null) {
                return;
            }
            // Other processes return here, and the main process handles the channel process's file
            // as well.
            if (!ProcessUtils.isMainProcess(context)) {
                return;
            }

            File filesDir = context.getFilesDir();
            if (filesDir == null) {
                return;
            }

            File mainFile = new File(filesDir, CRASH_DEFINE_FILE_NAME);

            // For package com.example.app this names
            // com_alibaba_aliyun_crash_defend_sdk_info_com.example.app:channel.
            File channelFile = new File(filesDir, CRASH_DEFINE_FILE_NAME + "_" + context.getPackageName() + ":channel");

            modifyCrashInfo(mainFile);

            modifyCrashInfo(channelFile);

        } catch (Throwable ignored) {

        }
    }

    /**
     * Reads the whole file, edits the parsed JSON in place, and saves it only if an entry changed.
     * Any exception aborts the edit for this file without touching the other one.
     */
    private static void modifyCrashInfo(File file) {
        try {
            if (!file.exists()) {
                return;
            }
            Log.i(TAG, "modifyCrashInfo: file = " + file);
            InputStream is = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder content = new StringBuilder();
            String inputString;
            // readLine drops line breaks, so multi-line JSON is joined into one string; the breaks
            // are only whitespace between tokens.
            while ((inputString = reader.readLine()) != null) {
                content.append(inputString);
            }
            reader.close();
            inputStreamReader.close();

            String contentStr = content.toString();
            Log.i(TAG, "modifyCrashInfo:     content = " + contentStr);

            // An empty file counts as nothing to fix.
            if (TextUtils.isEmpty(contentStr)) {
                Log.i(TAG, "modifyCrashInfo:     content is EMPTY");
                return;
            }

            JSONObject jsonObject = new JSONObject(contentStr);
            Log.i(TAG, "modifyCrashInfo:     jsonObject = " + jsonObject);
            JSONArray jsonArray = null;
            // With no sdkList array the file is left untouched.
            if (jsonObject.has("sdkList")) {
                jsonArray = jsonObject.getJSONArray("sdkList");
            }
            if (jsonArray == null) {
                return;
            }
            boolean needSaveFile = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws if an element is not an object; the catch below then skips
                // the write for the whole file.
                JSONObject sdkJson = jsonArray.getJSONObject(i);

                if (sdkJson != null) {
                    Log.i(TAG, "modifyCrashInfo:     found element:");
                    if (sdkJson.has("crashLimit")) {
                        // getInt accepts numbers or numeric strings; any other value throws and
                        // abandons this file.
                        int originCrashLimit = sdkJson.getInt("crashLimit");
                        Log.i(TAG, "modifyCrashInfo:         originCrashLimit = " + originCrashLimit);
                        // Example: crashLimit 3 becomes 100 and marks the file for saving, while
                        // an entry already at limit 100 and count 0 causes no write.
                        if (originCrashLimit != CRASH_LIMIT) {
                            sdkJson.put("crashLimit", CRASH_LIMIT);
                            Log.i(TAG, "modifyCrashInfo:         crashLimit rewrite as " + CRASH_LIMIT);
                            needSaveFile = true;
                        }
                    }
                    if (sdkJson.has("crashCount")) {
                        int originCrashCount = sdkJson.getInt("crashCount");
                        Log.i(TAG, "modifyCrashInfo:         originCrashCount = " + originCrashCount);
                        if (originCrashCount != CRASH_COUNT) {
                            sdkJson.put("crashCount", CRASH_COUNT);
                            Log.i(TAG, "modifyCrashInfo:         crashCount rewrite as " + CRASH_COUNT);
                            needSaveFile = true;
                        }
                    }
                }
            }

            if (needSaveFile) {
                // Opening the stream truncates the file, and the whole updated JSON replaces it.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(jsonObject.toString().getBytes("utf-8"));
                } finally {
                    fos.close();
                }
                Log.i(TAG, "modifyCrashInfo:     write new content = " + jsonObject);
            } else {
                Log.i(TAG, "modifyCrashInfo:     file content not changed");
            }
        } catch (Throwable e) {
            // Errors are only logged, so the caller sees no failure.
            Log.i(TAG, "modifyCrashInfo:     error = " + e);
        }

    }

}
