/* Stand-in for the Baidu navigation SDK's IBNRouteGuideManager (not served by any registry): the guide view of a
   planned route; onBackPressed ends the guidance, resetEndNodeInNavi keeps the new destination. */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;

public interface IBNRouteGuideManager {
    View onCreate(Activity activity, OnNavigationListener listener);

    void onResume();

    void onPause();

    void onDestroy(boolean isNaviEnd);

    void onBackPressed(boolean isLastPage);

    boolean resetEndNodeInNavi(BNRoutePlanNode endNode);

    interface OnNavigationListener {
        void onNaviGuideEnd();

        void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
    }
}
