/* Stand-in for the Baidu map SDK's BaiduMapNavigation (not served by any registry): opens no app; records the last
   request (getLastOption). */
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {
    private static NaviParaOption sLastOption;

    public static void openBaiduMapWalkNavi(NaviParaOption option, Context context) {
        sLastOption = option;
    }

    /** Stand-in only: the last navigation asked for, or null. */
    public static NaviParaOption getLastOption() {
        return sLastOption;
    }
}
