/*
 * Loops on the IntentService worker thread, starting Daemon2Service every three seconds and
 * re-initialising the push SDK through PushManager once 30 minutes have passed. onDestroy sets
 * isRun to false and notifies, which ends the loop.
 */
package com.zalvotec.appelectrocar.service;

import android.app.IntentService;
import android.content.Intent;

import cn.zalvotec.base.utils.LogUtil;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;

public class DaemonService extends IntentService {

    private boolean isRun = true;
    /**
     * Set when the service object is built, so the first push re-initialisation comes 1800000 ms
     * (30 minutes) after creation, not at once.
     */
    private long mLastStartTime = System.currentTimeMillis();

    public DaemonService() {
        super("DaemonService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        while (isRun) {
            startService(new Intent(this, Daemon2Service.class));
            // 每 30 分钟重新初始化一次推送服务
            if (System.currentTimeMillis() - mLastStartTime >= 1800000){
                PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
                mLastStartTime = System.currentTimeMillis();
            }
            try {
                synchronized (this){
                    wait(3000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        stopSelf();
        LogUtil.e("GetuiSdkDemo: DaemonService守护进程停止运行");
    }

        @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed; the super call
        // still queues the intent, so onHandleIntent runs.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        isRun = false;

        synchronized (this){
            this.notify();
        }
    }

}
