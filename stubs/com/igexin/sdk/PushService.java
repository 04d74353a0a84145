/* Stand-in for the Getui push SDK's PushService (not served by any registry): the service the app hands to PushManager.initialize; it does nothing. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
