/*
 * Converts a paged device-list response into Device objects for display, one per entry of the
 * Items array. Each entry's fields are copied in a fixed order: numeric strings are parsed, server
 * codes for location source and run status are translated to app values, and times are converted
 * through TimeUtil. Strict getString reads mean a missing key or a non-numeric value throws; the
 * single catch then returns the devices finished so far, dropping the failing entry and all after
 * it.
 */
package com.zalvotec.appelectrocar.parse;

import android.content.Context;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListDeviceParse {

    @SuppressWarnings("unused")
    public static ArrayList<Device> parseDeviceJson(JSONObject jsonObject,
                                                    Context context) {
        ArrayList<Device> devices = new ArrayList<Device>();
        try {

            TimeUtil timeUtil = new TimeUtil();
            // Items is read as text and reparsed; if it is absent, optString yields an empty
            // string, the JSONArray constructor throws, and an empty list comes back.
            JSONArray terArray = new JSONArray(jsonObject.optString("Items"));

            for (int i = 0; i < terArray.length(); i++) {
                JSONObject terObject = terArray.getJSONObject(i);
                Device device = new Device();
                // The page total is copied onto every device, so any element carries the overall
                // count.
                device.setTotalItems(jsonObject.optInt("TotalItems"));

                device.setAlarmContent(terObject.getString("AlarmContent"));
                // The alarm flag depends on the server's status description matching the app's
                // localized resource text exactly, so a response in another language leaves every
                // device unalarmed.
                if (terObject.getString("FullStatusDescription").equals(
                        context.getResources().getString(R.string.baojing))) {
                    device.setAlarm(true);
                } else {
                    device.setAlarm(false);
                }
                // Alarm and last-communication times are converted only when non-empty, so an
                // empty text leaves the device's defaults.
                if (terObject.getString("AlarmTime") != null
                        && terObject.getString("AlarmTime").length() > 0) {
                    device.setAlarmDt(TimeUtil
                            .convertTimeToLong(terObject.getString("AlarmTime")));
                }
                if (terObject.getString("LastComTime") != null
                        && terObject.getString("LastComTime").length() > 0) {
                    device.setLastCmdDt(TimeUtil
                            .convertTimeToLong(terObject.getString("LastComTime")));
                }

                // Maps the attention flag to 1 or 0; a value matching neither literal leaves the
                // device's follow field untouched.
                if (terObject.optString("IsAttent") != null
                        && terObject.optString("IsAttent").length() > 0) {
                    int follow = -1;
                    if ("false".endsWith(terObject.optString("IsAttent"))) {
                        follow = 0;
                    } else if ("true".endsWith(terObject.optString("IsAttent"))) {
                        follow = 1;
                    }
                    if (follow != -1) {
                        device.setFollow(follow);
                    }
                }
                // optString never returns null, so Direction is always set, and optInt gives 0
                // when it is missing or not numeric.
                if (terObject.optString("Direction") != null) {
                    device.setDirect(terObject.optInt("Direction"));
                }
                device.setImeiNo(terObject.getString("IMEI"));
                // A JSON null arrives from getString as the text "null", which passes the length
                // check and makes parseDouble throw, ending the loop for this and all later
                // entries.
                if (terObject.getString("BLatitude") != null
                        && terObject.getString("BLatitude").length() > 0) {
                    device.setLat(Double.parseDouble(terObject.getString("BLatitude")));
                }
                // Location codes 1, 2, 0, 4, 5 and 8 each map to a label, 1 to the literal GPS and
                // the rest to string resources; any other code stores an empty string.
                if (terObject.getString("LocateType") != null
                        && terObject.getString("LocateType").length() > 0) {
                    String is_locator = "";
                    if ("1".endsWith(terObject.getString("LocateType"))) {
                        is_locator = "GPS";
                    } else if ("2".endsWith(terObject.getString("LocateType"))) {
                        is_locator = context.getResources().getString(
                                R.string.base_station);
                    } else if ("0".endsWith(terObject.getString("LocateType"))) {
                        is_locator = context.getResources().getString(R.string.weizhi);
                    } else if ("4".endsWith(terObject.getString("LocateType"))) {
                        is_locator = context.getResources().getString(R.string.beidou_station);
                    } else if ("5".endsWith(terObject.getString("LocateType"))) {
                        is_locator = context.getResources().getString(R.string.gps_beidou_station);
                    } else if ("8".endsWith(terObject.getString("LocateType"))) {
                        is_locator = context.getResources().getString(R.string.nashi);
                    }

                    device.setLocateType(is_locator);
                }
                if (terObject.getString("BLongitude") != null
                        && terObject.getString("BLongitude").length() > 0) {
                    device.setLon(Double.parseDouble(terObject.getString("BLongitude")));
                }
                // Three coordinate pairs are kept apart: BLatitude and BLongitude go into lat and
                // lon, Latitude and Longitude into the GPS fields, and MLatitude and MLongitude
                // into gLat and gLon.
                if (terObject.getString("Longitude") != null
                        && terObject.getString("Longitude").length() > 0) {
                    device.setLonGps(Double.parseDouble(terObject.getString("Longitude")));
                }
                if (terObject.getString("Latitude") != null
                        && terObject.getString("Latitude").length() > 0) {
                    device.setLatGps(Double.parseDouble(terObject.getString("Latitude")));
                }
                if (terObject.getString("PowerRate") != null
                        && terObject.getString("PowerRate").length() > 0) {
                    // PowerRate must be an integer string; a decimal value throws
                    // NumberFormatException and ends parsing.
                    device.setPowerRate(Integer.parseInt(terObject.getString("PowerRate")));
                }

                if (terObject.getString("MLongitude") != null
                        && terObject.getString("MLongitude").length() > 0) {
                    device.setgLon(Double.parseDouble(terObject.getString("MLongitude")));
                }
                if (terObject.getString("MLatitude") != null
                        && terObject.getString("MLatitude").length() > 0) {
                    device.setgLat(Double.parseDouble(terObject.getString("MLatitude")));
                }
                // The rate fields and StopTime are copied as raw strings with no emptiness check.
                device.setGpsRate(terObject.getString("GpsRate"));
                device.setGsmRate(terObject.getString("GsmRate"));
                device.setDipperRate(terObject.getString("DipperRate"));
                if (terObject.getString("Speed") != null
                        && terObject.getString("Speed").length() > 0) {
                    device.setRate(terObject.getString("Speed"));
                }
                device.setStopDt(terObject.getString("StopTime"));
                if (terObject.getString("TerId") != null
                        && terObject.getString("TerId").length() > 0) {
                    device.setTerId(Integer.parseInt(terObject.getString("TerId")));
                }
                device.setTerName(terObject.getString("TerName"));
                if (terObject.getString("TerId") != null
                        && terObject.getString("TerId").length() > 0) {
                }
                device.setTerTypeName(terObject.getString("TerTypeCode"));
                // Server run-status codes 1, 2, 3 and 9 become 0, 1, 3 and 4; any other non-empty
                // code stores -1.
                if (terObject.getString("RunStatus") != null
                        && terObject.getString("RunStatus").length() > 0) {
                    int status = -1;
                    if ("1".equals(terObject.getString("RunStatus"))) {
                        status = 0;// 运动
                    } else if ("2".equals(terObject.getString("RunStatus"))) {
                        status = 1;// 静止
                    } else if ("3".equals(terObject.getString("RunStatus"))) {
                        status = 3;// 电量低
                    } else if ("9".equals(terObject.getString("RunStatus"))) {
                        status = 4;// 未定位
                    }
                    device.setTerUseStatuse(status);
                }

                if (terObject.getString("RunStatusName") != null
                        && terObject.getString("RunStatusName").length() > 0) {
                    device.setRunStatusName(terObject.getString("RunStatusName"));
                }
                if (terObject.optString("OwnerId") != null
                        && terObject.optString("OwnerId").length() > 0) {
                    device.setOwnerId(terObject.optString("OwnerId"));
                }
                if (terObject.optString("AgentId") != null
                        && terObject.optString("AgentId").length() > 0) {
                    // AgentId is stored in the device's class id field.
                    device.setClassId(terObject.optString("AgentId"));
                }
                // A device is added only after every field has been read, so a failure midway
                // never leaves a half-filled entry in the list.
                devices.add(device);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return devices;
    }
}
