/*
 * Converts between epoch milliseconds and yyyy-MM-dd HH:mm:ss strings in the default time zone. It
 * also checks whether the current local time lies in an hour-and-minute window, including windows
 * that wrap past midnight.
 */
package cn.zalvotec.msg.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public static String getStringFromLong(long value) {
        Date date1 = new Date(value);
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdf.format(date1);
    }

    public static long convertTimeToLong(String time) {
        if (time != null && time.length() > 1) {
            // Strings of 23 or more characters are cut to their first 19, which drops fractional
            // seconds; shorter strings are parsed whole once any T becomes a space.
            if (time.length() >= 23) {
                time = time.substring(0, 19);
            }
            time = time.replace("T", " ");
            Calendar calendar = Calendar.getInstance();
            try {
                // If parsing fails, the calendar keeps its current time, so the method returns the
                // current time and not 0.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return calendar.getTimeInMillis();
        }
        // A null string, or one of zero or one character, returns 0.
        return 0L;
    }

    /**
     * 判断当前时间是否在时间段之内
     *
     * @param beginHour 小时
     * @param beginMin  分钟
     * @param endHour   小时
     * @param endMin    分钟
     * @return true表示在时间段内，false表示不在时间段内
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour,
                                               int endMin) {
        boolean result = false;
        final long aDayInMillis = 1000 * 60 * 60 * 24;
        final long currentTimeMillis = System.currentTimeMillis();

        Time now = new Time();
        now.set(currentTimeMillis);

        Time startTime = new Time();
        startTime.set(currentTimeMillis);
        startTime.hour = beginHour;
        startTime.minute = beginMin;

        Time endTime = new Time();
        endTime.set(currentTimeMillis);
        endTime.hour = endHour;
        endTime.minute = endMin;

        // When start is not before end, as with 22:00 to 8:00 or equal times, the window wraps.
        // Start moves back one day, so the first check covers yesterday 22:00 to today 8:00, and
        // the second accepts any time from today 22:00 on. At 23:00 the first check fails, the
        // second passes, and the result is true.
        if (!startTime.before(endTime)) {
            // 跨天的特殊情况（比如22:00-8:00）
            startTime.set(startTime.toMillis(true) - aDayInMillis);
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
            Time startTimeInThisDay = new Time();
            startTimeInThisDay.set(startTime.toMillis(true) + aDayInMillis);
            if (!now.before(startTimeInThisDay)) {
                result = true;
            }
        } else {
            // 普通情况(比如 8:00 - 14:00)
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
        }
        return result;
    }

}
