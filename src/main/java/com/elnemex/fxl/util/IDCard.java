/*
 * Runs the checks in a fixed order and returns the first failing message: digits and length, the
 * two-digit area prefix, the embedded birth date, and for 18 digits the check character. Only a
 * number passing all of them gets the empty string.
 */
package com.elnemex.fxl.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a mainland China resident ID number (18 digits with check digit, or the old 15 digits).
 */
public class IDCard {
    private static final String AREAS = " 11 12 13 14 15 21 22 23 31 32 33 34 35 36 37 41 42 43 44 45 46 50 51 52 53 54 61 62 63 64 65 71 81 82 91 ";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * "" when valid, otherwise the message to show.
     */
    public static String IDCardValidate(String id) {
        // The second pattern allows a final X or x; any other letter, or another length, fails
        // here.
        if (id == null || !(id.matches("\\d{15}") || id.matches("\\d{17}[0-9Xx]"))) {
            return "身份证号码应为15位或18位";
        }
        // The surrounding spaces make only a whole listed code match, never digits that straddle
        // two codes.
        if (!AREAS.contains(" " + id.substring(0, 2) + " ")) {
            return "身份证地区编码错误";
        }
        // The 15-digit form holds a six-digit date without century, so "19" is prefixed: 850312
        // becomes 19850312.
        String birth = id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects dates such as month 13 instead of rolling them into a later valid
        // date.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            // Comparing strings works because both sides are fixed-width yyyyMMdd.
            if (date.after(new Date()) || birth.compareTo("19000101") < 0) {
                return "身份证生日不在有效范围";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted sum of the first 17 digits modulo 11 picks the expected check
            // character; a remainder of 2 requires X, and toUpperCase lets a lowercase x pass.
            if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "";
    }
}
