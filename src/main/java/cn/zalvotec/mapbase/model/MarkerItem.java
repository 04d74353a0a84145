/*
 * Describes one map marker as a position plus either an inflated View or a drawable resource id,
 * and carries an arbitrary payload for click handlers. As a ClusterItem it can be handed to the
 * Baidu clustering utilities, which read its position and icon.
 */
package cn.zalvotec.mapbase.model;

import android.view.View;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;

public class MarkerItem implements ClusterItem {
    public LocationData locationData;
    public View view;
    public int resId;
    public Object obj;//目标信息


    public MarkerItem(LocationData loc, int resId, Object obj) {
        locationData = loc;
        this.resId = resId;
        this.obj = obj;
    }

    /**
     * This constructor leaves resId at 0 and sets only the view, which getBitmapDescriptor checks
     * first.
     */
    public MarkerItem(LocationData loc, View view, Object obj) {
        locationData = loc;
        this.view = view;
        this.obj = obj;
    }

    /**
     * locationData must be set, since the position is built from it on each call.
     */
    @Override
    public LatLng getPosition() {
        return locationData.toLatLng();
    }

    /**
     * A non-null view wins over resId, and a new descriptor is created on every call.
     */
    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        if (view != null) {
            return BitmapDescriptorFactory.fromView(view);
        }
        return BitmapDescriptorFactory.fromResource(resId);
    }
}
