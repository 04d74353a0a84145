/*
 * Converts one playback position JSON object into a Device, reading fields leniently with opt
 * getters and formatting speed, location time and mileage for display. The static mile field is
 * shared state: each call that reaches the mileage step adds that point's Mileage to it and stores
 * the rounded running total on the device. Calls must therefore come in playback order, and the
 * sum carries over between playbacks until other code sets mile back to 0. Any exception is
 * printed and swallowed, and the device is returned with the fields set before the failure.
 */
package com.zalvotec.appelectrocar.parse;

import android.content.Context;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.util.TimeUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class MapPlaybackMessageParse
{
    /**
     * Running mileage sum in the same unit as the server's Mileage values; it is public and
     * static, so every caller and thread sees one shared total.
     */
    public static double mile = 0;
    public static Device parsePositionDeviceJson(String info,Context context) {
        Device device = new Device();
        try {
            TimeUtil timeUtil = new TimeUtil();
            JSONObject terObject = new JSONObject(info);
            if (terObject.optString("CreateTime") != null
                    && terObject.optString("CreateTime").length() > 0) {
                device.setCreateDt(TimeUtil.convertTimeToLong(terObject
                        .optString("CreateTime")));
            }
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
            if (terObject.optString("Direction") != null) {
                device.setDirect(terObject.optInt("Direction"));
            }
            device.setImeiNo(terObject.optString("IMEI"));
            if (terObject.optString("BLatitude") != null
                    && terObject.optString("BLatitude").length() > 0) {
                device.setLat(Double.parseDouble(terObject
                        .optString("BLatitude")));
            }
            // Codes 1, 4 and 5 share one resource, and 2, 8, 3 and 6 each have their own. Any
            // other non-empty code falls back to the weizhi resource, so unlike the list parser an
            // unknown code never stores an empty label.
            if (terObject.optString("LocateType") != null
                    && terObject.optString("LocateType") != "null"
                    && terObject.optString("LocateType").length() > 0) {
                String is_locator = "";

                if ("1".endsWith(terObject.optString("LocateType"))) {
                    is_locator = context.getResources().getString(
                            R.string.wei_xin_station);
                } else if ("2".endsWith(terObject.optString("LocateType"))) {
                    is_locator = context.getResources().getString(
                            R.string.base_station);
                } else if ("4".endsWith(terObject.optString("LocateType"))) {
                    is_locator = context.getResources().getString(R.string.wei_xin_station);
                } else if ("5".endsWith(terObject.optString("LocateType"))) {
                    is_locator = context.getResources().getString(R.string.wei_xin_station);
                } else if ("8".endsWith(terObject.optString("LocateType"))) {
                    is_locator = context.getResources().getString(R.string.nashi);
                } else if ("3".endsWith(terObject.optString("LocateType"))) {
                    is_locator = context.getResources().getString(R.string.type_24G_text);
                } else if ("6".endsWith(terObject.optString("LocateType"))) {
                    is_locator = context.getResources().getString(R.string.wifi_text);
                } else {
                    is_locator = context.getResources()
                            .getString(R.string.weizhi);
                }
                device.setLocateType(is_locator);
            }
            if (terObject.optString("BLongitude") != null
                    && terObject.optString("BLongitude").length() > 0) {
                device.setLon(Double.parseDouble(terObject
                        .optString("BLongitude")));
            }
            if (terObject.optString("Longitude") != null
                    && terObject.optString("Longitude").length() > 0) {
                device.setLonGps(Double.parseDouble(terObject
                        .optString("Longitude")));
            }
            if (terObject.optString("Latitude") != null
                    && terObject.optString("Latitude").length() > 0) {
                device.setLatGps(Double.parseDouble(terObject
                        .optString("Latitude")));
            }
            if (terObject.optString("PowerRate") != null
                    && terObject.optString("PowerRate").length() > 0) {
                device.setPowerRate(Integer.parseInt(terObject
                        .optString("PowerRate")));
            }

            if (terObject.optString("MLongitude") != null
                    && terObject.optString("MLongitude").length() > 0) {
                device.setgLon(Double.parseDouble(terObject
                        .optString("MLongitude")));
            }
            if (terObject.optString("MLatitude") != null
                    && terObject.optString("MLatitude").length() > 0) {
                device.setgLat(Double.parseDouble(terObject
                        .optString("MLatitude")));
            }
            device.setGpsRate(terObject.optString("GpsRate"));
            device.setGsmRate(terObject.optString("GsmRate"));
            device.setDipperRate(terObject.optString("DipperRate"));
            if (terObject.optString("Speed") != null
                    && terObject.optString("Speed") != "null") {
                String Speed = terObject.getString("Speed");
                // Speed is formatted to two decimals, so "12.3" becomes "12.30", using the default
                // locale's symbols. An absent or non-numeric Speed throws, which skips every later
                // field including the mileage update.
                String SpeedResult = new DecimalFormat("0.00").format(Float.parseFloat(Speed));
                device.setRate(SpeedResult);
            }
            if (terObject.optString("TerId") != null
                    && terObject.optString("TerId").length() > 0) {
                device.setTerId(Integer.parseInt(terObject.optString("TerId")));
            }
            device.setTerName(terObject.optString("TerName"));
            // TerId is parsed a second time and also stored as the terminal type id, so both
            // fields hold the same number.
            if (terObject.optString("TerId") != null
                    && terObject.optString("TerId").length() > 0) {
                device.setTerTypeID(Integer.parseInt(terObject
                        .optString("TerId")));
            }
            device.setTerTypeName(terObject.optString("TerTypeCode"));
            // Run-status codes 1, 2 and 3 map as in the list parser, but 0 rather than 9 maps to
            // 4; other codes store -1.
            if (terObject.optString("RunStatus") != null
                    && terObject.optString("RunStatus") != "null"
                    && terObject.optString("RunStatus").length() > 0) {
                int status = -1;
                if ("1".equals(terObject.optString("RunStatus"))) {
                    status = 0;// 运动
                } else if ("2".equals(terObject.optString("RunStatus"))) {
                    status = 1;// 静止
                } else if ("3".equals(terObject.optString("RunStatus"))) {
                    status = 3;// 电量低
                } else if ("0".equals(terObject.optString("RunStatus"))) {
                    status = 4;// 未定位
                }
                device.setTerUseStatuse(status);
            }
            if (terObject.optString("RunStatusName") != null
                    && terObject.optString("RunStatusName") != "null"
                    && terObject.optString("RunStatusName").length() > 0) {
                device.setRunStatusName(terObject.optString("RunStatusName"));
            }
            if (terObject.optString("LocateTime") != null
                    && terObject.optString("LocateTime") != "null"
                    && terObject.optString("LocateTime").length() > 0) {
                // Turns an ISO-style time such as yyyy-MM-ddTHH:mm:ssZ into yyyy-MM-dd HH:mm:ss by
                // swapping T for a space and dropping Z.
                device.setLocateTime(terObject.optString("LocateTime").replace("T", " ").replace("Z", ""));
            }
            if (terObject.optString("StopTimeSpan") != null
                    && terObject.optString("StopTimeSpan") != null
                    && terObject.optString("StopTimeSpan").length() > 0) {
                device.setStopTimeSpan(terObject.optString("StopTimeSpan"));
            }

            // optInt gives 0 when StayTime is absent.
            device.setStayTime(terObject.optInt("StayTime"));
            // getString throws when Mileage is missing, so the total is left unchanged and the
            // device has no mileage.
            String mil = terObject.getString("Mileage");

            // running total of mileage across calls
            double mileFor = add(mile,Double.parseDouble(mil));
            mile = mileFor;

            // One decimal with Locale.US symbols guarantees a dot separator, so Double.valueOf can
            // read the text back. A total of 3.54 becomes the text 3.5, and a total of 3.04 ends
            // up as 3.0.
            String SpeedResult = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(mileFor);
            device.setMileage(String.valueOf(Double.valueOf(SpeedResult)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * Each value goes through its shortest decimal text, so the sum is of the printed numbers and
     * not their binary expansions; a null argument throws NullPointerException.
     */
    public static Double add(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());

        return new Double(b1.add(b2).doubleValue());
    }
}
