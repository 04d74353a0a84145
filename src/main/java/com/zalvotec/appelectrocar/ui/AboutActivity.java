/*
 * Shows the about screen: a title, the current version from IOReaderTool, and a red dot when the
 * stored "app_update" flag is true. Tapping return closes the screen. The update row asks the
 * update component to check for and apply an update. The help row opens a web page through the web
 * component, passing a URL and a localized title.
 */
package com.zalvotec.appelectrocar.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.utils.IOReaderTool;

public class AboutActivity extends BaseActivity {
    private String mCurrentVersion;
    private View mRedPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        // These three ids are the ones handled in onClick.
        addListener(R.id.rl_return, R.id.about_layout2, R.id.about_layout6);
    }

    private void initView() {
        TextView Tv_title = (TextView) findViewById(R.id.tv_title);
        TextView version_number = (TextView) findViewById(R.id.about_version_number);
        Tv_title.setText("关于我们");
        // If the package lookup fails, the version text keeps its layout default and
        // mCurrentVersion stays null.
        try {
            mCurrentVersion = IOReaderTool.getCurrentVersion(this);
            version_number.setText(mCurrentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mRedPoint = findViewById(R.id.iv_circle_red);
        // The flag defaults to false, so the dot stays hidden until something stores true.
        boolean isUpdated = SPUtil.getBoolean("app_update", false);
        mRedPoint.setVisibility(isUpdated ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_return:
                finish();
                break;
            case R.id.about_layout2:
                // Taps on the update row are ignored while the loading dialog is showing.
                if(mLoadingDialog.isShow()){
                    return;
                }
                CC.obtainBuilder("component_update")
                        .setActionName("update_check_and_update")
                        .setContext(this)
                        .build()
                        .call();
                break;
            case R.id.about_layout6:

                CC.obtainBuilder("component_web")
                        .setActionName("web_show_url")
                        .addParam("web_key_url", "http://www3.tracker.example:82/StaticPage/index.html")
                        .addParam("web_key_title", getString(R.string.baimingdan_setting_help))
                        .build()
                        .call();
                break;
        }
    }
}
