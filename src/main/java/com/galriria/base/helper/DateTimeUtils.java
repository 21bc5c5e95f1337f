/*
 * Wraps a Calendar set to one point in time, with chainable setters, field getters, same-day
 * checks and formatting through SimpleDateFormat patterns in the default locale. Static helpers
 * format durations as zero-padded clock text and parse date strings to epoch milliseconds. A new
 * instance holds the current time unless millis are set.
 */
package com.galriria.base.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("UnusedDeclaration")
public class DateTimeUtils {

  public static Calendar newCalendar() {
    return Calendar.getInstance();
  }

  private Calendar calendar;

  public static DateTimeUtils create() {
    return new DateTimeUtils();
  }

  public Date toDate() {
    return calendar.getTime();
  }

  public DateTimeUtils setMillis(long millis) {
    // The millis constructor reaches this before any calendar exists, hence the lazy creation.
    if (calendar == null) {
      calendar = newCalendar();
    }
    calendar.setTimeInMillis(millis);
    return this;
  }

  /**
   * Like setMillis, for a time in seconds.
   */
  public DateTimeUtils time(long seconds) {
    return setMillis(seconds * 1000);
  }

  public long parseMillis(String generalDateTime) {
    return parseWithPattern(generalDateTime, "yyyy-MM-dd HH:mm:ss");
  }

  public long parseWithPattern(String input, String pattern) {
    // Any failure, including null input or text that does not match the pattern, yields 0 instead
    // of an exception.
    long result = 0;
    try {
      result = new SimpleDateFormat(pattern, Locale.getDefault()).parse(input).getTime();
    } catch (Exception e) { }
    return result;
  }

  //constructor

  public DateTimeUtils() {
    calendar = newCalendar();
  }

  public DateTimeUtils(long millis) {
    setMillis(millis);
  }

  //getters

  public int getYear() {
    return calendar.get(Calendar.YEAR);
  }

  public int getMonth() {
    // Calendar.MONTH counts from 0, so January returns 1.
    return calendar.get(Calendar.MONTH) + 1;
  }

  public int getDay() {
    return calendar.get(Calendar.DATE);
  }

  public int getDayOfYear() {
    return calendar.get(Calendar.DAY_OF_YEAR);
  }

  //equality

  public boolean isSameYear(DateTimeUtils rhs) {
    return getYear() == rhs.getYear();
  }

  public boolean isSameDay(DateTimeUtils rhs) {
    // Year plus day-of-year identifies one calendar day in the calendar's time zone.
    return isSameYear(rhs) && getDayOfYear() == rhs.getDayOfYear();
  }

  public boolean isToday() {
    return isSameDay(new DateTimeUtils());
  }

  //formatting

  public String format(String pattern) {
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(toDate());
  }

  public String formatDate() {
    return format("yyyy-MM-dd");
  }

  public String formatDateTime() {
    return format("yyyy-MM-dd HH:mm:ss");
  }

  public static String formatDuration(long millis) {
    // 3,725,000 ms gives 1 h, 2 min and 5 s, printed as "01:02:05". Hours are not capped, so 100
    // hours prints as "100".
    int hours = (int) (millis / (60 * 60 * 1000));
    int minutes = (int) (millis % (60 * 60 * 1000) / (60 * 1000));
    int seconds = (int) (millis % (60 * 1000) / 1000);
    return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
  }

  public static String formatMinutesSeconds(long millis) {
    // Hours are dropped, so 3,725,000 ms prints "02:05".
    int minutes = (int) (millis % (60 * 60 * 1000) / (60 * 1000));
    int seconds = (int) (millis % (60 * 1000) / 1000);
    return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
  }

  public static String padTwoDigits(int number) {
    return number < 10 ? "0" + number : number + "";
  }

  public static String formatMillis(long millis, String formatString) {
    // A null or empty pattern falls back to the full date-time pattern; this SimpleDateFormat uses
    // the default locale.
    if (formatString == null || formatString.isEmpty()) {
      formatString = "yyyy-MM-dd HH:mm:ss";
    }
    return new SimpleDateFormat(formatString).format(new Date(millis));
  }

}
