/* Stand-in for the Baidu map SDK's Projection (not served by any registry): LatLng to view pixels, Web Mercator with
   256 px tiles around the map status centre. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        MapStatus status = map.getMapStatus();
        double scale = Math.pow(2, status.zoom);
        double dx = (point.longitude - status.target.longitude) / 360 * 256 * scale;
        double dy = (mercatorY(point.latitude) - mercatorY(status.target.latitude)) * scale;
        return new Point((int) Math.round(map.viewWidth() / 2.0 + dx), (int) Math.round(map.viewHeight() / 2.0 + dy));
    }

    /** World y in pixels at zoom 0, growing southwards. */
    static double mercatorY(double latitude) {
        double r = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * 256;
    }
}
