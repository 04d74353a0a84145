/*
 * Loops on the IntentService worker thread, starting DaemonService every two seconds while
 * DaemonService starts this class every three seconds, so each restarts the other. The loop ends
 * when onDestroy clears isRun and wakes the wait.
 */
package com.zalvotec.appelectrocar.service;

import android.app.IntentService;
import android.content.Intent;

import cn.zalvotec.base.utils.LogUtil;

public class Daemon2Service extends IntentService {

    private boolean isRun = true;

    public Daemon2Service() {
        super("DaemonService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 每 2 秒拉起一次 DaemonService，直到服务销毁
        while (isRun) {
            startService(new Intent(this, DaemonService.class));

            try {
                // wait must hold this object's monitor; onDestroy notifies on the same monitor, so
                // the loop exits without sleeping out the rest of its two seconds.
                synchronized (this){
                    wait(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        stopSelf();
        LogUtil.e("GetuiSdkDemo: DaemonService守护进程二停止运行");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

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
