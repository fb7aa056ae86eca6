/*
 * Logging sink that reports a level and receives each message with its level, tag and timestamp.
 */
package com.firebase.client;

public interface Logger {

    public static enum LogLevel {
            DEBUG,
            INFO,
            WARN,
            ERROR,
            NONE
    }

    public LogLevel getLevel();

    public void log(LogLevel logLevel, String tag, String message, long msTimestamp);
}
