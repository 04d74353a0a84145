/* Stand-in for the Baidu map SDK's BaiduMapRoutePlan (not served by any registry): opens no app; records the last
   request (getLastOption). */
package com.baidu.mapapi.utils.route;

import android.content.Context;

public class BaiduMapRoutePlan {
    private static RouteParaOption sLastOption;

    public static void openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        sLastOption = option;
    }

    public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        sLastOption = option;
    }

    public static void finish(Context context) {
    }

    /** Stand-in only: the last route asked for, or null. */
    public static RouteParaOption getLastOption() {
        return sLastOption;
    }
}
