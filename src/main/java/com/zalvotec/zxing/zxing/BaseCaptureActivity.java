/*
 * Base for the scanning screens: each is locked to portrait and keeps the screen on while shown.
 */
package com.zalvotec.zxing.zxing;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 扫码模块界面的基类：竖屏，屏幕常亮
 */
public abstract class BaseCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
