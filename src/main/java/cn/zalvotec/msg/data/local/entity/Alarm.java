/*
 * Alarm record that Gson decodes from server replies and stores whole as local JSON, so IsRead
 * persists.
 */
package cn.zalvotec.msg.data.local.entity;

import java.io.Serializable;

/**
 * 告警：服务器字段，IsRead 只在本地（已读状态随列表存入本地库）
 */
public class Alarm implements Serializable {
    public String TerName;
    public String CreateTime;
    public String AlarmContent;
    public String PushContent;
    public double Latitude;
    public double Longitude;
    public boolean IsRead;
}
