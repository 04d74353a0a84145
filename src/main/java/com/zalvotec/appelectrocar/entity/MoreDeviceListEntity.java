/*
 * Holds one device's entry in a multi-device list: identity, run and locate status, position in
 * three coordinate pairs, power rate and a checkbox flag for the list UI. castToDevice turns an
 * entry into a Device so code written for a single device can use it. Only identity, locate time
 * and the coordinates carry over, so icon, status, speed, direction, power rate and the checked
 * flag are lost in that conversion.
 */
package com.zalvotec.appelectrocar.entity;

import java.io.Serializable;

public class MoreDeviceListEntity implements Serializable {
     public int TerId;

     public String TerName;

     public String IMEI;

     public String Icon;

    public String LocateType;

     public String LocateTypeName;

     public int RunStatus;

     public String RunStatusName;

     public String LocateTime;

     public String Speed;

     public float Direction;

     public Double Longitude;

     public Double Latitude;

     public Double BLongitude;

     public Double BLatitude;

     public Double MLongitude;

     public Double MLatitude;

     public int PowerRate;
     public String Collection;

     public boolean isChecked;
     /**
      * Takes a boxed Boolean but stores it in a primitive field, so passing null throws
      * NullPointerException on unboxing.
      */
     public void setChecked(Boolean value){
          this.isChecked = value;
     }
     public boolean getChecked(){
         return this.isChecked;
     }
     public HttpResult httpResult;

     /**
      * Builds a fresh Device on each call: the B pair goes to lat/lon, the M pair to gLat/gLon,
      * and the plain Latitude/Longitude pair to the Gps fields. The terminal type name is always
      * set to an empty string because this entity has no type name to copy.
      */
     public Device castToDevice(){
         Device device = new Device();
         device.setTerId(this.TerId);
         device.setTerName(this.TerName);
         device.setImeiNo(this.IMEI);
         device.setTerTypeName("");
         device.setLocateTime(this.LocateTime);
         device.setLat(this.BLatitude);
         device.setLon(this.BLongitude);
         device.setgLat(this.MLatitude);
         device.setgLon(this.MLongitude);
         device.setLatGps(this.Latitude);
         device.setLonGps(this.Longitude);

         return device;
     }

    @Override
    public String toString() {
        return "MoreDeviceListEntity{" +
                "TerId=" + TerId +
                ", TerName='" + TerName + '\'' +
                ", IMEI='" + IMEI + '\'' +
                ", Icon='" + Icon + '\'' +
                ", LocateType='" + LocateType + '\'' +
                ", LocateTypeName='" + LocateTypeName + '\'' +
                ", RunStatus=" + RunStatus +
                ", RunStatusName='" + RunStatusName + '\'' +
                ", LocateTime='" + LocateTime + '\'' +
                ", Speed='" + Speed + '\'' +
                ", Direction=" + Direction +
                ", Longitude=" + Longitude +
                ", Latitude=" + Latitude +
                ", BLongitude=" + BLongitude +
                ", BLatitude=" + BLatitude +
                ", MLongitude=" + MLongitude +
                ", MLatitude=" + MLatitude +
                ", PowerRate=" + PowerRate +
                ", Collection='" + Collection + '\'' +
                ", isChecked=" + isChecked +
                ", httpResult=" + httpResult +
                '}';
    }
}
