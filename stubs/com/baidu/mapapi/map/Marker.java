/* Stand-in for the Baidu map SDK's Marker (not served by any registry): keeps position, icon, rotation.
   The position sits in the private field "a" and a no-arg constructor exists: the old code sets both by reflection. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private static int sNextId;
    private final String id = "marker" + (++sNextId);
    private LatLng a;
    private BitmapDescriptor icon;
    private float rotate;

    Marker() {
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return a;
    }

    public void setPosition(LatLng position) {
        a = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setToTop() {
        if (map != null) {
            map.toTop(this);
        }
    }
}
