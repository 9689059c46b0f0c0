/*
 * Builds one text block per call and prints it with android.util.Log under the per-call tag, or
 * the builder's tag when that is null. The block holds an optional thread line, then up to
 * methodCount caller frames from the current stack, then the message. All settings are fixed at
 * build time through the nested Builder.
 */
package com.solrinex.wk.widget.logger;

import android.util.Log;

/**
 * 带线程名和调用位置的日志格式
 */
public class PrettyFormatStrategy implements FormatStrategy {
    private final boolean showThreadInfo;
    private final int methodCount;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        // Logger.d passes null, so its entries use the builder tag.
        String logTag = onceOnlyTag != null ? onceOnlyTag : tag;
        StringBuilder sb = new StringBuilder();
        if (showThreadInfo) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        // The stack starts with VM and Thread frames and this logger package's own classes; the
        // filter below skips those so the frames shown begin at the caller.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int shown = 0;
        for (StackTraceElement element : trace) {
            String cls = element.getClassName();
            // This check comes before the filter, so methodCount 0 prints no frames; only appended
            // frames are counted.
            if (shown >= methodCount) {
                break;
            }
            // This is a prefix match on the package name, so any class whose name starts with it
            // is skipped too.
            if (cls.startsWith("java.") || cls.startsWith("dalvik.") || cls.startsWith(Logger.class.getPackage().getName())) {
                continue;
            }
            sb.append(element.getClassName()).append('.').append(element.getMethodName())
                    .append(" (").append(element.getFileName()).append(':').append(element.getLineNumber()).append(")\n");
            shown++;
        }
        sb.append(message);
        Log.println(priority, logTag, sb.toString());
    }

    public static class Builder {
        /**
         * Defaults: thread line on, two frames, tag PRETTY_LOGGER.
         */
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private String tag = "PRETTY_LOGGER";

        public Builder showThreadInfo(boolean val) {
            showThreadInfo = val;
            return this;
        }

        public Builder methodCount(int val) {
            methodCount = val;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
