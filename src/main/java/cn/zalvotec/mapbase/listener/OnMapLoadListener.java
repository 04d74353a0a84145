/*
 * Single no-argument callback for the moment the map has loaded.
 */
package cn.zalvotec.mapbase.listener;

public interface OnMapLoadListener {
    void onMapLoaded();
}
