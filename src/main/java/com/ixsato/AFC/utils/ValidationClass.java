/*
 * Static string checks: isEmpty reports blankness, while matchPattern and the two length checks
 * return true when validation fails and false when it passes.
 */
package com.ixsato.AFC.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class ValidationClass {

    /**
     * Trims before testing, so a string made only of spaces counts as empty.
     */
    public static boolean isEmpty(String s) {
        return android.text.TextUtils.isEmpty(s.trim());
    }

    public static boolean matchPattern(String text, String regexPattern) {
        // An empty text or an empty pattern skips the check and counts as passing. Pattern.matches
        // needs the whole text to match, so the pattern \d+ fails on "12a".
        if (!TextUtils.isEmpty(text) && !regexPattern.isEmpty()) {
            if (!Pattern.matches(regexPattern, text)) {
                return true; //check validation is failed
            }
        }
        return false; //check validation is success
    }

    public static boolean checkMinLength(String str, int minLength) {
        if (!TextUtils.isEmpty(str) || minLength > 0) {
            // Length is measured after trimming: with minLength 3, " ab " trims to "ab" of length
            // 2 and fails.
            if (str.trim().length() < minLength) {
                return true;    //min length validation is failed
            }
        }
        return false;
    }

    public static boolean checkMaxLength(String str, int maxLength) {
        if (!TextUtils.isEmpty(str) || maxLength > 0) {
            // With maxLength 3, "abcd" has length 4 after trimming and fails, while "abc " trims
            // to 3 and passes.
            if (str.trim().length() > maxLength) {
                return true; //max length validation is failed
            }
        }
        return false;
    }
}
