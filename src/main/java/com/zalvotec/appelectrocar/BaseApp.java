/*
 * Sets up app-wide helpers once per process. Logging, toasts, shared preferences and the request
 * client each get the application context, and the request client also gets the server address.
 * Analytics is started last. MultiDex is installed earlier, when the base context is attached.
 */
package com.zalvotec.appelectrocar;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class BaseApp extends Application {

    //服务器地址
    String BASE_URL = "http://webapi.tracker.example:81/";

    @Override
    public void onCreate() {
        super.onCreate();

        //是否开启debug
        LogUtil.setDebugMode(false);
        //打印
        LogUtil.setContext(getApplicationContext());
        //toast
        ToastHelper.init(getApplicationContext());
        //sp
        SPUtil.init(getApplicationContext());
        //网络请求
        RequestT.init(BASE_URL, getApplicationContext());
        //友盟
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,"");
        //采集模式设置为普通模式
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    /**
     * 方法数超过65536处理
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, which comes before onCreate, so classes in secondary dex
        // files can load before any setup code uses them.
        MultiDex.install(this);
    }
}
