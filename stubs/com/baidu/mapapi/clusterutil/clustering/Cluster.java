/* Stand-in for the Baidu cluster utility's Cluster (demo source, not served by any registry): items drawn as one
   marker, placed at the first item. */
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Cluster<T extends ClusterItem> {
    private final List<T> items = new ArrayList<>();

    Cluster(T first) {
        items.add(first);
    }

    void add(T item) {
        items.add(item);
    }

    public LatLng getPosition() {
        return items.get(0).getPosition();
    }

    /** A List underneath. */
    public Collection<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }
}
