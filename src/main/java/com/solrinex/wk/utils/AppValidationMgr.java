/*
 * isPhone returns false for null and otherwise needs the whole string to match, e.g. an 11-digit
 * string starting 13 passes, while one starting 12 or only 10 digits long fails.
 */
package com.solrinex.wk.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class AppValidationMgr {
    //11位手机号：1开头，第二位3-9
    private static final String REGEX_PHONE = "^1[3-9]\\d{9}$";

    public static boolean isPhone(String phone) {
        return phone != null && Pattern.matches(REGEX_PHONE, phone);
    }
}
