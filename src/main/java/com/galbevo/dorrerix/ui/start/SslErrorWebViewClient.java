/*
 * Web view client that cancels the page load whenever the handler reports an SSL error, after
 * first letting the base class handle the error.
 */
package com.galbevo.dorrerix.ui.start;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * description WebView SSL错误处理
 */
public final class SslErrorWebViewClient extends WebViewClient {
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        if (handler != null) {
            handler.cancel();
        }
    }
}
