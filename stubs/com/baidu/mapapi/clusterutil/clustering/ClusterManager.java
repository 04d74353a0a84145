/* Stand-in for the Baidu cluster utility's ClusterManager (demo source, modified in this app; not served by any
   registry): groups the items whose distance is under 100 px at the map's zoom (Web Mercator ground resolution), has
   DefaultClusterRenderer draw one marker per group, re-clusters when a map status change finishes, and turns marker
   taps into cluster or item clicks. Takes the app's own status listener. */
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.clusterutil.clustering.view.DefaultClusterRenderer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;

public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMarkerClickListener {
    private static final int CLUSTER_RADIUS_PX = 100;
    private static final double METRES_PER_PIXEL_AT_ZOOM_0 = 156543.03392;

    private final BaiduMap map;
    private final DefaultClusterRenderer<T> renderer;
    private final List<T> items = new ArrayList<>();
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnMapStatusChangeListener statusListener;

    public ClusterManager(Context context, BaiduMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map);
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Groups and redraws on the calling thread before returning, unlike the utility's
     * ClusterManager, which runs its clustering algorithm in a background task and renders
     * afterwards.
     */
    public void cluster() {
        float zoom = map.getMapStatus().zoom;
        List<Cluster<T>> clusters = new ArrayList<>();
        for (T item : items) {
            Cluster<T> near = null;
            for (Cluster<T> c : clusters) {
                double metresPerPixel = METRES_PER_PIXEL_AT_ZOOM_0
                        * Math.cos(Math.toRadians(c.getPosition().latitude)) / Math.pow(2, zoom);
                if (DistanceUtil.getDistance(c.getPosition(), item.getPosition()) < CLUSTER_RADIUS_PX * metresPerPixel) {
                    near = c;
                    break;
                }
            }
            if (near == null) {
                clusters.add(new Cluster<>(item));
            } else {
                near.add(item);
            }
        }
        renderer.onClustersChanged(clusters);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status.zoom);
        }
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster == null) {
            return false;
        }
        if (cluster.getSize() == 1) {
            return itemClickListener != null && itemClickListener.onClusterItemClick(cluster.getItems().iterator().next());
        }
        return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }
}
