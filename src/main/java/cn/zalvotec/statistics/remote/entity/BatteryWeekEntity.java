package cn.zalvotec.statistics.remote.entity;

import java.util.ArrayList;

/**
 * The days of one week (Sunday to Saturday); tradeDate is its label, e.g. "2026.12.13-12.19".
 */
public class BatteryWeekEntity {
    public String tradeDate;
    public ArrayList<BatteryEntity> mWeekList = new ArrayList<>();
}
