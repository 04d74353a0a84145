/*
 * Wraps RxAndroid's main-thread scheduler so callers in this package need not import RxAndroid
 * directly.
 */
package cn.zalvotec.base.network;

import io.reactivex.Scheduler;

/**
 * 主线程调度器（RxAndroid）
 */
public class AndroidSchedulers {

    public static Scheduler mainThread() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }
}
