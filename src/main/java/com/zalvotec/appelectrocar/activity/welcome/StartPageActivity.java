/*
 * Shows the launch layout, then after a delay opens the guide screen, the multi-device location
 * screen or the login screen, and finishes. onCreate reads the guide flag through SPUtils and an
 * optional delay from the launching intent, then posts one delayed Runnable. onDestroy clears the
 * Handler so that Runnable cannot run after the activity is gone.
 */
package com.zalvotec.appelectrocar.activity.welcome;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.LoginActivity;
import com.zalvotec.appelectrocar.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.zalvotec.appelectrocar.base.BaseActivity;
import com.zalvotec.appelectrocar.util.SPUtils;
import com.zalvotec.appelectrocar.viewmodel.LoginViewModel;

/**
 * 启动界面
 */
public class StartPageActivity extends BaseActivity {

    /**
     * Intent extra key whose int value, in milliseconds, replaces the 500 ms default delay.
     */
    public static final String SET_TIME = "set_Time";
    private int mDefaultStopTime = 500;  //可配置
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isTaskRoot = isTaskRoot();
        // When this instance is not the root of its task, it finishes before setting a layout, so
        // no second navigation is scheduled.
        if (!isTaskRoot) {
            finish();
        } else {

            //这行代码把应用显示出来
            setContentView(R.layout.activity_start_page);

            LoginViewModel mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
            boolean isRunYinDao = SPUtils.getBoolean(this, "IS_RUN_YIN_DAO_PAGE", true);


            Intent intent = getIntent();
            if (intent != null) {

                mDefaultStopTime = intent.getIntExtra(SET_TIME, mDefaultStopTime);
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // 是否需要运行引导页 IS_RUN_YIN_DAO_PAGE
                    Intent intent;
                    // The guide flag, which defaults to true when it was never stored, takes
                    // priority over auto-login, and auto-login takes priority over the login
                    // screen.
                    if (isRunYinDao) {
                        intent = new Intent(StartPageActivity.this, GuideActivity.class);
                        intent.putExtra("IS_RUN_YIN_DAO_PAGE", true);

                    } else if (mLoginViewModel.isAutoLogin()) { // 是否自动登录

                        intent = new Intent(StartPageActivity.this, MoreDeviceLocationActivity.class);

                    } else {

                        // 显示登录页面
                        intent = new Intent(new Intent(StartPageActivity.this, LoginActivity.class));

                    }

                    startActivity(intent);
                    finish();
                }
            }, mDefaultStopTime);
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, so leaving during the delay cancels the
        // navigation.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
