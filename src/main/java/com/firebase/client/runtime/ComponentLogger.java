/*
 * Formats messages for one component before passing them to a wrapped Logger. Each message gets an
 * optional prefix and, when a throwable is given, its stack trace. It is then logged under a fixed
 * tag with the current time. Filtering by level is left to the wrapped Logger, while
 * isDebugEnabled lets callers skip building debug text.
 */
package com.firebase.client.runtime;

import com.firebase.client.Logger;
import com.firebase.client.Logger.LogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Wraps a Logger and adds a tag and an optional prefix to each message.
 */
public class ComponentLogger {

  /**
   * Renders the whole trace, causes included, as text by printing it into an in-memory writer.
   */
  private static String stackTraceToString(Throwable t) {
    StringWriter writer = new StringWriter();
    PrintWriter printWriter = new PrintWriter(writer);
    t.printStackTrace(printWriter);

    return writer.toString();
  }

  public ComponentLogger(Logger loggerImpl, String tag) {
    this(loggerImpl, tag, null);
  }

  public ComponentLogger(Logger loggerImpl, String tag, String prefix) {
    this.logger = loggerImpl;
    this.tag = tag;
    this.prefix = prefix;
  }

  public final void error(String msg, Throwable throwable) {
    // Unlike warn and debug, error always appends a trace, so a throwable must be given here.
    String fullMsg = this.withPrefix(msg) + "\n" + stackTraceToString(throwable);
    logger.log(LogLevel.ERROR, tag, fullMsg, System.currentTimeMillis());
  }

  public final void warn(String msg, Throwable throwable) {
    String fullMsg = this.withPrefix(msg);
    if (throwable != null) {
      fullMsg = fullMsg + "\n" + stackTraceToString(throwable);
    }
    logger.log(LogLevel.WARN, tag, fullMsg, System.currentTimeMillis());
  }

  public static long currentTimeMillis() {
    return System.currentTimeMillis();
  }

  public final boolean isDebugEnabled() {
    // Compares enum ordinals: debug counts as enabled when the wrapped logger's level has an
    // ordinal no greater than DEBUG's.
    return this.logger.getLevel().ordinal() <= LogLevel.DEBUG.ordinal();
  }

  public final void debug(String msg, Throwable throwable) {
    String fullMsg = this.withPrefix(msg);
    if (throwable != null) {
      fullMsg = fullMsg + "\n" + stackTraceToString(throwable);
    }

    // This is checked only when assertions are enabled, and expects callers to test isDebugEnabled
    // before logging.
    assert (this.isDebugEnabled());

    logger.log(LogLevel.DEBUG, tag, fullMsg, System.currentTimeMillis());
  }

  public final String withPrefix(String msg) {
    if (this.prefix != null) {
      // With prefix "conn_1" and msg "closed", the result is "conn_1 - closed".
      return this.prefix + " - " + msg;
    } else {
      return msg;
    }
  }

  public final String tag;
  public final Logger logger;
  private final String prefix;
}
