package cn.zalvotec.map.data.remote.model;

/**
 * Tdate ("yyyy-MM-dd") comes from the server; the other fields are a calendar cell: dateType 0 a
 * blank before the 1st, 1 a day outside the range, 2 a day that can be picked.
 */
public class DateModel {
    public String Tdate;
    public String date;
    public int dateType = 2;
    public boolean hasRoute;
    public boolean isToday;
}
