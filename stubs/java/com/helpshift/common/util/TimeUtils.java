package com.helpshift.common.util;

import com.helpshift.common.platform.Platform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Stand-in for Helpshift's time helpers: message times as UTC text with millisecond precision. */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** The formatter of message times; shared, so its use is synchronized. */
    public static final class DateFormatter {

        private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        private DateFormatter() {
        }

        public static synchronized String format(Date date) {
            return FORMAT.format(date);
        }

        static synchronized Date parse(String text) throws ParseException {
            return FORMAT.parse(text);
        }
    }

    /** The device clock's time as message time text. */
    public static String getCurrentTimeString(Platform platform) {
        return DateFormatter.format(new Date());
    }

    /** The epoch milliseconds of a message time text, 0 when it cannot be read. */
    public static long convertToEpochTime(String time) {
        try {
            return DateFormatter.parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
