/*
 * Holds the process-wide server address and context. init must run before any request resolves a
 * relative URL or opens the cache database.
 */
package cn.zalvotec.base.network;

import android.content.Context;

/**
 * 网络请求配置：服务器地址
 */
public class RequestT {

    static String baseUrl;
    static Context context;

    public static void init(String url, Context ctx) {
        baseUrl = url;
        context = ctx;
    }
}
