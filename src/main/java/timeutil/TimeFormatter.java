package timeutil;

/**
 * Elapsed times in milliseconds as text for the recording timers. The pattern is "m:ss" or
 * "mm:ss": minutes (padded to two digits for "mm") and seconds.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(long millis, String pattern) {
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        String min = pattern.startsWith("mm") && minutes < 10 ? "0" + minutes : String.valueOf(minutes);
        return min + ":" + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
    }

    /** A recording length; the same text as {@link #format}. */
    public static String formatDuration(long millis, String pattern) {
        return format(millis, pattern);
    }
}
