/* Stand-in for the Baidu navigation SDK's BaiduNaviManagerFactory (not served by any registry): init succeeds and a
   route plan of two or more nodes succeeds, both answered on the main looper; TTS does nothing; the route guide shows its destination as text. */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class BaiduNaviManagerFactory {
    private static final NaviManager NAVI_MANAGER = new NaviManager();
    private static final TTSManager TTS_MANAGER = new TTSManager();
    private static final RoutePlanManager ROUTE_PLAN_MANAGER = new RoutePlanManager();
    private static final RouteGuideManager ROUTE_GUIDE_MANAGER = new RouteGuideManager();

    public static IBaiduNaviManager getBaiduNaviManager() {
        return NAVI_MANAGER;
    }

    public static IBNTTSManager getTTSManager() {
        return TTS_MANAGER;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return ROUTE_PLAN_MANAGER;
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return ROUTE_GUIDE_MANAGER;
    }

    private static class NaviManager implements IBaiduNaviManager {
        private boolean inited;

        @Override
        public void init(Activity activity, String sdcardPath, String folderName, final INaviInitListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onAuthResult(0, "ok");
                listener.initStart();
                inited = true;
                listener.initSuccess();
            });
        }

        @Override
        public boolean isInited() {
            return inited;
        }
    }

    private static class TTSManager implements IBNTTSManager {

        @Override
        public void initTTS(Context context, String sdcardPath, String folderName, String appId) {
        }

        @Override
        public void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener) {
        }

        @Override
        public void setOnTTSStateChangedHandler(Handler handler) {
        }
    }

    private static class RoutePlanManager implements IBNRoutePlanManager {

        /**
         * preference and extras are ignored and no route is computed: START, SUCCESS and TO_NAVI
         * are queued at once, whereas the SDK reports success only after it has planned a route.
         */
        @Override
        public boolean routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler) {
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_START);
            if (nodes == null || nodes.size() < 2) {
                handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_FAILED);
                return false;
            }
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_SUCCESS);
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_TO_NAVI);
            return true;
        }
    }

    /** The guide view shows the destination as text; back ends the guidance. */
    private static class RouteGuideManager implements IBNRouteGuideManager {
        private OnNavigationListener listener;
        private TextView view;

        /**
         * This stub returns a bare TextView, whereas the SDK returns its navigation map view.
         */
        @Override
        public View onCreate(Activity activity, OnNavigationListener listener) {
            this.listener = listener;
            view = new TextView(activity);
            return view;
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onDestroy(boolean isNaviEnd) {
            listener = null;
        }

        @Override
        public void onBackPressed(boolean isLastPage) {
            if (listener != null) {
                listener.onNaviGuideEnd();
            }
        }

        /**
         * No route is replanned here; the view only shows the new end point as latitude,longitude
         * text.
         */
        @Override
        public boolean resetEndNodeInNavi(BNRoutePlanNode endNode) {
            if (view != null) {
                view.setText(endNode.getLatitude() + "," + endNode.getLongitude());
            }
            return true;
        }
    }
}
