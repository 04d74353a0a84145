/* Stand-in for the Baidu map SDK's MapStatusUpdate (not served by any registry): a change to apply to the map status. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    LatLng target;
    float zoom = Float.NaN;
    float zoomBy;
    float overlook = Float.NaN;
    LatLngBounds bounds;
    int width;
    int height;

    MapStatus applyTo(MapStatus current, int viewWidth, int viewHeight) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = !Float.isNaN(zoom) ? zoom : current.zoom + zoomBy;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            newZoom = fitZoom(width > 0 ? width : viewWidth, height > 0 ? height : viewHeight);
        }
        return new MapStatus(newTarget, newZoom, !Float.isNaN(overlook) ? overlook : current.overlook);
    }

    /** Largest zoom at which the bounds fit the given pixels (Web Mercator, 256 px tiles). */
    private float fitZoom(int w, int h) {
        double x = (bounds.northeast.longitude - bounds.southwest.longitude) / 360 * 256;
        double y = Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude);
        double scale = Math.min(x > 0 ? w / x : Double.MAX_VALUE, y > 0 ? h / y : Double.MAX_VALUE);
        return scale == Double.MAX_VALUE ? Float.MAX_VALUE : (float) (Math.log(scale) / Math.log(2));
    }
}
