/*
 * Request body for saving a one-key fence for one terminal.
 */
package cn.zalvotec.device.data.romote.request;

/**
 * 一键围栏保存请求体：BRegion 为 "经度,纬度;半径"
 */
public class SaveFenceModel {
    public int TerId;
    public String FenceName;
    public String BRegion;
    public int AlarmType;
    public String account;
    public String password;
}
