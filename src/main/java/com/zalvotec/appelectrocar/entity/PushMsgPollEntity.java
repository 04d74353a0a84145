/*
 * Carries one alarm message returned by polling: alarm and terminal ids, alarm code and text, time
 * strings, terminal name, a read flag, three coordinate pairs and a total-item count. The read
 * flag and total count are private behind getters and setters, while every other field is public.
 */
package com.zalvotec.appelectrocar.entity;

import java.io.Serializable;

/**
 * 轮询实体
 */
public class PushMsgPollEntity implements Serializable{


	/**
	 * A fixed version id keeps Java serialization from computing one from the class shape, so
	 * adding or removing fields does not by itself make older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;


	public long AlarmId;

    public long TerId;

    public String IMEI;

    public String AlarmCode;

    public String AlarmContent;

    public String StartTime;

    public String EndTime;

    public String IntervalDesc;

    public String CreateTime;

    public String Remark;

    public String TerName;

    /**
     * Stored as an int rather than a boolean, so callers compare against numeric values.
     */
    private int isRead;

    public double Latitude ;

    public double Longitude ;

    public double BLatitude ;

    public double BLongitude  ;

    public double  MLatitude ;

    public double  MLongitude  ;
    public String AlarmTime ;

    public String PushContent;
    private int TotalItems;

	public int getTotalItems() {
		return TotalItems;
	}

	public void setTotalItems(int totalItems) {
		TotalItems = totalItems;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	@Override
	public String toString() {
		// Leaves out the coordinates, AlarmTime and PushContent, so log output from it does not
		// show position or push text.
		return "PushMsgPollEntity [AlarmId=" + AlarmId + ", TerId=" + TerId + ", IMEI=" + IMEI + ", AlarmCode="
				+ AlarmCode + ", AlarmContent=" + AlarmContent + ", StartTime=" + StartTime + ", EndTime=" + EndTime
				+ ", IntervalDesc=" + IntervalDesc + ", CreateTime=" + CreateTime + ", Remark=" + Remark + ", TerName="
				+ TerName + ", isRead=" + isRead + ", TotalItems=" + TotalItems + "]";
	}
    
}
