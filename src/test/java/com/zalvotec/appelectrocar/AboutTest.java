/*
 * Opens the about screen with the app_update flag set, then checks the shown version against the
 * package's versionName and checks that the red dot is visible. The help row must start
 * WebActivity with the help page address in web_key_url. Building that screen must show the help
 * title and load the same address in its web view.
 */
package com.zalvotec.appelectrocar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.web.WebActivity;
import cn.zalvotec.web.jsbridge.BridgeWebView;

import com.zalvotec.appelectrocar.ui.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen shows the version and the update dot; its help row opens the help page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTestBase {

    @Test
    public void showsVersionAndOpensHelpPage() throws Exception {
        // With the flag true, the red dot is expected to be visible.
        SPUtil.putBoolean("app_update", true);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) about.findViewById(R.id.about_version_number)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_circle_red).getVisibility());

        about.findViewById(R.id.about_layout6).performClick();
        // The intent the click started is reused to build WebActivity below.
        Intent intent = assertOpened(about, WebActivity.class.getName());
        String url = "http://www3.tracker.example:82/StaticPage/index.html";
        assertEquals(url, intent.getStringExtra("web_key_url"));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(about.getString(R.string.baimingdan_setting_help),
                ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        BridgeWebView view = web.findViewById(R.id.web_view);
        // getView yields the underlying WebView, whose shadow records the last URL it loaded.
        assertEquals(url, shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl());
    }
}
