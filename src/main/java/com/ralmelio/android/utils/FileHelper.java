/*
 * Adds Android storage helpers to the shared FileHelper base: app directories, storage state
 * checks, and reading a text asset into one string.
 */
package com.ralmelio.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileHelper extends com.ralmelio.utils.FileHelper {
    private static final String TAG = "FileHelper";

    public static String getInternalDir(Context ctx, Boolean isTemp) {
        // When isTemp is true this returns the cache directory, which the system may clear. When
        // false it returns the persistent files directory.
        return isTemp ? ctx.getCacheDir().getPath() : ctx.getFilesDir().getPath();
    }

    public static String getExternalDir(Context ctx) {
        // null when shared storage is not available
        File dir = ctx.getExternalFilesDir(null);
        return dir == null ? null : dir.getPath();
    }

    public static String GetLogFilePath() {
        // The log file sits at the root of shared external storage, not in an app-specific folder.
        return Environment.getExternalStorageDirectory() + File.separator + "log.txt";
    }

    //检查外部存储器是否可写
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the mounted state counts as writable. Read-only mounts count as readable in the
        // method below.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    //检查外部存储器是否可读
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    // 从assets中读取
    public static String getFromAssets(Context ctx, String fileName) {
        BufferedReader reader = null;
        StringBuffer result = new StringBuffer();
        try {
            InputStreamReader inputReader = new InputStreamReader(ctx.getResources().getAssets().open(fileName));
            reader = new BufferedReader(inputReader);

            String line;
            // Lines are appended without separators, so an asset with lines a and b comes back as
            // ab.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (Exception e) {
            // On failure, the lines read so far, or an empty string, are returned instead of an
            // exception.
            LogHelper.e(TAG, e);
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return result.toString();
    }
}
