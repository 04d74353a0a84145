/*
 * Describes one fence: id and name, radius strings for two coordinate systems, type codes, audit
 * fields and a terminal count. getMeter is the only method that does more than get or set a field.
 * It reads the radius in metres from the Baidu string.
 */
package com.zalvotec.appelectrocar.entity;

import java.io.Serializable;

public class TerFence implements Serializable {

	private int fenceId;
	
	private String fenceName;

	/**
	 * Semicolon-separated text; getMeter reads the part after the first semicolon as the radius.
	 */
	private String BaiduLatLngRadius;

	private String GoogleLatLngRadius;

	private String AlarmType;

	private int FenceType;

	private int CoordType;

	private String CreateTime;

	private String CreateUser;

	private String UpdateTime;

	private String UpdateUser;

	private String Remark;

	private int TerCount;

	public String getFenceName() {
		return fenceName;
	}

	public void setFenceName(String fenceName) {
		this.fenceName = fenceName;
	}

	public int getFenceId() {
		return fenceId;
	}

	public void setFenceId(int fenceId) {
		this.fenceId = fenceId;
	}

	public String getBaiduLatLngRadius() {
		return BaiduLatLngRadius;
	}

	public void setBaiduLatLngRadius(String baiduLatLngRadius) {
		BaiduLatLngRadius = baiduLatLngRadius;
	}

	public String getGoogleLatLngRadius() {
		return GoogleLatLngRadius;
	}

	public void setGoogleLatLngRadius(String googleLatLngRadius) {
		GoogleLatLngRadius = googleLatLngRadius;
	}

	public String getAlarmType() {
		return AlarmType;
	}

	public void setAlarmType(String alarmType) {
		AlarmType = alarmType;
	}

	public int getFenceType() {
		return FenceType;
	}

	public void setFenceType(int fenceType) {
		FenceType = fenceType;
	}

	public int getCoordType() {
		return CoordType;
	}

	public void setCoordType(int coordType) {
		CoordType = coordType;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getCreateUser() {
		return CreateUser;
	}

	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public String getUpdateUser() {
		return UpdateUser;
	}

	public void setUpdateUser(String updateUser) {
		UpdateUser = updateUser;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public int getTerCount() {
		return TerCount;
	}

	public void setTerCount(int terCount) {
		TerCount = terCount;
	}

	/**
	 * Splits the Baidu string on ';' and parses element 1 as a float, so "x;250" gives 250.0. A
	 * null string throws NullPointerException. A string without ';' throws
	 * ArrayIndexOutOfBoundsException. A non-numeric second part throws NumberFormatException.
	 */
	public float getMeter() {
		return Float.valueOf(getBaiduLatLngRadius().split(";")[1]);
	}
}
