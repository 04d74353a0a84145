/* Stand-in for the Getui push SDK's PushManager (not served by any registry): no push service; it only records the initialize and stopService calls. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private volatile boolean stopped;
    private volatile Class<? extends Service> pushService;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> userPushService) {
        pushService = userPushService;
        stopped = false;
    }

    public Class<? extends Service> getPushService() {
        return pushService;
    }

    public void stopService(Context context) {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
