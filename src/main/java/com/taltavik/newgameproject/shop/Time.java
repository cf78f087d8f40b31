package com.taltavik.newgameproject.shop;

/**
 * Time formats of the timers on screen: formatTime takes seconds, formatDuration milliseconds.
 */
public class Time {

    public static long toSeconds(long millis) {
        return millis / 1000L;
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on; a negative time shows as "00:00".
     */
    public static String formatTime(int seconds) {
        if (seconds < 0)
            seconds = 0;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        String text = twoDigits(minutes) + ":" + twoDigits(secs);
        if (hours > 0)
            text = hours + ":" + text;
        return text;
    }

    public static String formatDuration(long millis) {
        return formatTime((int) toSeconds(millis));
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : "" + value;
    }
}
