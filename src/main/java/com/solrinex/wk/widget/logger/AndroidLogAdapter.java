/*
 * Thin wrapper that passes each log call unchanged to the FormatStrategy given at construction,
 * which decides formatting and output.
 */
package com.solrinex.wk.widget.logger;

/**
 * 把日志交给 FormatStrategy 输出到 Logcat
 */
public class AndroidLogAdapter {
    private final FormatStrategy formatStrategy;

    public AndroidLogAdapter(FormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
