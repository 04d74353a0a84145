/*
 * Writes error-level logs under one fixed tag, only when debug mode is on.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.util.Log;

/**
 * 日志工具：debug 关闭时不打印
 */
public class LogUtil {

    private static final String TAG = "appelectrocar";
    /**
     * False by default, so nothing is printed until setDebugMode(true) is called.
     */
    private static boolean debugMode;
    private static Context context;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void e(String msg) {
        if (debugMode) {
            // String.valueOf prints a null message as "null".
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
