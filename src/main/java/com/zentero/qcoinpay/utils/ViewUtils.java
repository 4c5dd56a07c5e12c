/*
 * Static view helpers: view ids come from the platform generator, and the soft keyboard is hidden
 * through the window token of the activity's decor view, whichever field in the window has focus.
 */
package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
