package cn.zalvotec.statistics.remote;

import cn.zalvotec.base.base.BaseModel;

import java.util.List;

/**
 * Reply of api/TrackLog/GetTrackCountInfo: one row per day (QueryType 3) or per month (QueryType 2).
 */
public class StatisticsModel extends BaseModel {
    public List<ExtraDataBean> ExtraData;

    public static class ExtraDataBean {
        public int TimeYear;
        public int TimeMonth;
        public int TimeNumber;
        public double SumTotalMileage;
        public double SumAvgSpeed;
        public int SumInterval;
        public int SumCount;
    }
}
