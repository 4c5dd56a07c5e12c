package com.zentero.framework.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient whose URL loading goes to {@link #handleUrlLoading(WebView, String)}.
 */
public class BaseWebViewClient extends WebViewClient {

    /**
     * @param webView the view this client is set on
     */
    public BaseWebViewClient(WebView webView) {
    }

    // The WebResourceRequest form calls this one by default.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrlLoading(view, url);
    }

    /**
     * @return true when the URL was handled here, false to let the WebView load it
     */
    public boolean handleUrlLoading(WebView view, String url) {
        return false;
    }
}
