/* Stand-in for the older Baidu navigation SDK's BaiduNaviManager (not served by any registry): init succeeds and
   launchNavigator with two or more nodes jumps to the navigator, both answered on the main looper. */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static boolean sInited;

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return sInited;
    }

    /**
     * This stub ignores the storage path, folder name and TTS arguments and checks no key, whereas
     * the SDK uses them to set up its data folder and voice output.
     */
    public void init(Activity activity, String sdcardPath, String folderName, final NaviInitListener listener,
            BNOuterTTSPlayerCallback ttsCallback, Handler ttsHandler, TTSPlayStateListener ttsListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAuthResult(0, "ok");
            listener.initStart();
            sInited = true;
            listener.initSuccess();
        });
    }

    /**
     * preference and isGPSNav are ignored, and no route is computed.
     */
    public boolean launchNavigator(Activity activity, final List<BNRoutePlanNode> nodes, int preference,
            boolean isGPSNav, final RoutePlanListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nodes.size() >= 2) {
                listener.onJumpToNavigator();
            } else {
                listener.onRoutePlanFailed();
            }
        });
        return nodes.size() >= 2;
    }

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public interface TTSPlayStateListener {
        void playStart();

        void playEnd();
    }
}
