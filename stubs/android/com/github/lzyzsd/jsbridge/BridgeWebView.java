/*
 * Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge), which this machine's
 * registry does not serve. Built on Tencent X5's WebView, whose settings, clients and listeners
 * the app's MyWebView uses. Only what the app calls, the constructors: the page's JavaScript runs
 * and the links it follows open inside the view.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
