/*
 * Debug logging gated by the public static DEBUG switch; when it is false, d() does nothing.
 */
package com.solrinex.wk.widget.select_address.utils;

import android.util.Log;

/**
 * 地区选择的日志
 */
public class LogUtil {
    /**
     * Mutable at run time, so any code can turn this logging off.
     */
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
}
