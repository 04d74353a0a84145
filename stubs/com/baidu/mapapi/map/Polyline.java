/* Stand-in for the Baidu map SDK's Polyline (not served by any registry): keeps its points and colour. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {
    private List<LatLng> points;
    private int color;

    Polyline() {
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
