/*
 * Turns a battery statistics JSON object into a map of summary numbers and per-day entries, and
 * rebuilds a list of month calendars from the start date to today. parseBatteryInfo first indexes
 * Items by day, then walks back one day at a time from today to the start date. In that single
 * pass it fills the per-day lists, the week groups and the month groups, and it finally calls
 * fillCalendar. Each parse clears and refills the calendar field, so the field reflects only the
 * latest call; the Context argument is ignored.
 */
package cn.zalvotec.statistics.utils;

import android.content.Context;

import cn.zalvotec.statistics.remote.entity.BatteryEntity;
import cn.zalvotec.statistics.remote.entity.BatteryWeekEntity;
import cn.zalvotec.statistics.remote.entity.RouteCalendarEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the reply of api/Ter/GetBatteryStatisticsInfo
 * ({Temp, Voltage, Battery, MileageLife, Items: [{Date "yyyy-MM-dd", Voltage, Mileage}]}) into the map
 * BatteryActivity reads, and fills the month calendars of the range.
 */
public class BatteryInfoParse {

    /**
     * One list per month, oldest first: blank cells (2) up to the month's first weekday, then the
     * days, 0 inside the range and 1 outside it; a day with mileage has a route.
     */
    public ArrayList<ArrayList<RouteCalendarEntity>> listRouteCalendarEntities = new ArrayList<>();

    /**
     * Text in the form "yyyyMMdd" sorts in date order, so both loops bound their days by comparing
     * strings.
     */
    private final SimpleDateFormat mDay = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public BatteryInfoParse(Context context) {
    }

    /**
     * Keys: Temp, Voltage, Battery, MileageLife (Double); each day "yyyyMMdd" with its entries;
     * "listDateForSeveralMonths" (days, newest first); "weekList" and "monthList" (newest first,
     * entries in date order; months without entries are left out).
     */
    public HashMap<String, Object> parseBatteryInfo(JSONObject json, String startTime) throws ParseException {
        HashMap<String, Object> map = new HashMap<>();
        // A missing summary key becomes 0.
        map.put("Temp", json.optDouble("Temp", 0));
        map.put("Voltage", json.optDouble("Voltage", 0));
        map.put("Battery", json.optDouble("Battery", 0));
        map.put("MileageLife", json.optDouble("MileageLife", 0));

        HashMap<String, BatteryEntity> byDay = new HashMap<>();
        JSONArray items = json.optJSONArray("Items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            BatteryEntity entity = new BatteryEntity();
            // Removing the dashes from "yyyy-MM-dd" gives the same key form as mDay; when two
            // items share a date, the later one wins.
            entity.tradeDate = item.optString("Date").replace("-", "");
            entity.voltageValue = item.optDouble("Voltage", 0);
            entity.mileageValue = item.optDouble("Mileage", 0);
            byDay.put(entity.tradeDate, entity);
        }

        Calendar start = Calendar.getInstance();
        // startTime must be "yyyy-MM-dd", and a parse failure reaches the caller as
        // ParseException.
        start.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(startTime));
        String first = mDay.format(start.getTime());
        Calendar day = Calendar.getInstance();
        // day starts at the current moment, but only its date is ever formatted, so the time of
        // day has no effect.
        String today = mDay.format(day.getTime());

        ArrayList<String> dates = new ArrayList<>();
        ArrayList<BatteryWeekEntity> weekList = new ArrayList<>();
        ArrayList<ArrayList<BatteryEntity>> monthList = new ArrayList<>();
        BatteryWeekEntity week = null;
        ArrayList<BatteryEntity> month = null;
        String monthKey = null;
        // Both today and the start day are included; a start three days back gives four dates, and
        // a start after today gives none.
        for (String date = today; date.compareTo(first) >= 0; day.add(Calendar.DATE, -1), date = mDay.format(day.getTime())) {
            dates.add(date);
            BatteryEntity entity = byDay.get(date);
            ArrayList<BatteryEntity> dayList = new ArrayList<>();
            if (entity != null) {
                dayList.add(entity);
            }
            // Every day in the range gets a key, with an empty list when the day has no item.
            map.put(date, dayList);
            // Going back in time, a week starts at its Saturday.
            if (week == null || day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                // The first day visited, today, also opens a week whatever its weekday, so the
                // newest week may be partial.
                week = new BatteryWeekEntity();
                week.tradeDate = weekLabel(day);
                weekList.add(week);
            }
            // A change in the "yyyyMM" prefix starts a new month list, which is not yet added to
            // monthList.
            if (!date.substring(0, 6).equals(monthKey)) {
                monthKey = date.substring(0, 6);
                month = new ArrayList<>();
            }
            if (entity != null) {
                // Walking backwards, inserting at index 0 leaves each week and month in date
                // order.
                week.mWeekList.add(0, entity);
                // A month list is added at its first entry, because entries are the only thing
                // ever put into it.
                if (month.isEmpty()) {
                    monthList.add(month);
                }
                month.add(0, entity);
            }
        }
        map.put("listDateForSeveralMonths", dates);
        map.put("weekList", weekList);
        map.put("monthList", monthList);
        fillCalendar(start, byDay, first, today);
        return map;
    }

    private String weekLabel(Calendar day) {
        Calendar sunday = (Calendar) day.clone();
        // SUNDAY is 1, so this moves back DAY_OF_WEEK minus 1 days; a Wednesday (4) moves back 3
        // days to its Sunday.
        sunday.add(Calendar.DATE, Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK));
        Calendar saturday = (Calendar) sunday.clone();
        saturday.add(Calendar.DATE, 6);
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(sunday.getTime()) + "-"
                + new SimpleDateFormat("MM.dd", Locale.US).format(saturday.getTime());
    }

    /**
     * Builds one list per month, from the start date's month through the month that contains
     * today.
     */
    private void fillCalendar(Calendar start, HashMap<String, BatteryEntity> byDay, String first, String today) {
        listRouteCalendarEntities.clear();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = (Calendar) start.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        while (mDay.format(day.getTime()).compareTo(today) <= 0) {
            ArrayList<RouteCalendarEntity> monthDays = new ArrayList<>();
            // A month whose first day is a Tuesday (3) gets two blank cells, for Sunday and
            // Monday.
            for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
                RouteCalendarEntity blank = new RouteCalendarEntity();
                blank.setIsIncludeIn90Days(2);
                monthDays.add(blank);
            }
            int thisMonth = day.get(Calendar.MONTH);
            // The inner loop leaves day on the first of the next month, which the outer condition
            // then checks against today.
            while (day.get(Calendar.MONTH) == thisMonth) {
                String date = mDay.format(day.getTime());
                RouteCalendarEntity entity = new RouteCalendarEntity();
                entity.setCalendarDate(format.format(day.getTime()));
                // Days of the first month before the start date, and days of the last month after
                // today, get 1.
                entity.setIsIncludeIn90Days(date.compareTo(first) >= 0 && date.compareTo(today) <= 0 ? 0 : 1);
                // A day counts as having a route only when it has an entry with mileage above
                // zero.
                entity.setHaveRoute(byDay.containsKey(date) && byDay.get(date).mileageValue > 0);
                monthDays.add(entity);
                day.add(Calendar.DATE, 1);
            }
            listRouteCalendarEntities.add(monthDays);
        }
    }
}
