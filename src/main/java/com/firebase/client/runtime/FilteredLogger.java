/*
 * Logger that drops messages below a minimum level or from tags outside an allowed set. It formats
 * the rest and routes each by level to an overridable writer: ERROR and WARN go to standard error,
 * INFO and DEBUG to standard output. Subclasses can change the format or the destinations.
 */
package com.firebase.client.runtime;

import com.firebase.client.Logger;
import com.firebase.client.Logger.LogLevel;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilteredLogger implements Logger {

  private final Set<String> tags;
  private final LogLevel minLevel;

  public FilteredLogger(LogLevel minLevel, List<String> enabledComponents) {
    // A null list means no tag filter, so every tag passes the check in log.
    if (enabledComponents != null) {
      this.tags = new HashSet<String>(enabledComponents);
    } else {
      this.tags = null;
    }
    this.minLevel = minLevel;
  }

  @Override
  public final LogLevel getLevel() {
    return this.minLevel;
  }

  @Override
  public final void log(LogLevel level, String tag, String message, long msTimestamp) {
    // A message passes only when its level's ordinal is at least minLevel's and its tag is
    // allowed; the tag check is skipped when tags is null.
    boolean shouldLog = level.ordinal() >= this.minLevel.ordinal() && (tags == null || tags.contains(tag));
    if (!shouldLog) {
      return;
    }

    String s = format(level, tag, message, msTimestamp);

    switch (level) {
      case ERROR:
        writeError(s);
        break;
      case WARN:
        writeWarn(s);
        break;
      case INFO:
        writeInfo(s);
        break;
      case DEBUG:
        writeDebug(s);
        break;
      default:
        break;
    }
  }

  /**
   * Formats a log message for output. Can be overriden to modify format.
   */
  public String format(LogLevel level, String tag, String message, long msTimestamp) {
    Date d = new Date(msTimestamp);
    String timestamp = d.toString();
    // A WARN message "closed" tagged "conn" becomes the Date text followed by " [WARN] conn:
    // closed".
    return timestamp + " [" + level + "] " + tag + ": " + message;
  }

  public void writeError(String message) {
    System.err.println(message);
  }

  public void writeWarn(String message) {
    System.err.println(message);
  }

  public void writeInfo(String message) {
    System.out.println(message);
  }

  public void writeDebug(String message) {
    System.out.println(message);
  }
}
