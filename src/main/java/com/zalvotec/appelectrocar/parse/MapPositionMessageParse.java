/*
 * Turns one device-position JSON string from the server into a Device by copying each known key
 * into its setter. Times become longs, coordinates become doubles, and the coded fields (follow
 * flag, locate type, run status) become app values. Fields are read in a fixed order with
 * getString, so a missing key or a number that fails to parse throws; the outer catch logs it and
 * returns the Device with only the fields set before that point. Locate-type labels come from
 * string resources, which is why a Context is needed. A null string or text that is not valid JSON
 * returns null instead.
 */
package com.zalvotec.appelectrocar.parse;

import android.content.Context;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.util.TimeUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPositionMessageParse {

	/**
	 * 设备定位信息
	 * 
	 * @param obj 设备 JSON 字符串
	 * @return 解析出的设备，obj 为 null 或无法解析时返回 null
	 */
	public static Device parsePositionDeviceJson(String obj, Context context) {
		// Created before parsing so that the outer catch can still return whatever fields were
		// filled in when a later step throws.
		Device device = new Device();
		try {
			new TimeUtil();
			JSONObject jsonObj = null;
			if (obj == null) {
				return null;
			} else {
				try {
					// Malformed JSON throws here and returns null; only failures after this point
					// give back a partly filled Device.
					jsonObj = new JSONObject(obj);
					if (jsonObj == null) {
						return null;
					}
				} catch (JSONException e) {
					// 解析错误
					e.printStackTrace();
					return null;
				}

				/************* 报警信息 *************/
				if (jsonObj.getString("AlarmContent") != null
						&& jsonObj.getString("AlarmContent") != "null"
						&& jsonObj.getString("AlarmContent").length() > 0) {
					device.setAlarmContent(jsonObj.getString("AlarmContent"));
				}

				/************* 报警时间 *************/
				if (jsonObj.getString("AlarmTime") != null
						&& jsonObj.getString("AlarmTime") != "null"
						&& jsonObj.getString("AlarmTime").length() > 0) {
					device.setAlarmDt(TimeUtil.convertTimeToLong((jsonObj
							.getString("AlarmTime"))));
				}

				/************* 最后指令时间 *************/
				if (jsonObj.getString("LastComTime") != null
						&& jsonObj.getString("LastComTime") != "null"
						&& jsonObj.getString("LastComTime").length() > 0) {
					device.setLastCmdDt(TimeUtil.convertTimeToLong((jsonObj
							.getString("LastComTime"))));
				}
				/************* 关注信息 *************/
				if (jsonObj.optString("IsAttent") != null
						&& jsonObj.getString("IsAttent") != "null"
						&& jsonObj.optString("IsAttent").length() > 0) {
					// -1 marks a value that is neither flag, and in that case setFollow is not
					// called at all.
					int follow = -1;
					// false 0 未关注
					if ("false".endsWith(jsonObj.optString("IsAttent"))) {
						follow = 0;
					}
					// true 1 已关注
					else if ("true".endsWith(jsonObj.optString("IsAttent"))) {
						follow = 1;
					}
					if (follow != -1)
						device.setFollow(follow);
				}
				/************* 方向信息 *************/
				if (jsonObj.optString("Direction") != null
						&& jsonObj.getString("Direction") != "null") {
					// optInt yields 0 when Direction is not a number, so a non-numeric direction
					// is stored as 0 rather than ending the parse.
					device.setDirect(jsonObj.optInt("Direction"));
				}
				/************* 设备IMEI **************/
				if (jsonObj.optString("IMEI") != null
						&& jsonObj.getString("IMEI") != "null") {
					device.setImeiNo(jsonObj.getString("IMEI"));
				}
				/***** 设备经纬度(纬度)（Double） *****/
				if (jsonObj.getString("BLatitude") != null
						&& jsonObj.getString("BLatitude") != "null"
						&& jsonObj.getString("BLatitude").length() > 0) {
					// A non-numeric latitude makes parseDouble throw NumberFormatException, which
					// the outer catch turns into a partial Device.
					device.setLat(Double.parseDouble(jsonObj
							.getString("BLatitude")));

				}

				/********** 定位类型 ************/
				if (jsonObj.getString("LocateType") != null
						&& jsonObj.getString("LocateType") != "null"
						&& jsonObj.getString("LocateType").length() > 0) {
					// Codes 1, 4 and 5 share the wei_xin_station label, 2 gives base_station, 3
					// gives type_24G_text, 6 gives wifi_text and 8 gives nashi. Any other code,
					// such as 7, falls back to weizhi. Because the value is non-empty, each
					// single-character endsWith test matches only that exact code.
					String str = "null";

					if ("1".endsWith(jsonObj.optString("LocateType"))) {
						str = context.getResources().getString(
								R.string.wei_xin_station);
					} else if ("2".endsWith(jsonObj.optString("LocateType"))) {
						str = context.getResources().getString(
								R.string.base_station);

					} else if ("4".endsWith(jsonObj.optString("LocateType"))) {
						str = context.getResources().getString(
								R.string.wei_xin_station);
					} else if ("5".endsWith(jsonObj.optString("LocateType"))) {
						str = context.getResources().getString(
								R.string.wei_xin_station);
					} else if ("8".endsWith(jsonObj.optString("LocateType"))) {
						str = context.getResources().getString(R.string.nashi);
					} else if ("3".endsWith(jsonObj.optString("LocateType"))) {
						str = context.getResources().getString(
								R.string.type_24G_text);
					} else if ("6".endsWith(jsonObj.optString("LocateType"))) {
						str = context.getResources().getString(
								R.string.wifi_text);
					} else {
						str = context.getResources().getString(R.string.weizhi);
					}

					device.setLocateType(str);
				}

				/***** 设备经纬度（百度经度）*****/
				if (jsonObj.getString("BLongitude") != null
						&& jsonObj.getString("BLongitude") != "null"
						&& jsonObj.getString("BLongitude").length() > 0) {
					// Three coordinate pairs are kept side by side: B-prefixed keys go to
					// setLat/setLon, plain Latitude/Longitude go to the Gps setters, and
					// M-prefixed keys go to setgLat/setgLon.
					device.setLon(Double.parseDouble(jsonObj
							.getString("BLongitude")));
				}

				/***** 设备经纬度（GPS 经度）*****/
				if (jsonObj.getString("Longitude") != null
						&& jsonObj.getString("Longitude") != "null"
						&& jsonObj.getString("Longitude").length() > 0) {
					device.setLonGps(Double.parseDouble(jsonObj
							.getString("Longitude")));
				}

				/***** 设备经纬度（GPS 纬度）*****/
				if (jsonObj.getString("Latitude") != null
						&& jsonObj.getString("Latitude") != "null"
						&& jsonObj.getString("Latitude").length() > 0) {
					device.setLatGps(Double.parseDouble(jsonObj
							.getString("Latitude")));
				}
				/************* 电池电量 **************/
				if (jsonObj.getString("PowerRate") != null
						&& jsonObj.getString("PowerRate") != "null"
						&& jsonObj.getString("PowerRate").length() > 0) {
					// PowerRate must be an integer string; a value like 85.5 makes parseInt throw
					// and stops parsing here.
					device.setPowerRate(Integer.parseInt(jsonObj
							.getString("PowerRate")));
				}
				/***** 设备经纬度（MLongitude 经度）*****/
				if (jsonObj.getString("MLongitude") != null
						&& jsonObj.getString("MLongitude") != "null"
						&& jsonObj.getString("MLongitude").length() > 0) {
					device.setgLon(Double.parseDouble(jsonObj
							.getString("MLongitude")));
				}

				/***** 设备经纬度（MLatitude 纬度）*****/
				if (jsonObj.getString("MLatitude") != null
						&& jsonObj.getString("MLatitude") != "null"
						&& jsonObj.getString("MLatitude").length() > 0) {
					device.setgLat(Double.parseDouble(jsonObj
							.getString("MLatitude")));
				}
				/************* GPS信号值 *************/
				if (jsonObj.getString("GpsRate") != null
						&& jsonObj.getString("GpsRate") != "null") {
					// The signal values (GPS, GSM, Dipper) are stored as raw strings with no
					// length check, so an empty string is kept as it is.
					device.setGpsRate(jsonObj.getString("GpsRate"));
				}

				/**************** GSM信号值 ****************/
				if (jsonObj.getString("GsmRate") != null
						&& jsonObj.getString("GsmRate") != "null") {
					device.setGsmRate(jsonObj.getString("GsmRate"));
				}
				/**************** Dipper信号值 ****************/
				if (jsonObj.getString("DipperRate") != null
						&& jsonObj.getString("DipperRate") != "null") {
					device.setDipperRate(jsonObj.getString("DipperRate"));
				}

				/**************** 速度 ****************/
				if (jsonObj.getString("Speed") != null
						&& jsonObj.getString("Speed") != "null"
						&& jsonObj.getString("Speed").length() > 0) {
					String Speed = jsonObj.getString("Speed");
					// Example: "12.5" becomes 12.5f and formats as "12.50", and "3.14159" formats
					// as "3.14". A non-numeric speed throws and ends the parse at this field.
					float speedFloat = Float.parseFloat(Speed);
					DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
					String SpeedResult = decimalFormat.format(speedFloat);//format 返回的是字符串
					device.setRate(SpeedResult);
				}

				/**************** 停车开始时间 ****************/
				if (jsonObj.getString("StopTime") != null
						&& jsonObj.getString("StopTime") != "null") {
					device.setStopDt(jsonObj.getString("StopTime"));
				}

				/**************** 终端ID ****************/
				if (jsonObj.getString("TerId") != null
						&& jsonObj.getString("TerId") != "null"
						&& jsonObj.getString("TerId").length() > 0) {
					device.setTerId(Integer.parseInt(jsonObj.getString("TerId")));
				}
				/**************** 终端名称 ****************/
				if (jsonObj.getString("TerName") != null
						&& jsonObj.getString("TerName") != "null"
						&& jsonObj.getString("TerName").length() > 0) {
					device.setTerName(jsonObj.getString("TerName"));
				}

				/**************** 终端类型ID ****************/
				if (jsonObj.getString("TerId") != null
						&& jsonObj.getString("TerId") != "null"
						&& jsonObj.getString("TerId").length() > 0) {
					// The type ID is filled from the same TerId value that setTerId received
					// above.
					device.setTerTypeID(Integer.parseInt(jsonObj
							.getString("TerId")));
				}
				/**************** 终端类型编码 ****************/
				if (jsonObj.getString("TerTypeCode") != null
						&& jsonObj.getString("TerTypeCode") != "null"
						&& jsonObj.getString("TerTypeCode").length() > 0) {
					device.setTerTypeName(jsonObj.getString("TerTypeCode"));
				}

				/************* 设备运行状态 *****************/
				if (jsonObj.getString("RunStatus") != null
						&& jsonObj.getString("RunStatus") != "null"
						&& jsonObj.getString("RunStatus").length() > 0) {
					// Codes are remapped: "1" to 0, "2" to 1, "3" to 3 and "0" to 4. Any other
					// code still reaches setTerUseStatuse as -1, unlike the follow flag, which is
					// skipped.
					int status = -1;
					if ("1".equals(jsonObj.getString("RunStatus"))) {
						status = 0;
					} else if ("2".equals(jsonObj.getString("RunStatus"))) {
						status = 1;
					} else if ("3".equals(jsonObj.getString("RunStatus"))) {
						status = 3;
					} else if ("0".equals(jsonObj.getString("RunStatus"))) {
						status = 4;
					}
					device.setTerUseStatuse(status);
				}
				
				/************* 设备运行状态名称 *****************/
				if (jsonObj.getString("RunStatusName") != null
						&& jsonObj.getString("RunStatusName") != "null"
						&& jsonObj.getString("RunStatusName").length() > 0) {
					device.setRunStatusName(jsonObj.getString("RunStatusName"));
				}
				/*************  设备最后一次定位时间 ******************/
				if (jsonObj.getString("LocateTime") != null
						&& jsonObj.getString("LocateTime") != "null"
						&& jsonObj.getString("LocateTime").length() > 0) {
					device.setLocateTime(jsonObj.getString("LocateTime"));
				}
				
				/** 停留时间*/
				if (jsonObj.getString("StopTimeSpan") != null
						&& jsonObj.getString("StopTimeSpan") != "null"
						&& !jsonObj.getString("StopTimeSpan").equals("null")) {
					// No length check here, so an empty string is stored; equals("null") compares
					// content and skips the literal text null.
					device.setStopTimeSpan(jsonObj.getString("StopTimeSpan"));
				}
				
				
			}
		} catch (Exception e) {
			// Reached for a missing key or an unparsable number; the Device built so far is still
			// returned below, not null.
			e.printStackTrace();
		}
		return device;

	}
}
