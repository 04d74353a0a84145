/* Stand-in for the Baidu map SDK's RouteParaOption (not served by any registry): a request to open a route in the
   Baidu Maps app. */
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {
    private String startName;
    private LatLng endPoint;

    public RouteParaOption startName(String startName) {
        this.startName = startName;
        return this;
    }

    public RouteParaOption endPoint(LatLng endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public RouteParaOption busStrategyType(EBusStrategyType type) {
        return this;
    }

    public String getStartName() {
        return startName;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public enum EBusStrategyType {
        bus_recommend_way
    }
}
