/*
 * Single no-argument callback for a click on the map.
 */
package cn.zalvotec.mapbase.listener;

public interface OnMapClickListener {
    void OnMapClick();
}
