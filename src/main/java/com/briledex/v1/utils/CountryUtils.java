package com.briledex.v1.utils;

import java.util.Locale;

public class CountryUtils {

    /**
     * The device's country code, such as "CN".
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
