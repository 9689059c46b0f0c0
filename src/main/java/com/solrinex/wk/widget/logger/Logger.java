/*
 * Static fan-out point. Adapters go into one shared list, and each d() call sends the message at
 * DEBUG priority with a null tag to every adapter in the order they were added.
 */
package com.solrinex.wk.widget.logger;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志入口：每条日志交给所有已添加的 AndroidLogAdapter
 */
public final class Logger {
    private static final List<AndroidLogAdapter> logAdapters = new ArrayList<AndroidLogAdapter>();

    private Logger() {
    }

    public static void addLogAdapter(AndroidLogAdapter adapter) {
        logAdapters.add(adapter);
    }

    /**
     * With no adapters added, this does nothing.
     */
    public static void d(String message) {
        for (AndroidLogAdapter adapter : logAdapters) {
            adapter.log(Log.DEBUG, null, message);
        }
    }
}
