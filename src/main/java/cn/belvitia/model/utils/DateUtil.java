package cn.belvitia.model.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Moodle times are seconds since 1970; these turn them into display text in the device's time
 * zone.
 */
public class DateUtil {

    /**
     * Short text for a list row, e.g. "03-15 14:05".
     */
    public static String transformMoodleToSecond(long time) {
        return transformMoodleToTimeByUsers(time, "MM-dd HH:mm");
    }

    /**
     * Text in the caller's SimpleDateFormat pattern, e.g. "MM月dd日 hh:mm:ss".
     */
    public static String transformMoodleToTimeByUsers(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time * 1000));
    }
}
