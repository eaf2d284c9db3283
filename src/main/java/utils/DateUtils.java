/*
 * Parses a date string with a SimpleDateFormat pattern into Unix seconds.
 */
package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 按格式解析日期，返回Unix时间戳（秒），解析失败返回0
     */
    public static long dateToTimestamp(String pattern, String date) {
        try {
            // getTime is in milliseconds, so dividing by 1000 gives seconds; the default time zone
            // applies, and an unparsable string returns 0.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime() / 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }
}
