/*
 * Formats millisecond timestamps into date strings and parses yyyy-MM-dd back to milliseconds.
 * Every public formatter funnels into the two private format overloads, which build a fresh
 * SimpleDateFormat per call with Locale.CHINA and the device's default time zone, so no formatter
 * is shared between threads. The string overloads accept timestamps stored as text.
 */
package com.zenvenor.oddjobs.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。服务器与本地保存的时间均为毫秒时间戳（数字或数字字符串）
 */
public class AADate {

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static String format(String millis, String pattern) {
        // Null or empty input yields an empty string; any other text must be a decimal number
        // after trimming, otherwise Long.parseLong throws NumberFormatException to the caller.
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        return format(Long.parseLong(millis.trim()), pattern);
    }

    /**
     * 以当前时间生成文件名，如 20240102153045
     */
    public static String getDateStrName() {
        return format(System.currentTimeMillis(), "yyyyMMddHHmmss");
    }

    /**
     * 时间戳字符串 -> yyyy-MM-dd，空串返回空串
     */
    public static String getStrFroDate(String millis) {
        return format(millis, "yyyy-MM-dd");
    }

    /**
     * 时间戳 -> yyyy-MM-dd
     */
    public static String getStrFroDateYmd(String millis) {
        return format(millis, "yyyy-MM-dd");
    }

    /**
     * 时间戳 -> yyyy.MM.dd
     */
    public static String getStrdotFroDateYmd(String millis) {
        return format(millis, "yyyy.MM.dd");
    }

    /**
     * 时间戳 -> yyyy-MM-dd
     */
    public static String getStrFroLongYmd(long millis) {
        return format(millis, "yyyy-MM-dd");
    }

    /**
     * yyyy-MM-dd -> 毫秒时间戳，无法解析时返回 0
     */
    public static long getlongFromDateStr(String date) {
        try {
            // The result is the start of that day in the device's time zone, so the same string
            // gives different values on devices in different zones; the 0 returned on failure
            // cannot be told apart from the epoch itself.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
