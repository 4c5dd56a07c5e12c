/*
 * Assembles a payment page as a RelativeLayout: the subclass's title bar on top, a content area
 * below it that the subclass fills through setupWebView, and a centred progress bar over that
 * content. initView must run before isProgressShowing, hideProgress or getView, since until then
 * the views are null. destroy just forwards to the subclass's onDestroy.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zentero.qcoinpay.payview.customview.TitleBar;

/**
 * 支付页面基类: the title bar above a content area, with a progress indicator over the content.
 */
public abstract class BasePayPage {
    protected Activity activity;
    private RelativeLayout rootView;
    private ProgressBar progressBar;

    public BasePayPage(Activity activity) {
        this.activity = activity;
    }

    protected abstract TitleBar initTitleBar();

    public abstract void setupWebView(RelativeLayout parentLayout, Configuration config);

    public abstract void onConfigurationChanged(Configuration newConfig);

    protected abstract void onDestroy();

    /**
     * Builds the page and shows the progress indicator.
     */
    protected void initView() {
        rootView = new RelativeLayout(activity);
        TitleBar titleBar = initTitleBar();
        rootView.addView(titleBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout content = new RelativeLayout(activity);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The BELOW rule anchors by id, so initTitleBar has to return a bar with an id set.
        contentParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        rootView.addView(content, contentParams);
        // The subclass fills content, using the current configuration, before the progress bar is
        // added.
        setupWebView(content, activity.getResources().getConfiguration());

        progressBar = new ProgressBar(activity);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added last, so it draws over whatever setupWebView put in content, and it stays visible
        // until hideProgress.
        content.addView(progressBar, progressParams);
    }

    public boolean isProgressShowing() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    public void hideProgress() {
        // GONE rather than INVISIBLE, and nothing here shows it again.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The page's view, for the activity to show.
     */
    public View getView() {
        return rootView;
    }

    /**
     * Called when the page is left for good.
     */
    public void destroy() {
        onDestroy();
    }
}
