/* Stand-in for the Baidu navigation SDK's BNRoutePlanNode (not served by any registry): a route point, longitude first. */
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double longitude;
    private final double latitude;
    private final String name;
    private final String description;

    /**
     * coType is ignored in this stub, so the node keeps no coordinate type, whereas the SDK's node
     * stores it with the point.
     */
    public BNRoutePlanNode(double longitude, double latitude, String name, String description, int coType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
    }

    public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType coType) {
        this(longitude, latitude, name, description, 0);
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public enum CoordinateType {
        GCJ02, WGS84, BD09_MC, BD09LL
    }
}
