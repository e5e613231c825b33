/*
 * Keeps an in-memory text log in which each line is prefixed with an HHmmss time stamp.
 */
package com.nornezo.application;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogBuffer {

  private static String log = "";
  
  public static String getLog() { return LogBuffer.log; }
  
  public static void append(final String message) {
    // Past 22222 characters the oldest 11111 are dropped before appending, e.g. a 22300-character
    // log keeps its last 11189; the cut may fall mid-line.
    if (LogBuffer.log.length() > 22222) {
      final int clipX = 11111;
      LogBuffer.log = LogBuffer.log.substring(clipX);
    } /* if */
    final Date date = new Date();
    final SimpleDateFormat format =
        new SimpleDateFormat("HHmmss: ");
    final String stamp = format.format(date);
    final String item = stamp + message;
    LogBuffer.log += item + "\n";
  }
}
