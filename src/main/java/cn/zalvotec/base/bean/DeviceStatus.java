/*
 * Plain data holder for one device status reading, with fields named as the server sends them.
 */
package cn.zalvotec.base.bean;

import java.io.Serializable;

/**
 * 设备状态：温度、外电电压、剩余电量、续航里程
 */
public class DeviceStatus implements Serializable {
    public double Temp;
    public double OutVoltage;
    public int RemainOilPer;
    public double EnduranceMileage;
}
