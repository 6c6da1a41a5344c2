package com.kg.v1.user.utils;

import android.text.TextUtils;

/**
 * Checks of the sign-in inputs: an 11 digit phone, a 4 digit SMS code, a 6 to 20 character
 * password.
 */
public class InputValidator {

    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("\\d{11}");
    }

    public static boolean isValidVerifyCode(String code) {
        return !TextUtils.isEmpty(code) && code.matches("\\d{4}");
    }

    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20;
    }
}
