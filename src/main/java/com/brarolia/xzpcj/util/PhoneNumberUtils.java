package com.brarolia.xzpcj.util;

/** Phone number checks. */
public class PhoneNumberUtils {

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean isMobile(String number) {
        // matches() needs the whole string to fit, so spaces or a prefix fail.
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
