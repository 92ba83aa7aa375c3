/*
 * Input checks for sign-up and login forms.
 */
package com.project.mylibrary.utils;

public class MatchesUtils {

    /**
     * 大陆手机号：11 位，1 开头，第二位 3-9
     */
    public static boolean isCheckPhone(String phone) {
        // "12" followed by nine digits fails because the second digit must be 3 to 9, and ten
        // digits fail on length.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 密码至少六位且不能全为数字
     */
    public static boolean passWordMatches(String password) {
        // "123456" fails as all digits, "abc12" fails as too short, "abc123" passes.
        return password != null && password.length() >= 6 && !password.matches("\\d+");
    }
}
