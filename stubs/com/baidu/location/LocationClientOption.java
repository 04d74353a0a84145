/* Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry): keeps the settings the
   LocationClient stand-in reads (coordinate type, GPS, scan span). */
package com.baidu.location;

public class LocationClientOption {
    String coorType = "gcj02";
    boolean openGps;
    int scanSpan;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Milliseconds between fixes; under 1000 means one fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedAltitude(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }
}
