/*
 * Started service that downloads one APK per start with xUtils and hands the finished file to the
 * installer. onStartCommand resolves the file name, builds the target path under the download root
 * and starts an async GET. The callback opens the install screen on success, shows a toast on
 * error, and stops the service for that start when the request finishes.
 */
package com.solrinex.wk.widget.versionsup.updataservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.solrinex.wk.app.MyApplication;
import com.solrinex.wk.widget.versionsup.up.ApkUtils;
import com.solrinex.wk.widget.versionsup.up.SDCardUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 下载新版本的服务：把 Intent 里 "updataUrl" 的安装包下载到
 * SDCardUtils.getRootDirectory() + DOWNLOADPATH + 安装包名称，下载完成后打开安装界面。
 * 安装包名称是构造时给的名称，系统启动服务时（无参构造）取 MyApplication 的 APPNAMEAZ；
 * toString() 返回这个名称，调用方用它拼出下载文件的路径。
 */
public class UpdataService extends Service {
    /**
     * 下载目录，接在 SDCardUtils.getRootDirectory() 后面
     */
    public static final String DOWNLOADPATH = "/download/";
    private static final String TAG = "UpdataService";
    /**
     * Resolved in onStartCommand and kept for later starts of the same instance.
     */
    private String apkName;

    /**
     * Used when the system creates the service; apkName stays null until a start fills it in.
     */
    public UpdataService() {
    }

    public UpdataService(String apkName) {
        this.apkName = apkName;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable, only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, or a missing or empty URL, ends this start with nothing downloaded.
        String updataUrl = intent == null ? null : intent.getStringExtra("updataUrl");
        if (updataUrl == null || "".equals(updataUrl)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Name order: constructor value, then the application's APPNAMEAZ, then the last URL
        // segment. Example: ".../files/app-v2.apk" gives "app-v2.apk".
        if (apkName == null || "".equals(apkName)) {
            apkName = ((MyApplication) getApplication()).getAPPNAMEAZ();
        }
        if (apkName == null || "".equals(apkName)) {
            // 没有检查过版本时用下载地址的文件名
            apkName = updataUrl.substring(updataUrl.lastIndexOf('/') + 1);
        }
        File file = new File(SDCardUtils.getRootDirectory() + DOWNLOADPATH + apkName);
        // Makes the download folder so the save path can be written.
        file.getParentFile().mkdirs();
        RequestParams params = new RequestParams(updataUrl);
        params.setSaveFilePath(file.getAbsolutePath());
        // No renaming keeps the file at exactly this path, so anyone building the same path finds
        // it. No resume means each download starts from the beginning.
        params.setAutoRename(false);
        params.setAutoResume(false);
        Log.d(TAG, "下载: " + updataUrl + " -> " + file);
        x.http().get(params, new Callback.CommonCallback<File>() {
            // Started from the service itself, which works because ApkUtils sets
            // FLAG_ACTIVITY_NEW_TASK.
            @Override
            public void onSuccess(File result) {
                // 下载完成，打开安装界面
                startActivity(ApkUtils.getInstallIntent(result));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "下载失败: " + ex);
                Toast.makeText(UpdataService.this, "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel; stopSelf(startId) stops the service only if
                // no newer start has arrived.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public String toString() {
        return apkName;
    }
}
