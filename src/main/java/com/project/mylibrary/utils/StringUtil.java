/*
 * String joining helper.
 */
package com.project.mylibrary.utils;

public class StringUtil {

    /**
     * 拼接两个字符串
     */
    public static String contact(String first, String second) {
        // A null argument appears as the text "null".
        return first + second;
    }
}
