/* Stand-in for the Baidu map SDK's MarkerOptions (not served by any registry): the values a new Marker starts with. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotate;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * This stub ignores anchor, alpha and title, while the SDK's MarkerOptions keeps them for the
     * new marker.
     */
    public MarkerOptions anchor(float x, float y) {
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    @Override
    Overlay newOverlay() {
        Marker marker = new Marker();
        marker.setPosition(position);
        marker.setIcon(icon);
        marker.setRotate(rotate);
        return marker;
    }
}
