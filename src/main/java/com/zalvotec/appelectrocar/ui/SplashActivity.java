/*
 * Acts as the launch screen and finishes itself after a one-second delay. On first run it routes
 * to the guide. It routes to login when there is no stored user or the user is the demo account.
 * Otherwise it opens the agent or user main screen, depending on role.
 */
package com.zalvotec.appelectrocar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.zalvotec.appelectrocar.R;

public class SplashActivity extends BaseActivity {

    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, other activities are already below it,
        // so it closes rather than starting the flow again.
        if (!this.isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);

        // 尽量提前初始化
        CC.obtainBuilder("component_web")
                .setActionName("web_init_webview")
                .build()
                .call();

        // Read before the delay, with a default of true, so a fresh install goes to the guide;
        // GuideActivity sets it to false.
        final boolean isFirstRun = SPUtil.getBoolean("is_first_run", true);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isFirstRun) {
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                } else {
                    User user = (User) CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
                    if (user == null || user.Account.equalsIgnoreCase("demo.account")) {
                        CC.obtainBuilder("component_user").setActionName("user_open_login").build().call();
                    } else {
                        // Role is compared ignoring case; any role other than "agent", including
                        // null, leads to the user main screen.
                        if ("agent".equalsIgnoreCase(user.Role)) {
                            Intent intent = new Intent(SplashActivity.this, AgentMainActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, UserMainActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                finish();
            }

        }, 1000);

    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops a destroyed splash screen from starting the next
        // screen a second later.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
    }
}
