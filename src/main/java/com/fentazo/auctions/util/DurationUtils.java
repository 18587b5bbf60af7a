package com.fentazo.auctions.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the durations the server sends (an auction's length, a purchase option's extra time).
 */
public class DurationUtils {

    // ISO 8601, e.g. "P1DT2H30M" or "PT90M" or "PT1.5S"
    private static final Pattern ISO_8601 = Pattern.compile(
            "P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");
    // clock style, e.g. "02:30:00", "1 day, 2:30:00" or "3 days 02:30"
    private static final Pattern CLOCK = Pattern.compile(
            "(?:(\\d+) days?,? )?(\\d+):(\\d{1,2})(?::(\\d{1,2}(?:\\.\\d+)?))?");

    /**
     * @param duration ISO 8601 ("P1DT2H") or clock style ("[N day[s][,] ]H:MM[:SS]")
     * @return the duration in milliseconds
     * @throws IllegalArgumentException if the text is in neither form
     */
    public static long getDurationInMillis(String duration) {
        String text = duration.trim();

        Matcher iso = ISO_8601.matcher(text);
        if (iso.matches() && !text.equals("P") && !text.endsWith("T")) {
            return (number(iso.group(1)) * 7 * 24 * 3600 + number(iso.group(2)) * 24 * 3600
                    + number(iso.group(3)) * 3600 + number(iso.group(4)) * 60) * 1000
                    + seconds(iso.group(5));
        }

        Matcher clock = CLOCK.matcher(text);
        if (clock.matches()) {
            return (number(clock.group(1)) * 24 * 3600 + number(clock.group(2)) * 3600
                    + number(clock.group(3)) * 60) * 1000
                    + seconds(clock.group(4));
        }

        throw new IllegalArgumentException("Unknown duration format: " + duration);
    }

    private static long number(String group) {
        return group == null ? 0 : Long.parseLong(group);
    }

    private static long seconds(String group) {
        return group == null ? 0 : Math.round(Double.parseDouble(group) * 1000);
    }
}
