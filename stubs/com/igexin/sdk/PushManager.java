/* Stand-in for the Getui push SDK's PushManager (not served by any registry): no push service; it only records that stopService was called. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private volatile boolean stopped;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void stopService(Context context) {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
