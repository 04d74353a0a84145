/*
 * Single callback for a marker click, passing the marker's object untyped.
 */
package cn.zalvotec.mapbase.listener;

public interface OnMarkerClickListener {
    void onMarkerClick(Object obj);
}
