/*
 * Formats, parses and compares dates and times with SimpleDateFormat and Calendar; every method
 * that formats or parses builds its own formatter. Much of the parsing goes through parseToMillis,
 * which returns -1 on failure. parseDate, parseCalendar and the seconds-of-day helpers build on
 * it, so a bad string becomes the instant one millisecond before the epoch rather than an error.
 * Without an explicit zone, the JVM default zone is used. "Now" comes either from new Date() or
 * from currentTimestamp, which truncates to whole seconds. buildTimeRangeSpanning tags HH:mm
 * ranges that wrap past midnight with "+1".
 */
package com.brirolin.base.toolkit;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    public static final String TIME_FORMAT_HMS = "HH:mm:ss";
    public static final String TIME_FORMAT_HM = "HH:mm";
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATETIME_FORMAT_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_SEPARATOR = "-";

    // hh:mm:ss:SSS with milliseconds
    public static final String TIME_FORMAT_MILLIS = "HH:mm:ss:SSS";

    public static final int PART_COUNT = 3;

    //86400 = 60 * 60 * 24
    public static final int SECONDS_PER_DAY = 86400;

    /**
     * @return offset of the default time zone, e.g. GMT+08:00
     */
    public static String getTimeZoneOffset() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(timeZone);
        long time = cal.getTimeInMillis();
        int offset = timeZone.getOffset(time);
        // The offset is taken at the current instant, so daylight saving is included. Integer
        // division truncates toward zero: -12600000 ms gives hour 3 and minute 30, producing
        // "GMT-03:30".
        int hour = Math.abs(offset / (60 * 60 * 1000));
        int minute = Math.abs((offset / (60 * 1000)) % 60);
        String gmtStr = String.format("%02d:%02d", hour, minute);
        return "GMT" + (offset >= 0 ? "+" : "-") + gmtStr;
    }

    public static String getCurrentDateTime() {
        // Uses the default zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT);
        return sdf.format(new Date());
    }

    public static String getTodayDate() {
        SimpleDateFormat dateFormat;
        Date date = new Date();

        //Calendar setup
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Adding zero days leaves the date unchanged, so this is today's date in the default zone.
        calendar.add(Calendar.DAY_OF_MONTH, 0);

        date = calendar.getTime();

        dateFormat = new SimpleDateFormat(DATE_FORMAT);

        return dateFormat.format(date);
    }

    public static String getYesterdayDate() {
        return getDateDaysAgo(1, null);
    }

    public static String getDateDaysAgoDefault(int offset) {
        return getDateDaysAgo(offset, null);
    }

    public static boolean isBeforeDay(TimeZone timeZone, long timestamp, String day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.setTimeZone(timeZone);
        // The timestamp's fields are read in the given zone, because setTimeZone keeps the instant
        // and recomputes the fields. The target day is parsed in the default zone.
        int timestampDay = calendar.get(Calendar.DAY_OF_MONTH);
        int timestampMonth = calendar.get(Calendar.MONTH);

        Calendar dayCalendar = parseCalendar(day + " 00:00:00");

        int targetDay = dayCalendar.get(Calendar.DAY_OF_MONTH);
        int targetMonth = dayCalendar.get(Calendar.MONTH);

        // Only month and day of month are compared; the year plays no part. The result is true
        // when the target month is earlier, and otherwise only when the timestamp's day of month
        // is later.
        if (targetMonth < timestampMonth) {
            return true;
        } else {
            if (timestampDay > targetDay) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isAfterDay(TimeZone timeZone, long timestamp, String day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.setTimeZone(timeZone);
        int timestampDay = calendar.get(Calendar.DAY_OF_MONTH);
        int timestampMonth = calendar.get(Calendar.MONTH);

        Calendar dayCalendar = parseCalendar(day + " 00:00:00");

        int targetDay = dayCalendar.get(Calendar.DAY_OF_MONTH);
        int targetMonth = dayCalendar.get(Calendar.MONTH);

        // Mirror of isBeforeDay: true when the target month is later, and otherwise only when the
        // timestamp's day of month is earlier.
        if (targetMonth > timestampMonth) {
            return true;
        } else {
            if (timestampDay < targetDay) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getDateDaysAgo(int offset, TimeZone timeZone) {
        Date date;
        SimpleDateFormat dateFormat;

        //Calendar setup
        Calendar calendar = Calendar.getInstance();
        // A zero or negative offset gives today. Adding to DAY_OF_YEAR rolls across month and year
        // boundaries. Days are stepped in the default zone, but the result is formatted in
        // timeZone when one is given.
        if (offset > 0) {
            calendar.add(Calendar.DAY_OF_YEAR, -offset);
        }
        date = calendar.getTime();

        dateFormat = new SimpleDateFormat(DATE_FORMAT);
        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
        }

        return dateFormat.format(date);
    }

    public static String getWeekdayName(int offset, TimeZone timeZone) {
        Date date;
        SimpleDateFormat dateFormat;

        //Calendar setup
        Calendar calendar = Calendar.getInstance();
        if (offset > 0) {
            calendar.add(Calendar.DAY_OF_YEAR, -offset);
        }
        date = calendar.getTime();

        // "E" yields the abbreviated weekday name in the default locale, such as "Mon" in English.
        dateFormat = new SimpleDateFormat("E");
        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
        }

        return dateFormat.format(date);
    }

    /**
     * Get weekday number, Monday as 1, Sunday as 7.
     */
    public static int getWeekday(int dayOffset, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(DATETIME_FORMAT);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        // Formatting now in timeZone and parsing the text back in the default zone carries the
        // target zone's wall-clock fields into the Calendar.
        String now = format.format(new Date());
        Calendar calendar = parseCalendar(now);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        if (dayOffset > 0) {
            calendar.add(Calendar.DAY_OF_YEAR, -dayOffset);
        }
        // DAY_OF_WEEK runs Sunday 1 to Saturday 7, whatever setFirstDayOfWeek says. Subtracting 1
        // gives Wednesday 3 and Sunday 0, and Sunday is then mapped to 7.
        int sundayFirst = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return sundayFirst != 0 ? sundayFirst : 7;
    }

    public static boolean isDateAfter(String one, String two) {
        // Equal dates and unparsable input both return false.
        SimpleDateFormat myFormat = new SimpleDateFormat(DATE_FORMAT);

        try {
            Date dateOne = myFormat.parse(one);
            Date dateTwo = myFormat.parse(two);
            return dateOne.after(dateTwo);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String formatDateTime(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATETIME_FORMAT);
        Date networkTime = new Date(timestamp);
        return dateFormat.format(networkTime);
    }

    public static String formatTime(long timestamp) {
        //hh:mm:ss in 24 hours
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT_HMS);
        Date time = new Date(timestamp);
        return dateFormat.format(time);
    }

    public static String formatMillisTime(long milliseconds) {
        //hh:mm:ss:SSS in 24 hours
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT_MILLIS);
        // format accepts the long as a Number of epoch milliseconds. The default zone applies.
        return dateFormat.format(milliseconds);
    }

    public static String formatCurrentMinute() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // currentTimestamp is in whole seconds, so multiplying by 1000 rebuilds milliseconds with
        // the sub-second part dropped.
        return format.format(new Date(Long.valueOf(currentTimestamp()) * 1000));
    }

    public static String formatNowDateTime(TimeZone zone) {
        return formatNow(zone, DATETIME_FORMAT);
    }

    public static String formatNowDate(TimeZone zone) {
        return formatNow(zone, DATE_FORMAT);
    }

    public static long parseDateTimeMillis(String nowDateTime){
        return parseToMillis(nowDateTime, DATETIME_FORMAT);
    }

    public static long parseToMillis(String time, String pattern) {
        // -1 marks both null input and a parse failure. That value is also a real instant one
        // millisecond before the epoch, so callers cannot tell the cases apart. Parsing uses the
        // default zone.
        if (time == null || pattern == null) {
            return -1;
        }

        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            return format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getNowTimeWithMillis() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT_MILLIS);
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static String formatNow(TimeZone timeZone, String format) {
        TimeZone zone = timeZone;
        if (zone == null) {
            zone = TimeZone.getDefault();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        simpleDateFormat.setTimeZone(zone);
        String timestamp = currentTimestamp();
        // Going through the seconds string truncates the current time to whole seconds before
        // formatting in the chosen zone.
        return simpleDateFormat.format(new Date(Long.valueOf(timestamp) * 1000));
    }

    public static String formatTimestampMinute(String secondsTimestamp) {
        // The literal text "null" counts as missing. Other non-numeric text throws
        // NumberFormatException, which is not caught. The input is in seconds.
        if (secondsTimestamp == null || secondsTimestamp.isEmpty() || secondsTimestamp.equals("null")) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(Long.valueOf(secondsTimestamp) * 1000));
    }

    public static String formatTimestampHourMinute(String secondsTimestamp) {
        if (secondsTimestamp == null || secondsTimestamp.isEmpty() || secondsTimestamp.equals("null")) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(Long.valueOf(secondsTimestamp) * 1000));
    }

    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static long floorToFiveSeconds(long time) {
        // Truncates to whole seconds, then to a multiple of five: 123456789 ms gives 123456 s,
        // remainder 1, so 123455000 ms. Java's % keeps the sign, so negative times move toward
        // zero.
        long longTime = time / 1000;
        long remainder = longTime % 5;
        return (longTime - remainder) * 1000;
    }

    /**
     * @return (seconds - second % 5)
     */
    public static int floorToFive(int seconds) {
        return seconds - seconds % 5;
    }

    public static int secondsOfDayDefault(long timestamp) {
        return secondsOfDay(timestamp, TimeZone.getDefault());
    }

    public static String stripYear(String date) {
        // The "-" separator is matched literally by split. Exactly three parts drop the first, so
        // "yyyy-MM-dd" becomes "MM-dd". Any other shape is returned unchanged.
        String[] dayParts = date.split(DATE_SEPARATOR);
        if (dayParts.length == 3) {
            return dayParts[1] + DATE_SEPARATOR + dayParts[2];
        } else {
            return date;
        }
    }

    public static int getDayOfMonth(String day) {
        // An unparsable day becomes the -1 ms instant, so the result is that instant's day of
        // month in the default zone.
        Date date = parseDate(day, DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int secondsOfDay(long timestamp, TimeZone timeZone) {
        Date date = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        if (timeZone != null) {
            calendar.setTimeZone(timeZone);
        }
        calendar.setTime(date);
        // Wall-clock time in the given zone: 13:05:09 gives 13*3600 + 5*60 + 9 = 47109.
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }

    public static String formatSecondsOfDay(@IntRange(from = 0, to = SECONDS_PER_DAY) int seconds) {
        // 3725 gives 1 hour, 2 minutes and 5 seconds, written "01:02:05". The upper bound 86400
        // gives "24:00:00".
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 3600 % 60;
        StringBuilder builder = new StringBuilder();
        if (hour < 10) {
            builder.append('0');
        }
        builder.append(hour).append(':');
        if (minute < 10) {
            builder.append('0');
        }
        builder.append(minute).append(':');
        if (second < 10) {
            builder.append('0');
        }
        builder.append(second);
        return builder.toString();
    }

    public static String formatHourMinuteOfDay(@IntRange(from = 0, to = SECONDS_PER_DAY) int seconds) {
        // Negative input is clamped to 0. Seconds are dropped, so 3725 gives "01:02".
        if (seconds < 0) {
            seconds = 0;
        }
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;

        StringBuilder builder = new StringBuilder();
        if (hour < 10) {
            builder.append('0');
        }
        builder.append(hour).append(':');
        if (minute < 10) {
            builder.append('0');
        }
        builder.append(minute);

        return builder.toString();
    }

    /**
     * @return hh:mm format in 24 hours
     */
    public static String formatHourMinute(long timestamp) {
        //hh:mm in 24 hours
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT_HM);
        // Formatted in the default zone.
        Date time = new Date(timestamp);
        return dateFormat.format(time);
    }

    public static Date toDate(long timestamp) {
        return new Date(timestamp);
    }

    public static Date parseDate(String time, String format) {
        long timestamp = parseToMillis(time, format);
        // A failed parse becomes new Date(-1), not null.
        return new Date(timestamp);
    }

    public static String toTimestamp(String time, TimeZone timeZone) {
        TimeZone zone = timeZone;
        if (zone == null) {
            zone = TimeZone.getDefault();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATETIME_FORMAT, Locale.getDefault());
        simpleDateFormat.setTimeZone(zone);
        // Parses in the chosen zone and divides by 1000 to get epoch seconds. A parse failure
        // returns the current time instead of an error value.
        try {
            Date date = simpleDateFormat.parse(time);
            return String.valueOf(date.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentTimestamp();
    }

    /**
     * should be HH:mm format
     *
     * @return total seconds of day
     */
    public static int hourMinuteToSeconds(String hourMin) {
        // "09:30" parses to a time on the epoch day in the default zone. The fields are read back
        // in that same zone, giving 9*3600 + 30*60 = 34200.
        Date date = parseDate(hourMin, TIME_FORMAT_HM);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60;
    }

    /**
     * format should be hh:mm:ss
     * @return total seconds of day
     */
    public static int timeToSeconds(String time) {
        // Same approach as hourMinuteToSeconds, with seconds added: "01:02:05" gives 3725.
        Date date = parseDate(time, TIME_FORMAT_HMS);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }

    /**
     * should be yyyy-MM-dd HH:mm:ss format
     * @return total seconds of day
     */
    public static int dateTimeToSeconds(String dateTime) {
        // Empty input gives 0. The date part is parsed but ignored; only the time of day is
        // counted.
        if (TextUtils.isEmpty(dateTime)) {
            return 0;
        }
        Date date = parseDate(dateTime, DATETIME_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }

    public static Calendar parseCalendar(String dateTime) {
        // Expects "yyyy-MM-dd HH:mm:ss" in the default zone. On failure, the Calendar holds the -1
        // ms instant.
        Date date = parseDate(dateTime, TimeUtils.DATETIME_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Build a time range from start time to end time with a cycle tag.
     * The input time should be in HH:mm.
     * e.g.
     * 09:01 -> 09:00, cycle = +1
     * 09:00 -> 09:01, cycle = null
     * 09:01 -> 09:01, cycle = null
     */
    public static List<String> buildTimeRange(@NonNull String startTime, @NonNull String endTime) {
        // The false flag means equal times get no "+1" tag.
        return buildTimeRangeSpanning(startTime, endTime, false);
    }

    /**
     * Build a time range from start time to end time with a cycle tag.
     * @param equalAsNextDay true means the end falls on the next day when start equals end.
     */
    public static List<String> buildTimeRangeSpanning(@NonNull String startTime, @NonNull String endTime, boolean equalAsNextDay) {
        // Remove cycle tag.
        if (startTime.startsWith("+")) {
            // replace removes every "+", not only the leading one.
            startTime = startTime.replace("+", "");
        }
        if (endTime.startsWith("+")) {
            endTime = endTime.replace("+", "");
        }

        // Both times are reduced to seconds of day so that wraparound can be detected.
        int start = hourMinuteToSeconds(startTime);
        int end = hourMinuteToSeconds(endTime);

        List<String> timeRangeList = new ArrayList<>();
        timeRangeList.add(startTime);
        timeRangeList.add(endTime);
        if (equalAsNextDay) {
            // "22:00" to "+06:00" gives ["22:00", "06:00", "+1"]. Equal times are tagged only when
            // equalAsNextDay is true.
            if (start >= end) {
                timeRangeList.add("+1");
            }
        } else {
            if (start > end) {
                timeRangeList.add("+1");
            }
        }
        return timeRangeList;
    }
}
