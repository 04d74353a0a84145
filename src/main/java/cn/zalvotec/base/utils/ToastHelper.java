/*
 * Shows short toasts from any thread by posting them to the main looper.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具，可在任意线程调用
 */
public class ToastHelper {

    private static Context context;
    private static Handler handler;

    /**
     * Must run before showToast, otherwise handler is null and the post throws.
     */
    public static void init(Context ctx) {
        context = ctx;
        handler = new Handler(Looper.getMainLooper());
    }

    public static void showToast(final String msg) {
        // Posting instead of showing directly lets background threads call showToast.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
