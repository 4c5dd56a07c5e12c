package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.zentero.qcoinpay.navigation.PageNavigator;
import com.zentero.qcoinpay.payview.page.WapPayPage;

import java.io.Serializable;

/**
 * 手机网页支付: shows WapPayPage with the URL, title and JavaScript interface given in the Intent.
 */
public class WapAct extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    /** Class name of the JavaScript interface to create. */
    public static final String EXTRA_INTERFACE_NAME = "interface_name";
    /** Name the interface is added under in the page. */
    public static final String EXTRA_RESULT_INTERFACE = "result_interface";
    /** Object handed to the interface; without it the interface is made from the activity alone. */
    public static final String EXTRA_INTERFACE_ARG = "interface_arg";

    private PageNavigator navigator;
    private WapPayPage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        navigator = new PageNavigator(this);
        page = new WapPayPage(this, navigator);
        navigator.show(page);
        page.setTitle(intent.getStringExtra(EXTRA_TITLE));

        String url = intent.getStringExtra(EXTRA_URL);
        String interfaceName = intent.getStringExtra(EXTRA_INTERFACE_NAME);
        String resultInterface = intent.getStringExtra(EXTRA_RESULT_INTERFACE);
        Serializable arg = intent.getSerializableExtra(EXTRA_INTERFACE_ARG);
        if (arg != null) {
            page.loadPageWithInterface(url, interfaceName, resultInterface, arg, this);
        } else {
            page.loadPageWithDefaultInterface(url, interfaceName, resultInterface);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        page.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (!page.goBack()) {
            navigator.goBack();
        }
    }
}
