/*
 * Grades a password as low, medium or strong by counting how many of three character classes it
 * contains: letters, digits and symbols. Passwords shorter than six characters after trimming are
 * always low.
 */
package com.eldero.common.util;

import java.util.regex.Pattern;

/**
 * 检验密码的强度
 */

public class CheckPwdStrong {
    private static final Pattern letterPattern = Pattern.compile("[a-zA-Z]+");
    private static final Pattern digitPattern = Pattern.compile("[0-9]+");
    /**
     * \W excludes the underscore, so _+ is added to count it as a symbol; spaces also match \W.
     */
    private static final Pattern symbolPattern = Pattern.compile("\\W+|_+");

    /**低密码强度**/
    public static final int PWDSLEVEL_L = 0;
    /**中密码强度**/
    public static final int PWDSLEVEL_M = 1;
    /**强密码强度**/
    public static final int PWDSLEVEL_S = 2;


    /**
     * @return 密码强度等级
     */
    public static Integer check(String password) {
        Integer result = PWDSLEVEL_L;
        // Length is measured after trimming, but the class checks below use the untrimmed
        // password.
        if (password == null || password.trim().length() < 6) {
            result = PWDSLEVEL_L;
        } else {
            // Counts the character classes present, from 0 to 3.
            int leng = 0;
            if (letterPattern.matcher(password).find()) {
                leng = leng + 1;
            }
            if (digitPattern.matcher(password).find()) {
                leng = leng + 1;
            }
            if (symbolPattern.matcher(password).find()) {
                leng = leng + 1;
            }

            // Example: "abc123" has letters and digits, 2 classes, medium; "abc12!" has 3, strong;
            // "abcdefg" has 1, low.
            switch (leng) {
                case 0:
                    result = PWDSLEVEL_L;
                    break;
                case 1:
                    result = PWDSLEVEL_L;
                    break;
                case 2:
                    result = PWDSLEVEL_M;
                    break;
                case 3:
                    result = PWDSLEVEL_S;
                    break;
                case 4:
                    result = PWDSLEVEL_S;
                    break;
            }
        }

        return result;
    }

}
