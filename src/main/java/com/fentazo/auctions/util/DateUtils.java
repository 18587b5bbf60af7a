package com.fentazo.auctions.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts shown in the lists and details (in the device's time zone), and the time left until a date.
 */
public class DateUtils {

    public static final String TAG = DateUtils.class.getSimpleName();

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * @return e.g. "2d 4h", "3h 12m" or "5m 10s" until the date, or "" when it has passed
     */
    public static String convertDateToTimeLeftString(Date date) {
        if (date == null) {
            return "";
        }
        return convertDateToTimeLeftString(date.getTime() - System.currentTimeMillis());
    }

    public static String convertDateToTimeLeftString(long millisLeft) {
        if (millisLeft <= 0) {
            return "";
        }
        long days = millisLeft / DAY;
        long hours = (millisLeft % DAY) / HOUR;
        long minutes = (millisLeft % HOUR) / MINUTE;
        long seconds = (millisLeft % MINUTE) / SECOND;

        if (days > 0) {
            return String.format(Locale.US, "%dd %dh", days, hours);
        } else if (hours > 0) {
            return String.format(Locale.US, "%dh %dm", hours, minutes);
        } else {
            return String.format(Locale.US, "%dm %ds", minutes, seconds);
        }
    }

    /**
     * @return e.g. "March 5, 2016"
     */
    public static String convertDateToFullString(Date date) {
        return format("MMMM d, yyyy", date);
    }

    /**
     * @return e.g. "Saturday, March 5, 2016 7:00 PM"
     */
    public static String convertDateAndTimeToFullString(Date date) {
        return format("EEEE, MMMM d, yyyy h:mm a", date);
    }

    /**
     * @return e.g. "Mar 5, 2016 7:00 PM"
     */
    public static String convertDateToTimeString(Date date) {
        return format("MMM d, yyyy h:mm a", date);
    }

    /**
     * @return e.g. "7:02:15 PM"
     */
    public static String convertDateToTime(Date date) {
        return format("h:mm:ss a", date);
    }

    /**
     * @param duration a duration in one of the forms {@link DurationUtils} reads; none or an unreadable one adds nothing
     * @return the date plus the duration
     */
    public static Date getDateWithDuration(Date date, String duration) {
        if (date == null || duration == null) {
            return date;
        }
        try {
            return new Date(date.getTime() + DurationUtils.getDurationInMillis(duration));
        } catch (IllegalArgumentException e) {
            LogUtil.LOGW(TAG, "Unreadable duration: %s", duration);
            return date;
        }
    }

    private static String format(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
