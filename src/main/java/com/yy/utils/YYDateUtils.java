/*
 * Mutable wrapper around one Calendar: constructors set it to now or to a parsed date, getters
 * read its fields, and the add and reduce methods shift it in place, so every holder of a shared
 * instance sees the change.
 */
package com.yy.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：一个可修改的时间（add/reduce 方法直接改变本对象）
 */
public class YYDateUtils {

    private final Calendar calendar = Calendar.getInstance();

    /**
     * 当前时间
     */
    public YYDateUtils() {
    }

    /**
     * @param date yyyy-MM-dd
     */
    public YYDateUtils(String date) {
        this(date, "yyyy-MM-dd");
    }

    /**
     * 按pattern解析date；无法解析时为当前时间
     */
    public YYDateUtils(String date, String pattern) {
        try {
            // If parsing fails, the calendar keeps the current time it got when the field was
            // initialized.
            calendar.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            YYLogUtils.printException("YYDateUtils", e);
        }
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * @return 月份 1-12
     */
    public int getMonth() {
        // Calendar.MONTH counts from 0, so adding 1 gives 1-12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * @return 当月第几日
     */
    public int getDayToMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public String getDateToFormat(String pattern) {
        // A new formatter is built for each call; none is shared between calls.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    /**
     * @return 毫秒时间戳
     */
    public long getTimestamp() {
        return calendar.getTimeInMillis();
    }

    public Date toDate() {
        return calendar.getTime();
    }

    public void addOneSecond() {
        calendar.add(Calendar.SECOND, 1);
    }

    public void reduceOneSecond() {
        calendar.add(Calendar.SECOND, -1);
    }

    /**
     * 加一个月，12月进到下一年1月
     */
    public void addOneMonth() {
        addMonths(1);
    }

    public void addMonths(int months) {
        // Calendar.add clamps the day to the new month's length, so Jan 31 plus one month gives
        // the last day of February.
        calendar.add(Calendar.MONTH, months);
    }

    /**
     * 时长文字，如 "1天2小时5分钟"、"35分钟"；结束早于开始时为 "0分钟"
     */
    public static String formatDuring(YYDateUtils start, YYDateUtils end) {
        // 1565 minutes gives 1565 / 1440 = 1 day, 1565 / 60 % 24 = 2 hours and 1565 % 60 = 5
        // minutes; the hour part appears whenever the total reaches 60, so 1440 minutes gives
        // "1天0小时0分钟".
        long minutes = Math.max(0, end.getTimestamp() - start.getTimestamp()) / 60000;
        long days = minutes / (60 * 24);
        return (days > 0 ? days + "天" : "") + (minutes >= 60 ? minutes / 60 % 24 + "小时" : "")
                + minutes % 60 + "分钟";
    }

    /**
     * 相差天数，不足一天算一天；to早于from时为0
     */
    public static int formatDuringForDay(YYDateUtils from, YYDateUtils to) {
        // Dividing by 86400000.0 keeps the fraction for ceil: 25 hours apart is about 1.04 days,
        // giving 2; equal times give 0.
        return (int) Math.ceil(Math.max(0, to.getTimestamp() - from.getTimestamp()) / 86400000.0);
    }
}
