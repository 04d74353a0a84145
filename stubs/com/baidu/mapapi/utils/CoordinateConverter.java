/* Stand-in for the Baidu map SDK's CoordinateConverter (not served by any registry): GPS to Baidu coordinates as a
   fixed offset, the constant terms of the published GCJ-02 to BD-09 formula (+0.006 latitude, +0.0065 longitude);
   the datum shift itself is not modelled. */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    private LatLng coord;

    public CoordinateConverter from(CoordType from) {
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public LatLng convert() {
        return coord == null ? null : new LatLng(coord.latitude + 0.006, coord.longitude + 0.0065);
    }

    public enum CoordType {
        GPS
    }
}
