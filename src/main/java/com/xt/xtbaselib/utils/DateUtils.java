package com.xt.xtbaselib.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具类。
 */
public class DateUtils {

    /**
     * 日期时间格式。
     */
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 日期格式。
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * 获取当前日期时间，格式：<code> DateUtils.DATETIME_FORMAT</code>。
     * 
     * <pre>
     * 使用例子：
     *     currDatetime = DateUtils.getCurrDatetime();
     * </pre>
     * 
     * @return 当前日期时间字符串
     */
    public static final String getCurrDatetime() {
        // The formatter uses the device's default time zone and locale.
        return format(new Date(), DATETIME_FORMAT);
    }

    /**
     * 获取当前日期时间，格式：<code> DateUtils.DATETIME_FORMAT</code>。
     * 
     * <pre>
     * 使用例子：
     *     currentTime = DateUtils.getCurTimestamp();
     * </pre>
     * 
     * @return 当前日期时间
     */
    public static final Timestamp getCurTimestamp() {
        // This goes through the string form, so milliseconds are dropped: 12:00:05.789 becomes
        // 12:00:05.000.
        return parseDate(getCurrDatetime());
    }

    /**
     * 获取当前日期，格式：<code> DateUtils.DATE_FORMAT</code>。
     * 
     * @return 当前日期字符串
     */
    public static final String getCurrDate() {
        return format(new Date(), DATE_FORMAT);
    }

    /**
     * 按照{@code 指定的日期格式}化指定的日期字符串。
     * 
     * <pre>
     * 使用例子：
     *     datetimeString = DateUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss");
     * </pre>
     * 
     * @param date 需要格式化的日期对象
     * @param fmt 日期格式模式
     * @return 给退的日期格式字符串
     */
    public static String format(Date date, String fmt) {
        // A new formatter is made on every call, because a SimpleDateFormat keeps mutable state
        // and must not be shared between threads.
        return new SimpleDateFormat(fmt).format(date);
    }

    /**
     * 按照{@code 指定的日期格式}化指定的日期字符串。
     * 
     * <pre>
     * 使用例子：
     *     dateString = DateUtils.format(new java.sql.Date(),"yyyy-MM-dd HH:mm:ss");
     * </pre>
     * 
     * @param date 需要格式化的日期对象
     * @param fmt 日期格式模式
     * @return 给退的日期格式字符串
     */
    public static String format(java.sql.Date date, String fmt) {
        return new SimpleDateFormat(fmt).format(date);
    }

    /**
     * 按照{@code 指定的日期格式}化指定的日期字符串。
     * 
     * <pre>
     * 使用例子：
     *     datetimeString = DateUtils.format(DateUtils.getCurTimestamp(),"yyyy-MM-dd HH:mm:ss");
     * </pre>
     * 
     * @param time 需要格式化的日期对象
     * @param fmt 日期格式模式
     * @return 给退的日期格式字符串
     */
    public static String format(Timestamp time, String fmt) {
        return new SimpleDateFormat(fmt).format(time);
    }

    /**
     * 按照{@code 指定的日期格式}化指定的日期字符串。
     * 
     * <pre>
     * 使用例子：
     *     currentTime = DateUtils.getCurTimestamp();
     *     datetimeString = DateUtils.format(currentTime);
     * </pre>
     * 
     * @param time 需要格式化的日期对象
     * @return 给退的日期格式字符串
     * @see DateUtils#format(Timestamp,String)
     */
    public static String format(Timestamp time) {
        return format(time, DATETIME_FORMAT);
    }

    /**
     * 将时间转换为毫秒数。
     * 
     * <pre>
     * 使用例子：
     *     ms = DateUtils.toMilliseconds(DateUtils.getCurrDatetime());
     * </pre>
     * 
     * @param datetime 日期时间
     * @return 毫秒数
     */
    public static long toMilliseconds(String datetime) {
        // A date-only input gives the millisecond value of local midnight on that day.
        return parseDate(datetime).getTime();
    }

