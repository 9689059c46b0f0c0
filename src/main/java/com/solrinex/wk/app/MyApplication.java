/*
 * Holds app-wide state: a static application context, the list of open activities, a debug flag,
 * and the download URL and package name of a new version. onCreate fills the context, starts the
 * xUtils library with the debug flag and installs CrashHandler for uncaught exceptions. Activities
 * are tracked only through addActivity and removeActivity.
 */
package com.solrinex.wk.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.solrinex.wk.utils.CrashHandler;

import org.xutils.x;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
    private static Context appContext;
    //打开的界面
    private List<Activity> activityList = new LinkedList<Activity>();
    //调试模式才打印日志
    private boolean isDebug = true;
    //新版本下载地址和安装包名称
    private String APKDOWNURL;
    private String APPNAMEAZ;

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this line has run.
        appContext = getApplicationContext();
        x.Ext.init(this);
        x.Ext.setDebug(isDebug);
        //程序崩溃时提示、关闭所有界面并重启
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    public static Context getAppContext() {
        return appContext;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    //关闭所有界面
    public void finishActivity() {
        // Loops over a copy, so an activity that calls removeActivity while finishing cannot
        // change the list mid-loop and throw ConcurrentModificationException.
        for (Activity activity : new LinkedList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }

    public boolean getIsDebug() {
        return isDebug;
    }

    public String getAPKDOWNURL() {
        return APKDOWNURL;
    }

    public void setAPKDOWNURL(String APKDOWNURL) {
        this.APKDOWNURL = APKDOWNURL;
    }

    public String getAPPNAMEAZ() {
        return APPNAMEAZ;
    }

    public void setAPPNAMEAZ(String APPNAMEAZ) {
        this.APPNAMEAZ = APPNAMEAZ;
    }
}
