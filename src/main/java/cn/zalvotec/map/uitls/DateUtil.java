package cn.zalvotec.map.uitls;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Times as "yyyy-MM-dd HH:mm", the format of the trail replay pickers.
 */
public class DateUtil {

    private static String format(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(c.getTime());
    }

    private static Calendar startOfDay(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    public static String getNowTime() {
        return format(Calendar.getInstance());
    }

    public static String getTodayTime() {
        return format(startOfDay(0));
    }

    public static String getYesterdayTime() {
        return format(startOfDay(1));
    }

    /** Monday 00:00 of this week. */
    public static String getFirstDayOfWeekTime() {
        Calendar c = startOfDay(0);
        int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -fromMonday);
        return format(c);
    }

    /** 00:00 of the day 90 days ago: the earliest start the trail query accepts. */
    public static String get90DaysAgoTime() {
        return format(startOfDay(90));
    }
}
