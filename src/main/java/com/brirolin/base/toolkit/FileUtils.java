/*
 * Static helpers for file work: locating files in internal, external and app-specific storage,
 * reading and appending bytes, deleting and moving file trees, and hashing or hex-encoding
 * contents. Reads go through readStreamBytes and readStreamToBytes, which buffer a whole stream in
 * memory; readFileBytes, readAsset and readExternalFile only open the source and close it
 * afterwards. Deletion is layered: deleteRecursively picks deleteFileIfExists or deleteDirectory,
 * and deleteDirectory calls itself for subfolders. moveFiles recurses the same way and hands each
 * single file to moveFile. Most methods log and swallow I/O failures, reporting them as null or
 * false rather than throwing.
 */
package com.brirolin.base.toolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileUtils {
    public FileUtils() {
    }

    /**
     * Resolves fileName inside a fixed folder at the root of external storage, creating that
     * folder if needed; returns null when external storage is not mounted.
     */
    public static File getIcamFile(String fileName) {
        return getExternalStorageFile(fileName, "/iCam365/");
    }

    /**
     * When storage is unmounted, getIcamFile gives null and appendBytes then does nothing, so the
     * bytes are not written anywhere.
     */
    public static void appendBytesToExternal(String fileName, byte[] sourceBytes) {
        File file = getIcamFile(fileName);
        appendBytes(file, sourceBytes);
    }

    /**
     * Mode "rw" creates a missing file, so this appends to existing content or starts a new file;
     * a null file is ignored and I/O errors are only logged.
     */
    public static void appendBytes(File file, byte[] sourceBytes) {
        if(file != null) {
            RandomAccessFile randomAccessFile = null;

            try {
                randomAccessFile = new RandomAccessFile(file.getPath(), "rw");
                long length = randomAccessFile.length();
                // Seeking to the current length puts the write after the existing bytes; without
                // it the write would overwrite from offset 0.
                randomAccessFile.seek(length);
                randomAccessFile.write(sourceBytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }

    /**
     * Reads the whole file into memory; returns null for a null file, a missing file or any read
     * error, and closes the stream in every case.
     */
    public static byte[] readFileBytes(File file) {
        if(file != null) {
            FileInputStream stream = null;

            try {
                stream = new FileInputStream(file.getPath());
                return readStreamBytes(stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeInputStream(stream);
            }
        }

        return null;
    }

    /**
     * Produces lowercase hex with two digits per byte, so {0x0A, (byte) 0xFF} gives "0aff"; null
     * or empty input returns null, not an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        if(bytes != null && bytes.length > 0) {
            for(int i = 0; i < bytes.length; ++i) {
                // Masking with 255 turns a negative byte such as -1 into 255, so toHexString
                // yields "ff" instead of "ffffffff".
                int value = bytes[i] & 255;
                String hex = Integer.toHexString(value);
                // Values below 16, such as 10 giving "a", get a leading 0 so each byte always
                // takes two characters.
                if(hex.length() < 2) {
                    builder.append(0);
                }

                builder.append(hex);
            }

            return builder.toString();
        } else {
            return null;
        }
    }

    public static boolean deleteFileIfExists(String path) {
        return deleteFile(path, true);
    }

    /**
     * Deletes only a regular file. When the path is missing or is a directory, the result is
     * !notCareNoExist: true if notCareNoExist is false, false if it is true.
     */
    public static boolean deleteFile(String path, boolean notCareNoExist) {
        File file = new File(path);
        if(file.exists() && file.isFile()) {
            return file.delete();
        }
        return !notCareNoExist;
    }

    /**
     * Empties the directory depth-first and then removes it; returns false if the path is not an
     * existing directory or if any child cannot be deleted.
     */
    public static boolean deleteDirectory(String dir) {
        String separator = File.separator;
        if(!dir.endsWith(separator)) {
            dir = dir + separator;
        }

        File directory = new File(dir);
        if(directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            // listFiles returns null on an I/O error; this branch reports success without deleting
            // anything.
            if(files == null) {
                return true;
            } else {
                boolean deleted = true;

                for(int i = 0; i < files.length; ++i) {
                    File child = files[i];
                    if(child.isFile()) {
                        deleted = deleteFileIfExists(child.getAbsolutePath());
                        // Stops at the first failure, leaving the remaining children and the
                        // directory itself in place.
                        if(!deleted) {
                            break;
                        }
                    } else if(child.isDirectory()) {
                        deleted = deleteDirectory(child.getAbsolutePath());
                        if(!deleted) {
                            break;
                        }
                    }
                }

                if(!deleted) {
                    return false;
                } else {
                    // A directory can only be removed once it is empty, which is why the children
                    // are deleted first.
                    return directory.delete();
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Returns false for a path that does not exist; otherwise dispatches on file versus directory.
     */
    public static boolean deleteRecursively(String path) {
        File file = new File(path);
        if(!file.exists()) {
            return false;
        } else {
            return file.isFile()?deleteFileIfExists(path):deleteDirectory(path);
        }
    }

    /**
     * Close failures are ignored, so callers can use this inside finally without a nested try
     * block.
     */
    public static void closeOutputStream(OutputStream stream) {
        if(stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                ;
            }
        }

    }

    public static void closeInputStream(InputStream stream) {
        if(stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                ;
            }
        }

    }

    public static boolean isDirExists(String dir) {
        File file = new File(dir);
        return file.exists()?file.isDirectory():false;
    }

    /**
     * Collects the names, not the paths, of regular files directly inside dir; subdirectories are
     * skipped and not searched. A missing dir or a listing error gives an empty list, never null.
     */
    public static List<String> listFileNames(String dir) {
        List<String> names = new ArrayList<>();
        String separator = File.separator;
        if(!dir.endsWith(separator)) {
            dir = dir + separator;
        }

        File directory = new File(dir);
        if(directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if(files == null) {
                return names;
            }

            for(int i = 0; i < files.length; ++i) {
                File child = files[i];
                if(child.isFile()) {
                    names.add(child.getName());
                }
            }
        }

        return names;
    }

    /**
     * Acts only while external storage reports "mounted"; the folder it removes lies under the
     * system data directory.
     */
    public static void deleteDataDirectory() {
        String state = Environment.getExternalStorageState();
        if(state.equals("mounted")) {
            String path = Environment.getDataDirectory().getAbsolutePath() + "/iCam365";
            deleteRecursively(path);
        }

    }

    public static String getStorageDir(Context context) {
        try {
            String state = Environment.getExternalStorageState();
            // The internal files dir is chosen only when external storage is both not mounted and
            // removable; otherwise the app-specific external files dir is used.
            return !"mounted".equals(state) && Environment.isExternalStorageRemovable()?context.getFilesDir().getPath():context.getExternalFilesDir(null).getPath();
        } catch (Throwable e) {
            return context.getFilesDir().getPath();
        }
    }

    /**
     * Exceptions from the state query are logged and treated as unmounted.
     */
    public static boolean isExternalStorageMounted() {
        try {
            String state = Environment.getExternalStorageState();
            return state.equals("mounted");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static File getFileInAppDir(Context context, String fileName) {
        String dir = getStorageDir(context);
        File dirFile = new File(dir);
        return new File(dir + File.separator + fileName);
    }

    /**
     * directoryName is concatenated directly, so it must start and end with a separator: "/logs/"
     * gives <filesDir>/logs/<fileName>. mkdir creates only the last level, so nested names need
     * their parent folders to exist already.
     */
    public static File getInternalStorageFile(Context context, String fileName, String directoryName) {
        String dir = context.getFilesDir().getAbsolutePath() + directoryName;
        File dirFile = new File(dir);
        if(!dirFile.exists()) {
            dirFile.mkdir();
        }

        return new File(dir + fileName);
    }

    /**
     * Follows the same path rule as getInternalStorageFile but is rooted at external storage;
     * returns null unless the state is "mounted".
     */
    public static File getExternalStorageFile(String fileName, String directoryName) {
        String state = Environment.getExternalStorageState();
        if(!state.equals("mounted")) {
            return null;
        } else {
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + directoryName;
            File dirFile = new File(dir);
            if(!dirFile.exists()) {
                dirFile.mkdir();
            }

            return new File(dir + fileName);
        }
    }

    /**
     * Expects "header,payload" text such as a data URI and decodes the segment between the first
     * and second comma. Input without a comma, bad Base64 or a null string is caught and returns
     * null; undecodable image bytes also give null from BitmapFactory.
     */
    public static Bitmap decodeBase64Bitmap(String data) {
        try {
            String[] parts = data.split(",");
            byte[] bytes = Base64.decode(parts[1], Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both branches yield the absolute path of file under the internal files dir, so the result is
     * the same whether or not the file exists.
     */
    public static String getFilesPath(Context context, String file) {
        File target = new File(context.getFilesDir(), file);
        return target.isFile() && target.exists()?target.getAbsolutePath():context.getFilesDir().getAbsolutePath() + File.separator + file;
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks; returns null for anything that is not a
     * regular file and on any error.
     */
    public static String getFileMd5(File file) {
        if(!file.isFile()) {
            return null;
        } else {
            MessageDigest digest = null;
            FileInputStream stream = null;

            byte[] md5Bytes;
            try {
                byte[] buffer = new byte[1024];
                digest = MessageDigest.getInstance("MD5");
                stream = new FileInputStream(file);

                while(true) {
                    int read = stream.read(buffer, 0, 1024);
                    if(read == -1) {
                        break;
                    }

                    digest.update(buffer, 0, read);
                }

                // On success both this close and the one in finally run; closing a FileInputStream
                // a second time has no effect.
                stream.close();
                md5Bytes = digest.digest();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                closeInputStream(stream);
            }

            // Signum 1 keeps the digest positive. BigInteger drops leading zero bytes, so %032x
            // pads back to 32 hex digits: a digest starting 0x00 0x1f prints as "001f..." and not
            // "1f...".
            BigInteger number = new BigInteger(1, md5Bytes);
            return String.format("%032x", number);
        }
    }

    public static boolean makeDir(String dir) {
        File file = new File(dir);
        return file.mkdir();
    }

    /**
     * Moves source (a single file, or everything inside a directory) into the target directory,
     * recursing into subfolders, and returns the destination paths that were actually moved.
     * Returns null if either argument is null; throws IllegalArgumentException if target exists
     * but is not a directory.
     */
    public static List<String> moveFiles(File source, File target, boolean replace) {
        if(source != null && target != null) {
            if(!target.exists()) {
                target.mkdirs();
            } else {
                if(!target.isDirectory()) {
                    throw new IllegalArgumentException("target must is directory!!!");
                }
            }

            String sourcePath = source.getPath();
            String targetPath = target.getPath();
            String[] names = null;
            // For a single file the loop below still runs over names, so the file's parent becomes
            // sourcePath and its own name is the only entry.
            if(source.isDirectory()) {
                names = source.list();
            } else {
                sourcePath = source.getParent();
                names = new String[]{source.getName()};
            }

            List<String> moved = new ArrayList<>();
            int count = names.length;

            for(int i = 0; i < count; ++i) {
                String name = names[i];
                File sourceFile = new File(sourcePath + File.separator + name);
                File targetFile = new File(targetPath + File.separator + name);
                if(sourceFile.isDirectory()) {
                    // Each subdirectory is moved into the same-named folder under target, which
                    // the recursive call creates.
                    List<String> subMoved = moveFiles(sourceFile, targetFile, replace);
                    if(!subMoved.isEmpty()) {
                        moved.addAll(subMoved);
                    }
                } else if(targetFile.exists()) {
                    if(!replace) {
                        // Pick the first free "name(n).ext" in the target directory
                        int index = 1;

                        while(true) {
                            // Splits at the last dot: "clip.mp4" tries "clip(1).mp4", then
                            // "clip(2).mp4"; "notes" becomes "notes(1)"; ".nomedia" becomes
                            // "(1).nomedia".
                            int dot = name.lastIndexOf('.');
                            String newName = (dot >= 0 ? name.substring(0, dot) : name) + "(" + index + ")";
                            if(dot >= 0) {
                                newName = newName + name.substring(dot);
                            }

                            File renamedFile;
                            // index grows only while a candidate name exists, so the loop ends at
                            // the first unused name even if the move then fails.
                            if(!(renamedFile = new File(target, newName)).exists()) {
                                String movedPath = moveFile(sourceFile, renamedFile);
                                if(movedPath != null && movedPath.length() != 0) {
                                    moved.add(movedPath);
                                }
                                break;
                            }

                            ++index;
                        }
                    } else if(targetFile.delete()) {
                        String movedPath = moveFile(sourceFile, targetFile);
                        if(movedPath != null && movedPath.length() != 0) {
                            moved.add(movedPath);
                        }
                    }
                } else {
                    String movedPath = moveFile(sourceFile, targetFile);
                    if(movedPath != null && movedPath.length() != 0) {
                        moved.add(movedPath);
                    }
                }
            }

            // Removes the source directory only when it is empty, so anything that failed to move
            // keeps it in place.
            if(source.isDirectory() && (source.list() == null || source.list().length == 0)) {
                source.delete();
            }

            return moved;
        } else {
            return null;
        }
    }

    /**
     * On API 26 and above uses Files.move, which fails when target already exists; older versions
     * use File.renameTo. Returns the target path on success and null on failure.
     */
    private static String moveFile(File source, File target) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.move(source.toPath(), target.toPath());
                return target.getPath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return source.renameTo(target)?target.getPath():null;
        }
    }

    /**
     * Returns the asset's full bytes, or null if it cannot be opened or read; the stream is closed
     * once it has been read.
     */
    public static byte[] readAsset(Context context, String fileName) {
        try {
            InputStream stream = context.getAssets().open(fileName);
            if(stream != null) {
                try {
                    return readStreamBytes(stream);
                } finally {
                    closeInputStream(stream);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] readExternalFile(String fileName) {
        File file = getIcamFile(fileName);
        return readFileBytes(file);
    }

    /**
     * Builds a path for a new .mp4 in the DCIM folder of external storage, named with a fixed
     * prefix and a millisecond timestamp so successive calls rarely collide; the file itself is
     * not created.
     */
    public static String createRecordFilePath() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date now = new Date();
        String time = format.format(now);
        return String.format("%s/icam365Record%s.mp4", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM, time);
    }

    /**
     * Treats value as megabytes: above 1000 it is divided by 1024 and rounded half-up to two
     * decimals, so 1536 gives "1.5GB" and 2048 gives "2.0GB", while 1000 stays "1000MB".
     */
    public static String formatSize(int value) {
        return value > 1000?new BigDecimal((double)value / 1024.0D).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "GB":value + "MB";
    }

    /**
     * Reads to the end of the stream with nothing appended; the caller still owns the stream and
     * must close it.
     */
    public static byte[] readStreamBytes(InputStream inputStream) throws IOException {
        return readStreamToBytes(inputStream, 0L);
    }

    /**
     * Buffers the entire stream in memory and does not close it; a null stream gives an empty
     * array. A non-zero length is appended after the data as 8 little-endian bytes, so 3 data
     * bytes with length 5 give 11 bytes ending 05 00 00 00 00 00 00 00.
     */
    public static byte[] readStreamToBytes(InputStream inputStream, long length) throws IOException {
        if(inputStream == null) {
            return new byte[0];
        } else {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];

            int read;
            while((read = inputStream.read(buffer)) > -1) {
                output.write(buffer, 0, read);
            }

            if(length != 0L) {
                output.write(longToBytes(length), 0, 8);
            }

            output.flush();
            // toByteArray still works after this, because closing a ByteArrayOutputStream has no
            // effect.
            closeOutputStream(output);
            return output.toByteArray();
        }
    }

    /**
     * Lowest byte first: 0x0102L gives {0x02, 0x01, 0, 0, 0, 0, 0, 0}. The unsigned shift and the
     * byte cast keep one 8-bit slice each.
     */
    public static final byte[] longToBytes(long x) {
        return new byte[]{(byte) x, (byte) (x >>> 8), (byte) (x >>> 16), (byte) (x >>> 24), (byte) (x >>> 32), (byte) (x >>> 40), (byte) (x >>> 48), (byte) (x >>> 56)};
    }
}
