/*
 * Single callback that reports whether route planning succeeded, with the route length.
 */
package cn.zalvotec.mapbase.listener;

public interface RoutePlanListener {
    void routePlanResult(boolean isSuccess, double wayLength);
}
