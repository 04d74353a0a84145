package cn.zalvotec.statistics.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * The first day of the month some months ago, "yyyy-MM-dd"; e.g. 3 on 2026-12-17 gives 2026-09-01.
     */
    public static String getSevralMonthsAgoAndFirstDayTime(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -months);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Today, "yyyy-MM-dd".
     */
    public static String getStringDateShort() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
