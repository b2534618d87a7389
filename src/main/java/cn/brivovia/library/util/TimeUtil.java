package cn.brivovia.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * A time from a page: milliseconds since the epoch, or a local "yyyy-MM-dd HH:mm:ss" date.
     * Returns 0 when the text is neither.
     */
    public static long parseTime(String time) {
        String text = time.trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException ignored) {
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Seconds left as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatRemainingTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
