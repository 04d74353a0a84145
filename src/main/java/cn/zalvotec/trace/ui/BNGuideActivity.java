package cn.zalvotec.trace.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRouteGuideManager;

/**
 * Turn-by-turn guidance for the route TraceActivity planned: hosts the navigation SDK's guide view
 * and forwards the activity's life cycle to it.
 */
public class BNGuideActivity extends Activity {

    private static boolean sGuiding;

    /**
     * Moves the destination of a running guidance to the vehicle's new position; ignored when no
     * guidance is shown.
     */
    public static void resetEnd(BNRoutePlanNode endNode) {
        if (sGuiding) {
            BaiduNaviManagerFactory.getRouteGuideManager().resetEndNodeInNavi(endNode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this,
                new IBNRouteGuideManager.OnNavigationListener() {
                    @Override
                    public void onNaviGuideEnd() {
                        finish();
                    }

                    @Override
                    public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
                    }
                });
        if (view != null) {
            setContentView(view);
        }
        sGuiding = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiduNaviManagerFactory.getRouteGuideManager().onResume();
    }

    @Override
    protected void onPause() {
        BaiduNaviManagerFactory.getRouteGuideManager().onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The guide view asks before it ends and then calls onNaviGuideEnd.
        BaiduNaviManagerFactory.getRouteGuideManager().onBackPressed(false);
    }

    @Override
    protected void onDestroy() {
        sGuiding = false;
        BaiduNaviManagerFactory.getRouteGuideManager().onDestroy(false);
        super.onDestroy();
    }
}