    /**
     * 按照{@code 指定的日期格式}将指定的日期字符串化为时间戳对象。
     * 
     * <pre>
     * 使用例子：
     *     currentTime = DateUtils.parseDate("2012-03-07 17:20:02");
     * </pre>
     * 
     * @param datetime 需要格式化的日期字符串
     * @return 给退的时间戳对象
     * @throws IllegalArgumentException 入参为空时
     * @see DateUtils#format(Timestamp,String)
     */
    public static Timestamp parseDate(String datetime) {
        if (datetime == null) {
            throw new IllegalArgumentException("datetime 不能为空!");
        }

        // Only two shapes are accepted: a 10-character date like 2012-03-07, or a 19-character
        // date-time like 2012-03-07 17:20:02. Anything else throws IllegalArgumentException, and
        // null is never returned.
        DateFormat df = null;
        if (datetime.matches("^\\d{4}-[0|1]\\d{1}-[0-3]\\d{1}$"))
            df = new SimpleDateFormat(DATE_FORMAT);
        else if (datetime.matches("^\\d{4}-[0|1]\\d{1}-[0-3]\\d{1} \\d{2}:\\d{2}:\\d{2}$"))
            df = new SimpleDateFormat(DATETIME_FORMAT);
        else {
            throw new IllegalArgumentException("入参datetime：" + datetime + "解析异常，请检查格式必须为："
                    + DATETIME_FORMAT + " 或 " + DATE_FORMAT);
        }
        try {
            String temp = DATETIME_FORMAT;
            // The date-time pattern is cut to the input's length. A 10-character input gives
            // "yyyy-MM-dd", so each accepted shape is a prefix of one pattern.
            if (datetime.length() < temp.length()) {
                temp = temp.substring(0, datetime.length());
                df = new SimpleDateFormat(temp);
            }
            Date date = df.parse(datetime);
            return new Timestamp(date.getTime());
        } catch (ParseException e) {
            // ParseException is rethrown as IllegalArgumentException, so callers only handle one
            // unchecked type.
            throw new IllegalArgumentException("入参datetime：" + datetime + "解析异常，请检查格式必须为："
                    + DATETIME_FORMAT);
        }
    }

