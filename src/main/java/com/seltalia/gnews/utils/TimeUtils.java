/*
 * Plain arithmetic on millisecond and second counts: countdown formatting, an age check against
 * the current wall-clock time, and a seconds-to-minutes conversion.
 */
package com.seltalia.gnews.utils;

import java.util.Locale;

/** Time helpers. */
public class TimeUtils {

    private TimeUtils() {
    }

    /** A countdown as "mm:ss" (minutes not capped at 59), e.g. 65000 gives "01:05". */
    public static String formatTime(int millis) {
        // Negative values are clamped to zero. For example, 3,725,000 ms is 3725 s, which formats
        // as "62:05".
        long totalSeconds = Math.max(0, millis) / 1000L;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * True when more than the given minutes have passed since timeMillis (a
     * System.currentTimeMillis() value).
     */
    public static boolean isExpired(long timeMillis, int minutes) {
        // The comparison is strict, so exactly the limit is not yet expired. The long multiplier
        // keeps large minute counts from overflowing int.
        return System.currentTimeMillis() - timeMillis > minutes * 60_000L;
    }

    /** Seconds as whole minutes, rounded down. */
    public static int toMinutes(int seconds) {
        // Integer division; for example, 119 s gives 1.
        return seconds / 60;
    }
}
