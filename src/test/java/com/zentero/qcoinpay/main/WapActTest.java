/*
 * Starts WapAct under Robolectric from a real Intent and inspects the views it builds by position.
 * The content root holds the title bar and then a content group that holds the WebView and a
 * progress view. Js is the interface class named in the Intent, and which of its constructors runs
 * shows which creation path the activity took. The tests cover the title, loading, progress
 * hiding, the error title, the back button and URL routing.
 */
package com.zentero.qcoinpay.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zentero.qcoinpay.common.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WapActTest {
    public static class Js {
        Object arg;
        WapAct act;

        /**
         * Used when the Intent has no interface_arg; arg and act stay null.
         */
        public Js(Activity a) {
        }

        /**
         * Receives the Intent's argument and the activity, and the test checks that both were
         * passed through.
         */
        public Js(Activity a, Object arg, WapAct act) {
            this.arg = arg;
            this.act = act;
        }
    }

    private WapAct act;
    private ViewGroup bar;
    private ViewGroup content;
    private WebView web;

    private void start(String url, String arg) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WapAct.class).putExtra("url", url)
                .putExtra("title", "Pay").putExtra("interface_name", Js.class.getName())
                .putExtra("result_interface", "js");
        if (arg != null) i.putExtra("interface_arg", arg);
        act = Robolectric.buildActivity(WapAct.class, i).setup().get();
        // Child 0 of android.R.id.content is the page's view. Its children 0 and 1 are the bar and
        // the content, and the bar's child 1 is the title, after the back button.
        ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        bar = (ViewGroup) root.getChildAt(0);
        content = (ViewGroup) root.getChildAt(1);
        web = (WebView) content.getChildAt(0);
    }

    private String title() {
        return ((TextView) bar.getChildAt(1)).getText().toString();
    }

    @Test
    public void startShowsTitleLoadsUrlAndAddsInterface() {
        start("http://pay.example/wap", "order");
        assertEquals("Pay", title());
        assertEquals("http://pay.example/wap", shadowOf(web).getLastLoadedUrl());
        Js js = (Js) shadowOf(web).getJavascriptInterface("js");
        assertEquals("order", js.arg);
        assertSame(act, js.act);
        View progress = content.getChildAt(1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Progress 100 hides the progress view.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // A load error replaces the title with the error text from StringRes.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "x", "http://pay.example/wap");
        assertEquals(StringRes.get(StringRes.Key.alipay_wap_error), title());

        // With no url and no argument, the one-argument interface is still added, nothing is
        // loaded and the activity stays open.
        start(null, null);
        assertTrue(shadowOf(web).getJavascriptInterface("js") instanceof Js);
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertFalse(act.isFinishing());
    }

    @Test
    public void backButtonFinishes() {
        start("http://pay.example/wap", null);
        // Clicking the bar's back button finishes the activity.
        bar.getChildAt(0).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void httpStaysInViewOtherSchemesGoToSystem() {
        start("http://pay.example/wap", null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The scheme match ignores case, so "HTTPS" on the page's host loads in the WebView and
        // starts no activity. A non-http scheme goes out as an ACTION_VIEW intent, and the WebView
        // URL stays as it was.
        assertTrue(client.shouldOverrideUrlLoading(web, "HTTPS://pay.example/next"));
        assertEquals("HTTPS://pay.example/next", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(act).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://pay?x=1"));
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("alipays://pay?x=1", next.getDataString());
        assertEquals("HTTPS://pay.example/next", shadowOf(web).getLastLoadedUrl());
        // An http URL on another host is also sent to the system instead of being loaded, so the
        // host matters as well as the scheme.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/x"));
        assertEquals("http://other.example/x", shadowOf(act).getNextStartedActivity().getDataString());
        assertEquals("HTTPS://pay.example/next", shadowOf(web).getLastLoadedUrl());
    }
}
