/*
 * Turns a video duration in milliseconds into clock text for the thumbnail badge, and a time in
 * seconds into a yyyy-MM-dd date.
 */
package com.renvafen.albums.selector.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * 时间格式转换
 */
public class TimeUtils {

    /**
     * 视频时间
     *
     * @param time ms
     */
    public static String formatDuration(int time) {

        // Zero, negative and unknown durations all show "00:00".
        if (time <= 0) {
            return "00:00";
        }
        if (time < DateUtils.DAY_IN_MILLIS) {

            // Example: 3,725,000 ms gives 3725 s, which is 1 h 2 min 5 s and prints "1:02:05";
            // 65,000 ms has no hours and prints "01:05". Hours are not zero-padded.
            int totalSeconds = time / 1000;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;

            StringBuilder builder = new StringBuilder();
            Formatter formatter = new Formatter(builder, Locale.getDefault());
            return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds)
                    .toString() : formatter.format("%02d:%02d", minutes, seconds).toString();

        } else {
            // Any duration of a day or longer is shown as the fixed cap "24:00:00".
            return "24:00:00";
        }
    }

    /**
     * yyyy-MM-dd
     *
     * @param time second
     */
    public static String formatDate(long time) {
        // The input is in seconds and is multiplied by 1000 for Date. The default time zone
        // applies, and zero or negative input returns the fixed epoch text.
        return time <= 0 ? "1970-01-01" : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time * 1000));
    }
}
