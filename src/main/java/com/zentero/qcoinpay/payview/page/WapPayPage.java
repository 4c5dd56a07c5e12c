/*
 * Shows a payment web page in a WebViewEx under a TitleBar whose back button defers to the
 * PageNavigator. setupWebView builds and configures the WebView, so it must run before either
 * loadPage method. A loadPage method can first register a JavaScript bridge built by reflection,
 * then records the page's host in payHost and loads the URL. Links that stay on that host open in
 * place; all other links are handed to the system.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zentero.framework.AppLog;
import com.zentero.framework.ui.ClickListener;
import com.zentero.framework.webview.BaseWebViewClient;
import com.zentero.framework.webview.WebViewEx;
import com.zentero.qcoinpay.BasePayPage;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.main.WapAct;
import com.zentero.qcoinpay.navigation.PageNavigator;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.ViewUtils;

import java.util.Locale;

/**
 * 手机网页支付页面展示
 */
public class WapPayPage extends BasePayPage {
    private final String tag = "WapPayPage";
    private WebViewEx webView;
    private TitleBar titleBar;
    private PageNavigator navigator;
    /** Host of the pay page; only its pages are loaded here, where the JavaScript interface is. */
    private String payHost;

    public WapPayPage(Activity resActivity, PageNavigator navigator) {
        super(resActivity);
        this.navigator = navigator;
        initView();
    }

    /**
     * Back hides the soft keyboard before navigating, so it does not stay open over the previous
     * page.
     */
    protected TitleBar initTitleBar() {
        AppLog.d(tag, "enter initTileBar.");
        titleBar = new TitleBar(activity, null);
        titleBar.setId(ViewUtils.generateViewId());
        titleBar.setOnBackClickListener(new ClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideSoftInput(activity);
                navigator.goBack();
            }
        });
        return titleBar;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * webView is created only here, so loadPage, goBack and the URL callbacks depend on this
     * having run first.
     */
    @Override
    public void setupWebView(RelativeLayout parentLayout, Configuration config) {
        webView = new WebViewEx(activity);
        //noinspection deprecation
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        parentLayout.addView(webView, layoutParams);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setWebViewClient(new BaseWebViewClient(webView) {
            @Override
            public boolean handleUrlLoading(WebView view, String url) {
                AppLog.info(tag, "loading -- url = " + url);
                try {
                    if (!TextUtils.isEmpty(url) && url.toLowerCase(Locale.US).startsWith("http")
                            && payHost != null && payHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                        view.loadUrl(url);
                    } else {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } catch (Exception e) {
                    AppLog.e(tag, "Exception", e);
                }
                // Returning true in every case stops the WebView from loading the URL itself,
                // since each link was already handled above.
                return true;
            }

            //页面加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppLog.info(tag, "Finish -- url = " + url);
            }

            //页面开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppLog.info(tag, "Start -- url = " + url);
            }

            //页面加载出错
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the title changes; the WebView still shows whatever the failed load left on
                // screen.
                titleBar.setTitle(StringRes.get(StringRes.Key.alipay_wap_error));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The progress indicator is hidden once, on the first report of 100 while it is
                // showing.
                if(newProgress== 100 && isProgressShowing()){
                	hideProgress();
                }
            }
        });
    }

    /**
     * interfaceName must name a class with an (Activity, Object, WapAct) constructor. Its instance
     * is exposed to page JavaScript under resultInterface. If reflection fails, the error is
     * logged and the page loads without the bridge.
     */
    public void loadPageWithInterface(String url, String interfaceName, String resultInterface, Object obj, WapAct act) {
        if (!TextUtils.isEmpty(interfaceName)) {
            try {
                Object callerObj = Class.forName(interfaceName)
                        .getConstructor(Activity.class, Object.class, WapAct.class)
                        .newInstance(activity, obj, act);
                // Added before loadUrl, because objects injected into a WebView become visible to
                // JavaScript only from the next page load.
                webView.addJavascriptInterface(callerObj, resultInterface);
            } catch (Exception e) {
                AppLog.e(tag, e.getClass().getSimpleName(), e);
            }
        }
        // Set before loading so the first page's own redirects are checked against its host. An
        // empty URL clears payHost, which sends every later link out of the app.
        payHost = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        webView.loadUrl(url);
        // Focus is taken so that form fields in the page can receive touch and keyboard input.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
    }

    /**
     * Same flow as loadPageWithInterface, but the bridge class needs a constructor that takes only
     * an Activity.
     */
    public void loadPageWithDefaultInterface(String url, String interfaceName, String resultInterface){
        if (!TextUtils.isEmpty(interfaceName)) {
            try {
                Object callerObj = Class.forName(interfaceName)
                        .getConstructor(Activity.class)
                        .newInstance(activity);
                webView.addJavascriptInterface(callerObj, resultInterface);
            } catch (Exception e) {
                AppLog.e(tag, e.getClass().getSimpleName(), e);
            }
        }
        payHost = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        webView.loadUrl(url);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    @Override
    protected void onDestroy() {
    }

    /**
     * Returns true only when the WebView had history to go back through. False tells the caller to
     * handle back itself.
     */
    public boolean goBack() {
        boolean ret = false;
        if (webView.canGoBack()) {
            webView.goBack();
            ret = true;
        }
        return ret;
    }
}
