/*
 * Formats and compares calendar days as yyyy-MM-dd text in the default time zone; comparison works
 * on whole days, not on times.
 */
package com.tencent.tmsecure.dksdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day stamps for the one-trial-a-day rule.
 */
public class DataUtils {
    private static final String PATTERN = "yyyy-MM-dd";

    public static String getDateToString(long millis) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(millis));
    }

    /**
     * True when the day is before today.
     */
    public static boolean IsYesterday(String day) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        // Formatting then parsing now drops the time of day, so today's own date string is not
        // before it and gives false.
        Date today = format.parse(getDateToString(System.currentTimeMillis()));
        // Text that doesn't match the pattern throws ParseException to the caller.
        return format.parse(day).before(today);
    }
}
