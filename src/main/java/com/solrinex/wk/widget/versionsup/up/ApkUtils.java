/*
 * Builds the Intent that opens the system installer for a downloaded APK, choosing a content or
 * file URI by platform version.
 */
package com.solrinex.wk.widget.versionsup.up;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.solrinex.wk.app.MyApplication;

import java.io.File;

/**
 * 安装包工具
 */
public class ApkUtils {
    private ApkUtils() {
    }

    /**
     * 打开系统安装界面安装这个 apk 的 Intent。Android 7.0 起不能把 file:// 地址交给别的应用，
     * 改由清单里声明的 FileProvider 给出 content:// 地址并授权读取
     */
    public static Intent getInstallIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed when the intent is started from a non-activity context such as UpdataService.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = MyApplication.getAppContext();
            // The authority must match the provider declared in the manifest: the package name
            // plus ".fileprovider".
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // The APK MIME type routes the intent to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }
}
