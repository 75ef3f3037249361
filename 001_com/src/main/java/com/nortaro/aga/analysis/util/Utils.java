package com.nortaro.aga.analysis.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides a collection of utility methods for use in a java command.
 */
public class Utils {
  private final static String DURATION_ERROR = "ERROR: Duration cannot be calcuated when end time is before start time. ";

  /**
   * Returns the given date, or the current date and time if none, represented as a string.
   * @param  theDate the date to format for output
   * @param theDatePattern the format to apply to theDate, if null use default
   * @return the string representation of the date and time.
   */
  public static String getDateTime(Date theDate,
      String theDatePattern) {
    // use the default pattern if none is given
    String datePattern = theDatePattern == null
        ? "yyyy-MM-dd HH:mm:ss.SSS  z"
        : theDatePattern;

    // A new SimpleDateFormat is created on each call because the class is not thread-safe.
    DateFormat dateFormat = new SimpleDateFormat(datePattern);

    if (theDate == null) {
      return dateFormat.format(new Date());
    } else {
      return dateFormat.format(theDate);
    }
  }

  /**
   * Given the start and end date times in milliseconds,
   * this method will calcuate the duration between the two
   * times and display the result in the form:
   * <days> days <hours> hours <minutes> minutes <seconds> secs.
   * Note that only those days, hours, minutes and seconds
   * of time greater than zero are displayed.
   *
   * @param theStartTime the start timestamp in milliseconds eg from Date object
   * @param theEndTime the end timestamp in milliseconds eg from Date object
   * @return the timestamp in string form in days, hours, minutes and seconds
   */
  public static String getDuration(long theStartTime, long theEndTime) {
    // an end before the start gives an error message
    if (theEndTime < theStartTime) {
      return DURATION_ERROR;
    }

    long days = 0;
    long hours = 0;
    long mins = 0;
    long secs = 0;

    // For example, 90061000 ms gives "1 days 1 hours 1 minutes 1 secs ".
    long duration = (theEndTime - theStartTime);

    // get seconds
    secs = (duration / 1000);

    // split the seconds into minutes, hours and days
    if (secs != 0) {
      // get minutes
      mins = (secs / 60);
      secs = secs % 60;

      // get hours
      hours = (mins / 60);
      mins = mins % 60;

      // get days
      days = (hours / 24);
      hours = hours % 24;
    }

    StringBuffer sb = new StringBuffer();
    if (days > 0) {
      sb.append(days + " days ");
    }

    if (hours > 0) {
      sb.append(hours + " hours ");
    }

    if (mins > 0) {
      sb.append(mins + " minutes ");
    }

    if (secs > 0) {
      sb.append(secs + " secs ");
    }

    // under one second: show the milliseconds
    if (days == 0 && hours == 0 && mins == 0 && secs == 0) {
      // Milliseconds appear only when the total is under one second; otherwise leftover
      // milliseconds are dropped.
      sb.append(duration + " millisecs ");
    }

    return sb.toString();
  }

}
