/*
 * Contract for formatting one log entry and writing it out; Logger calls it with a null tag.
 */
package com.solrinex.wk.widget.logger;

/**
 * 日志的输出格式
 */
public interface FormatStrategy {
    void log(int priority, String tag, String message);
}
