/*
 * Single no-argument callback for a touch on the map.
 */
package cn.zalvotec.mapbase.listener;

public interface OnMapTouchListener {
    void onTouch();
}
