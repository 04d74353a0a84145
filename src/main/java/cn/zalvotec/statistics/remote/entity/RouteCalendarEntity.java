/*
 * Holds one day of the route calendar: the date text, whether that day has a track, and an int
 * flag for whether it falls within 90 days.
 */
package cn.zalvotec.statistics.remote.entity;

import java.io.Serializable;

public class RouteCalendarEntity implements Serializable {
    /**
     * The date starts as an empty string, not null, so the getter returns null only after
     * setCalendarDate(null).
     */
    private String calendarDate = "";//日期
    private boolean isHaveRoute = false;//是否有轨迹
    private int isIncludeIn90Days = 0;//是否包含在90天内（默认 0）

    public int getIsIncludeIn90Days() {
        return isIncludeIn90Days;
    }

    public void setIsIncludeIn90Days(int isIncludeIn90Days) {
        this.isIncludeIn90Days = isIncludeIn90Days;
    }

    public String getCalendarDate() {
        return calendarDate;
    }

    public void setCalendarDate(String calendarDate) {
        this.calendarDate = calendarDate;
    }

    public boolean isHaveRoute() {
        return isHaveRoute;
    }

    public void setHaveRoute(boolean haveRoute) {
        isHaveRoute = haveRoute;
    }
}
