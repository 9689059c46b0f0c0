/*
 * Gives the app's download root, preferring app-specific external storage.
 */
package com.solrinex.wk.widget.versionsup.up;

import android.content.Context;
import android.os.Environment;

import com.solrinex.wk.app.MyApplication;

import java.io.File;

/**
 * SD 卡工具
 */
public class SDCardUtils {
    private SDCardUtils() {
    }

    /**
     * 本应用在 SD 卡上的根目录（Android/data/包名/files，读写不用申请存储权限）；
     * 没有 SD 卡时用内部存储的 files 目录
     */
    public static String getRootDirectory() {
        Context context = MyApplication.getAppContext();
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // This can still be null even when the state reads mounted.
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            // Falls back to the internal files directory.
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
