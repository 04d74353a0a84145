/* Stand-in for the Baidu panorama SDK's BaiduPanoData (not served by any registry): there is never street view here. */
package com.baidu.lbsapi.model;

public class BaiduPanoData {

    public boolean hasStreetPano() {
        return false;
    }
}
