package com.zentero.qcoinpay.navigation;

import android.app.Activity;

import com.zentero.qcoinpay.BasePayPage;

import java.util.ArrayList;

/**
 * Shows pay pages in the activity, the last shown on top.
 */
public class PageNavigator {
    private final Activity activity;
    private final ArrayList<BasePayPage> pages = new ArrayList<BasePayPage>();

    public PageNavigator(Activity activity) {
        this.activity = activity;
    }

    public void show(BasePayPage page) {
        pages.add(page);
        activity.setContentView(page.getView());
    }

    /**
     * Leaves the current page; finishes the activity when it was the last.
     */
    public void goBack() {
        pages.remove(pages.size() - 1).destroy();
        if (pages.isEmpty()) {
            activity.finish();
        } else {
            activity.setContentView(pages.get(pages.size() - 1).getView());
        }
    }
}
