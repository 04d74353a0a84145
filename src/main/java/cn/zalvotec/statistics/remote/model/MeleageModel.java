package cn.zalvotec.statistics.remote.model;

/**
 * One bar of the ride statistics: a day, a week or a month with its summed values.
 */
public class MeleageModel {
    public int TimeYear;
    public String StartDate;
    public String EndDate;
    public String StrngDate;
    public String NowDate;
    public double SumTotalMileage;
    public double SumAvgSpeed;
    public int SumInterval;
    public int SumCount;
    public double MaxMileages;
}
