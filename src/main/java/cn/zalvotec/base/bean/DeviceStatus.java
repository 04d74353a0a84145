package cn.zalvotec.base.bean;

import java.io.Serializable;

/**
 * 设备状态：温度、外电电压、剩余电量、续航里程
 */
public class DeviceStatus implements Serializable {
    public int Temp;
    public int OutVoltage;
    public int RemainOilPer;
    public int EnduranceMileage;
}
