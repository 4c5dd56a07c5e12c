/*
 * WebView subclass whose only constructor passes the context through to WebView.
 */
package com.zentero.framework.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The framework's WebView.
 */
public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
    }
}
