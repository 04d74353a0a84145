/* Stand-in for the Baidu map SDK's OverlayOptions (not served by any registry): makes the overlay BaiduMap.addOverlay adds. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    int zIndex;

    abstract Overlay newOverlay();
}
