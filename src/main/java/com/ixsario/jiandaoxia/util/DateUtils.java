package com.ixsario.jiandaoxia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the "yyyy-MM-dd HH:mm:ss" form that requests use for their timestamp.
 */
public class DateUtils {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Now, e.g. "2024-05-01 09:30:00". */
    public static String getCurrentDate() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }

    /** Epoch milliseconds of a "yyyy-MM-dd HH:mm:ss" text; 0 when it does not parse. */
    public static long getStringToDate(String date) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
