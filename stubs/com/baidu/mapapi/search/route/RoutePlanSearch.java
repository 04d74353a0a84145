/* Stand-in for the Baidu map SDK's RoutePlanSearch (not served by any registry): a driving search answers, on the main
   looper, one straight route from the start node to the end node: one step whose way points cut the line in quarters
   (5 points), great-circle length, duration at an assumed 40 km/h. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private static final double SPEED_M_PER_S = 40 / 3.6;
    private static final int SEGMENTS = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        LatLng start = option.from.getLocation();
        LatLng end = option.to.getLocation();
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i <= SEGMENTS; i++) {
            double f = (double) i / SEGMENTS;
            points.add(new LatLng(start.latitude + f * (end.latitude - start.latitude),
                    start.longitude + f * (end.longitude - start.longitude)));
        }
        double metres = DistanceUtil.getDistance(start, end);
        DrivingRouteLine line = new DrivingRouteLine(
                Collections.singletonList(new DrivingRouteLine.DrivingStep(points)),
                (int) Math.round(metres), (int) Math.round(metres / SPEED_M_PER_S));
        final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(line));
        handler.post(() -> {
            if (listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
