/*
 * Holds one single-thread executor, so database work submitted to it runs one task at a time in
 * submission order.
 */
package cn.zalvotec.base.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 数据库读写线程
 */
public class AppExecutors {

    private final Executor diskIO = Executors.newSingleThreadExecutor();

    public Executor diskIO() {
        return diskIO;
    }
}
