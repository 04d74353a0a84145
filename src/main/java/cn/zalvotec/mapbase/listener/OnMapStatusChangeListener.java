/*
 * Single callback that reports the zoom level when a map status change finishes.
 */
package cn.zalvotec.mapbase.listener;

public interface OnMapStatusChangeListener {
    void onMapStatusChangeFinish(float zoom);
}
