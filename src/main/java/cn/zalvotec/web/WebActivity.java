/*
 * Displays a web page in a BridgeWebView, taking the title and URL from intent extras set by
 * ComponentWeb's "web_show_url" action. An OnWebLoadListener shows the progress bar when a load
 * starts and hides it when it ends. Both the on-screen return button and the system back key step
 * back through the page history first and only close the screen when there is no earlier page.
 */
package cn.zalvotec.web;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.web.jsbridge.BridgeWebView;

public class WebActivity extends BaseActivity {
    private BridgeWebView mWebView;
    private ProgressBar mprogressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String title = getIntent().getStringExtra("web_key_title");
        String url = getIntent().getStringExtra("web_key_url");
        ((TextView)findViewById(R.id.tv_title)).setText(title);
        mprogressBar = findViewById(R.id.load_history_data);
        mWebView = findViewById(R.id.web_view);
        // The listener is set before loadUrl so that the start of the first load is reported.
        mWebView.setOnWebLoadListener(new OnWebLoadListener() {
            @Override
            public void onStarted() {
                mprogressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnded() {
                mprogressBar.setVisibility(View.GONE);
            }
        });
        mWebView.loadUrl(url);
        // The click on the return view is handled by onClick below.
        addListener(R.id.rl_return);
    }
    @Override
    public void onClick(View v) {
        if(R.id.rl_return == v.getId()){
            // Step back in page history first, and only finish when there is no earlier page.
            if(mWebView.canGoBack())
                mWebView.goBack();
            else
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as the return button, so back closes the screen only at the first
        // page.
        if(mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }
}
