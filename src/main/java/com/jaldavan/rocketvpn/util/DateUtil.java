/*
 * Formats millisecond times as dates for display, in the device's time zone, with an empty text
 * for null.
 */
package com.jaldavan.rocketvpn.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * The date alone, e.g. 2026-12-16; null gives an empty text.
     */
    public static String formatDateMilliSecond(Long mills) {
        return format("yyyy-MM-dd", mills);
    }

    /**
     * Date and time, e.g. 2026-12-16 23:05.
     */
    public static String formatTimeMilliSecond(Long mills) {
        return format("yyyy-MM-dd HH:mm", mills);
    }

    private static String format(String pattern, Long mills) {
        if (mills == null) {
            return "";
        }
        // Locale.US keeps ASCII digits; a new formatter per call means none is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(mills));
    }
}
