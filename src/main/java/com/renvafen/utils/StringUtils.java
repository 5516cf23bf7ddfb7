package com.renvafen.utils;

import java.util.regex.Pattern;

/** Checks and display forms for phone numbers and e-mail addresses. */
public final class StringUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private StringUtils() {
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isMobile(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /** Masks the middle four digits of an 11-digit number: 138****8000. */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() != 11) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
