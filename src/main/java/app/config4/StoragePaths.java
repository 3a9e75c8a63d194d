package app.config4;

import android.os.Environment;

/**
 * Storage paths, sizes and limits configuration.
 */
public class StoragePaths {

    /**
     * Application root directory on external storage.
     */
    public static final String appRootDir =
            Environment.getExternalStorageDirectory().getPath() + "/iCamera365/";

    /**
     * DCIM directory path for photo storage.
     */
    public static final String dcimDir =
            Environment.getExternalStorageDirectory().getPath() + "/DCIM/iCamera/";

    /**
     * Upload size in bytes.
     */
    public static int maxUploadSize = 10 * 1024 * 1024;

    /**
     * Image width in pixels.
     */
    public static int imageWidth = 720;

    /**
     * Image height in pixels.
     */
    public static int imageHeight = 1280;

    /**
     * Retry count.
     */
    public static int retryCount = 2;

    /**
     * Application log storage directory path.
     */
    public static String logDir = appRootDir + "log/";

    /**
     * Upload directory path.
     */
    public static String uploadDir = appRootDir + "upload/";

    /**
     * Log file path on external storage.
     */
    public static String logFilePath = logDir + "log.txt";

    /**
     * Share folder name.
     */
    public static String shareDirName = "app_share";

    /**
     * Download folder name.
     */
    public static String downloadDirName = "download/";

    /**
     * Images storage folder name.
     */
    public static String imagesDirName = "images";

    /**
     * Files storage folder name.
     */
    public static String filesDirName = "files";

    /**
     * Cache folder name.
     */
    public static String cacheDirName = "cache";

    /**
     * Database folder name.
     */
    public static String dbDirName = "db";

    /**
     * Cache size in bytes.
     */
    public static int maxCacheSize = 72000000;

    /**
     * File size in bytes (10 MiB).
     */
    public static int maxFileSize = 10 * 1024 * 1024;

    /**
     * Network error message.
     */
    public static String networkErrorMessage = "\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc";

    /**
     * Connect address error message.
     */
    public static String connectAddressErrorMessage = "\u8fde\u63a5\u8fdc\u7a0b\u5730\u5740\u5931\u8d25";

    /**
     * Network connect error message.
     */
    public static String networkConnectErrorMessage = "\u7f51\u7edc\u8fde\u63a5\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5";

    /**
     * Timeout message.
     */
    public static String timeoutMessage = "\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5";

    /**
     * Operation failed message.
     */
    public static String operationFailedMessage = "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5";

    /**
     * Action failed message.
     */
    public static String actionFailedMessage = "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5";

    /**
     * Http param error message.
     */
    public static String httpParamErrorMessage = "Http\u8bf7\u6c42\u53c2\u6570\u9519\u8bef";

    /**
     * Param missing message.
     */
    public static String paramMissingMessage = "\u53c2\u6570\u6ca1\u6709\u5305\u542b\u8db3\u591f\u7684\u503c";

    /**
     * Operation failed toast message.
     */
    public static String operationFailedToast = "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5";

    /**
     * Page not found message.
     */
    public static String pageNotFoundMessage = "\u9875\u9762\u672a\u627e\u5230";

    /**
     * No permission message.
     */
    public static String noPermissionMessage = "\u6ca1\u6709\u6743\u9650\u8bbf\u95ee\u8d44\u6e90";

    /**
     * Unhandled error message.
     */
    public static String unhandledErrorMessage = "\u672a\u5904\u7406\u7684\u5f02\u5e38";

    /**
     * Image cache directory path.
     */
    public static final String imageCacheDir = appRootDir + "cache/images/";

    /**
     * Share cache directory path.
     */
    public static final String shareCacheDir = appRootDir + "cache/share/";

}
