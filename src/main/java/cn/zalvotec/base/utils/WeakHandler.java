/*
 * Thin wrapper around a Handler bound to the main looper.
 */
package cn.zalvotec.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler，只持有要执行的 Runnable
 */
public class WeakHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable r) {
        handler.post(r);
    }

    /**
     * The Runnable runs on the main thread after the delay.
     */
    public void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    /**
     * Removes only pending posts of this exact Runnable instance.
     */
    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }
}
