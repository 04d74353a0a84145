/*
 * An X5 WebView that has JavaScript on from construction and passes each page start and page
 * finish to one OnWebLoadListener.
 */
package cn.zalvotec.web.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import cn.zalvotec.web.OnWebLoadListener;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 网页控件：页面在本控件内打开，加载开始/结束通知 OnWebLoadListener
 */
public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor delegates here, so every instance has JavaScript enabled.
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Installs a new WebViewClient, replacing any set before, so only the last listener is told;
     * it is called on every page event and must not be null.
     */
    public void setOnWebLoadListener(final OnWebLoadListener listener) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onEnded();
            }
        });
    }
}
