/*
 * Checks Chinese resident ID numbers in the 18-digit and 15-digit forms: length and digits,
 * province prefix, the birth date embedded in the number and, for 18 digits, the check character.
 * isIDCard does the format and checksum work and hands the date part to isValidBirthday.
 */
package com.zenvenor.oddjobs.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 校验工具
 */
public class Validator {

    // 省级行政区代码
    private static final List<String> PROVINCE_CODES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82");
    // 18 位身份证前 17 位的加权因子
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    // 加权和除以 11 的余数对应的校验码
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 校验身份证号：18 位（前 17 位数字，末位为校验码，可为 X）或 15 位数字，
     * 省份代码有效，出生日期真实存在且不晚于今天
     */
    public static boolean isIDCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Trimmed and upper-cased with a locale-independent rule, so a lowercase x check character
        // is accepted.
        String id = idCard.trim().toUpperCase(Locale.ROOT);
        if (id.length() == 18) {
            if (!id.substring(0, 17).matches("\\d{17}") || !id.substring(17).matches("[0-9X]")) {
                return false;
            }
            // The first two digits must be a listed province code, and characters 7 to 14 hold the
            // birth date as yyyyMMdd.
            if (!PROVINCE_CODES.contains(id.substring(0, 2)) || !isValidBirthday(id.substring(6, 14))) {
                return false;
            }
            // Each of the first 17 digits is multiplied by its weight and the sum modulo 11 picks
            // the expected last character, e.g. a remainder of 2 requires 'X' and a remainder of 0
            // requires '1'.
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            return CHECK_CODES[sum % 11] == id.charAt(17);
        } else if (id.length() == 15) {
            // The 15-digit form has only a two-digit year at characters 7 to 12, so "19" is
            // prefixed before the date check, and it has no check character.
            return id.matches("\\d{15}") && PROVINCE_CODES.contains(id.substring(0, 2))
                    && isValidBirthday("19" + id.substring(6, 12));
        }
        return false;
    }

    /**
     * yyyyMMdd 是否为 1900 年以后、不晚于今天的真实日期
     */
    private static boolean isValidBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible dates such as month 13 or February 30 instead of
        // rolling them into the next month.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Years before 1900 and dates after the current moment both fail.
            return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
