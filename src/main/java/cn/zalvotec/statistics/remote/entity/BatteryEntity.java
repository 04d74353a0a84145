package cn.zalvotec.statistics.remote.entity;

import java.io.Serializable;

/**
 * One day of the battery history; tradeDate is "yyyyMMdd".
 */
public class BatteryEntity implements Serializable {
    public String tradeDate;
    public double voltageValue;
    public double mileageValue;
}