    /**
     * 按照{@code 指定的日期格式}将指定的日期字符串化为java.sql.Date对象。
     * 
     * <pre>
     * 使用例子：
     *     DateUtils.parseSqlDate("2012-03-07 17:20:02");
     * </pre>
     * 
     * @param datetime 需要格式化的日期字符串
     * @return 给退的java.sql.Date对象
     * @throws IllegalArgumentException 入参为空时
     * @see DateUtils#format(Timestamp,String)
     */
    public static java.sql.Date parseSqlDate(String datetime) {
        if (datetime == null) {
            throw new IllegalArgumentException("入参datetime：" + datetime + "不能为空！");
        }

        // The accepted shapes and errors are the same as in parseDate; only the returned type
        // differs.
        DateFormat df = null;
        if (datetime.matches("^\\d{4}-[0|1]\\d{1}-[0-3]\\d{1}$"))
            df = new SimpleDateFormat(DATE_FORMAT);
        else if (datetime.matches("^\\d{4}-[0|1]\\d{1}-[0-3]\\d{1} \\d{2}:\\d{2}:\\d{2}$"))
            df = new SimpleDateFormat(DATETIME_FORMAT);
        else {
            throw new IllegalArgumentException("入参datetime：" + datetime + "解析异常，请检查格式必须为："
                    + DATETIME_FORMAT + " 或 " + DATE_FORMAT);
        }
        try {
            String temp = DATETIME_FORMAT;
            if (datetime.length() < temp.length()) {
                temp = temp.substring(0, datetime.length());
                df = new SimpleDateFormat(temp);
            }
            Date date = df.parse(datetime);
            return new java.sql.Date(date.getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException("入参datetime：" + datetime + "解析异常，请检查格式必须为："
                    + DATETIME_FORMAT);
        }
    }

    /**
     * 在指定日期上增加指定年数。
     * 
     * <pre>
     * 使用例子：
     *     Timestamp nextYear = DateUtils.addYears(DateUtils.getCurTimestamp(), 1);
     * </pre>
     * 
     * @param timestamp 指定的时间戳对象
     * @param amount 增加的年数
     * @return 增加后的时间戳对象
     */
    public static Timestamp addYears(Timestamp timestamp, int amount) {
        return addDateTime(Calendar.YEAR, timestamp, amount);
    }

    /**
     * 在指定日期上增加指定月数。
     * 
     * <pre>
     * 使用例子：
     *     Timestamp nextMonth = DateUtils.addMonths(DateUtils.getCurTimestamp(), 1);
     * </pre>
     * 
     * @param timestamp 指定的时间戳对象
     * @param amount 增加的月数
     * @return 增加后的时间戳对象
     */
    public static Timestamp addMonths(Timestamp timestamp, int amount) {
        return addDateTime(Calendar.MONTH, timestamp, amount);
    }

    /**
     * 在指定日期上增加指定周数。
     * 
     * <pre>
     * 使用例子：
     *     Timestamp nextWeek = DateUtils.addWeeks(DateUtils.getCurTimestamp(), 1);
     * </pre>
     * 
     * @param timestamp 指定的时间戳对象
     * @param amount 增加的周数
     * @return 增加后的时间戳对象
     */
    public static Timestamp addWeeks(Timestamp timestamp, int amount) {
        return addDateTime(Calendar.WEEK_OF_YEAR, timestamp, amount);
    }

    /**
     * 在指定日期上增加指定天数。
     * 
     * <pre>
     * 使用例子：
     *     Timestamp tomorrow = DateUtils.addDays(DateUtils.getCurTimestamp(), 1);
     * </pre>
     * 
     * @param timestamp 指定的时间戳对象
     * @param amount 增加的天数
     * @return 增加后的时间戳对象
     */
    public static Timestamp addDays(Timestamp timestamp, int amount) {
        return addDateTime(Calendar.DAY_OF_YEAR, timestamp, amount);
    }

    /**
     * 在指定日期上增加指定小时数。
     * 
     * <pre>
     * 使用例子：
     *     Timestamp later = DateUtils.addHours(DateUtils.getCurTimestamp(), 10);
     * </pre>
     * 
     * @param timestamp 指定的时间戳对象
     * @param amount 增加的小时数
     * @return 增加后的时间戳对象
     */
    public static Timestamp addHours(Timestamp timestamp, int amount) {
        return addDateTime(Calendar.HOUR, timestamp, amount);
    }

    /**
     * 在指定日期上增加指定分钟数。
     * 
     * <pre>
     * 使用例子：
     *     Timestamp later = DateUtils.addMinutes(DateUtils.getCurTimestamp(), 10);
     * </pre>
     * 
     * @param timestamp 指定的时间戳对象
     * @param amount 增加的分钟数
     * @return 增加后的时间戳对象
     */
    public static Timestamp addMinutes(Timestamp timestamp, int amount) {
        return addDateTime(Calendar.MINUTE, timestamp, amount);
    }

    /**
     * 读取指定日期那天的开始时间。
     * 
     * <pre>
     * 使用例子：
     *     Timestamp todayDate = DateUtils.getCurTimestamp();
     *     String dayBegin = DateUtils.getDayBegin(todayDate);
     * </pre>
     * 
     * @param date 日期
     * @return 给定时间戳的那天的开始时间
     */
    public static String getDayBegin(Timestamp date) {
        // The result is a DATETIME_FORMAT string such as 2012-03-07 00:00:00, not a Timestamp.
        String day = format(date, DATE_FORMAT);
        day += " 00:00:00";
        return format(parseDate(day));
    }

    /**
     * 读取指定日期那天的结束时间。
     * 
     * <pre>
     * 使用例子：
     *     Timestamp todayDate = DateUtils.getCurTimestamp();
     *     String dayEnd = DateUtils.getDayEnd(todayDate);
     * </pre>
     * 
     * @param date 日期
     * @return 给定时间戳所在的那天的结束时间
     */
    public static String getDayEnd(Timestamp date) {
        String day = format(date, DATE_FORMAT);
        // The end is the last whole second, 23:59:59. Milliseconds after it are not covered.
        day += " 23:59:59";
        return format(parseDate(day));
    }

    /**
     * 计算两个日期相差天数。
     * <p>
     * 日期1- 日期2
     * </p>
     * 。
     * 
     * <pre>
     * 使用例子：
     *     Timestamp tomorrow = DateUtils.addDays(DateUtils.getCurTimestamp(), 1);
     *     int diffDays = DateUtils.subtract(DateUtils.getCurTimestamp(), tomorrow);
     * </pre>
     * 
     * @param date1 日期1
     * @param date2 日期2
     * @return 返回两个日期相差天数
     */
    public static int subtract(Timestamp date1, Timestamp date2) {
        // Both dates are cut to their day before subtracting, so the time of day is ignored. For
        // example, 2012-03-07 23:59 minus 2012-03-06 00:01 gives 1.
        String date1Str = format(date1, DATE_FORMAT);
        String date2Str = format(date2, DATE_FORMAT);
        Timestamp timestamp1 = parseDate(date1Str);
        Timestamp timestamp2 = parseDate(date2Str);

        // Rounded to whole days, since a daylight-saving change makes a day 23 or 25 hours long.
        // The result is negative when date1 is the earlier day.
        return (int) Math.round((timestamp1.getTime() - timestamp2.getTime()) / (24 * 60 * 60 * 1000.0));
    }

    /**
     * 计算两个日期时间相差的时间，格式:xx天xx时xx分xx秒。
     * <p>
     * 日期1 - 日期2
     * </p>
     * 。
     * 
     * <pre>
     * 使用例子：
     *     Timestamp tomorrow = DateUtils.addDays(DateUtils.getCurTimestamp(), 1);
     *     String diffTime = DateUtils.getTimeDiff(DateUtils.getCurTimestamp(), tomorrow, false);
     * </pre>
     * 
     * @param date1 日期1
     * @param date2 日期2
     * @param noSymbol 为true时不显示负号
     * @return 返回两个日期相差的时间字符串
     * @example 29天06时00分00秒
     */
    public static String getTimeDiff(Timestamp date1, Timestamp date2, boolean noSymbol) {
        // A null argument throws NullPointerException here.
        long diff = date1.getTime() - date2.getTime();
        StringBuffer dateSb = new StringBuffer();
        // The difference is taken as an absolute value. With noSymbol true the minus sign is
        // dropped, so -1 second and 1 second both print 01秒.
        if (diff < 0) {
            diff = 0 - diff;
            if (!noSymbol)
                dateSb.append("-");
        }
        // 计算差多少天
        long days = diff / (1000 * 60 * 60 * 24);
        // Each unit is printed only when it is non-zero, so a zero difference yields an empty
        // string. For example, 90061000 ms gives 1天01时01分01秒; days are not zero-padded.
        if (days > 0) {
            dateSb.append(days).append("天");
        }
        // 计算差多少小时
        long hours = diff % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
        // Hours, minutes and seconds are padded to two digits.
        if (hours > 0 && hours < 10) {
            dateSb.append("0").append(hours).append("时");
        }
        if (hours > 0 && hours >= 10) {
            dateSb.append(hours).append("时");
        }
        // 计算差多少分钟
        long minutes = diff % (1000 * 60 * 60) / (1000 * 60);
        if (minutes > 0 && minutes < 10) {
            dateSb.append("0").append(minutes).append("分");
        }
        if (minutes > 0 && minutes >= 10) {
            dateSb.append(minutes).append("分");
        }
        // 计算差多少秒
        long seconds = diff % (1000 * 60) / 1000;
        if (seconds > 0 && seconds < 10) {
            dateSb.append("0").append(seconds).append("秒");
        }
        if (seconds > 0 && seconds >= 10) {
            dateSb.append(seconds).append("秒");
        }
        return dateSb.toString();
    }

    /**
     * 增加指定日期时间。
     * 
     * @param field 被增加的Calendar字段
     * @param timestamp 日期时间
     * @param amount 所需增加时间
     * @return 增加给定时间段后的时间戳对象
     */
    private static Timestamp addDateTime(int field, Timestamp timestamp, int amount) {
        // This uses a default-zone Calendar, so adding months clamps the day: January 31 plus one
        // month gives the last day of February. Negative amounts subtract.
        Calendar calObj = Calendar.getInstance();
        calObj.setTime(timestamp);
        calObj.add(field, amount);
        // A new Timestamp is returned and the argument is left unchanged. Nanos below one
        // millisecond are lost.
        return new Timestamp(calObj.getTime().getTime());
    }
}
