/* Stand-in for the Baidu cluster utility's DefaultClusterRenderer (demo source, modified in this app; not served by
   any registry): draws one marker per cluster, the item's own icon for a single item, else a view showing the count;
   mLastRefreshTime is when it last drew. */
package com.baidu.mapapi.clusterutil.clustering.view;

import android.content.Context;
import android.widget.TextView;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    public static long mLastRefreshTime;

    private final Context context;
    private final BaiduMap map;
    private final Map<Marker, Cluster<T>> drawn = new HashMap<>();

    public DefaultClusterRenderer(Context context, BaiduMap map) {
        this.context = context;
        this.map = map;
    }

    public void onClustersChanged(List<Cluster<T>> clusters) {
        for (Marker marker : drawn.keySet()) {
            marker.remove();
        }
        drawn.clear();
        for (Cluster<T> cluster : clusters) {
            BitmapDescriptor icon;
            if (cluster.getSize() == 1) {
                icon = cluster.getItems().iterator().next().getBitmapDescriptor();
            } else {
                TextView count = new TextView(context);
                count.setText(String.valueOf(cluster.getSize()));
                icon = BitmapDescriptorFactory.fromView(count);
            }
            Marker marker = (Marker) map.addOverlay(new MarkerOptions().position(cluster.getPosition()).icon(icon));
            drawn.put(marker, cluster);
        }
        mLastRefreshTime = System.currentTimeMillis();
    }

    public Cluster<T> getCluster(Marker marker) {
        return drawn.get(marker);
    }
}
