/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into display text. Times from today, yesterday or the
 * day before get a localized prefix and keep only their clock part; other parsable times come back
 * unchanged, and bad input gives "".
 */
package com.zalvotec.appelectrocar.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zalvotec.appelectrocar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * 将传递进来的时间转成用于显示的时间
     */
    public static String getShowTime(Context context, String time) {
        String str = "";

        // A value with no ':' cannot hold a clock part, so it is rejected before parsing.
        if (TextUtils.isEmpty(time) || !time.contains(":")) return "";

        try {

            Calendar systemTime = Calendar.getInstance(); // 系统时间
            systemTime.setTime(new Date(System.currentTimeMillis()));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Calendar timeCal = Calendar.getInstance();
            // If parsing fails, the ParseException is caught and str is still "", so the method
            // returns "".
            timeCal.setTime(simpleDateFormat.parse(time));

            int year = timeCal.get(Calendar.YEAR);
            if (year == systemTime.get(Calendar.YEAR)) {
                // Day numbers are compared only within the same calendar year. For example, day 40
                // now and day 38 in the value gives 2 and the "two days ago" prefix. A time from
                // late last year, or a future time, keeps its full text.
                int day = systemTime.get(Calendar.DAY_OF_YEAR) - timeCal.get(Calendar.DAY_OF_YEAR);
                switch (day) {
                    case 0:
                        // split(" ")[1] keeps the part after the first space, such as "08:30:00".
                        time = context.getString(R.string.user_main_new_refresh_at_today) + time.split(" ")[1];//今天
                        break;
                    case 1:
                        time = context.getString(R.string.user_main_new_refresh_at_yestoday) + time.split(" ")[1];//昨天
                        break;
                    case 2:
                        time = context.getString(R.string.user_main_new_refresh_at_two_days_ago) + time.split(" ")[1];//前天
                        break;
                }
            }

            str = time;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }
}
