/*
 * Checks the click throttle: a second click right after the first is dropped, and a click after
 * 600 ms, past the 500 ms window, goes through to onThrottledClick.
 */
package com.zentero.framework.common;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class ThrottledClickListenerTest {

	@Test
	public void clickInside500msIsIgnoredAndOneAfterIsAccepted() throws InterruptedException {
		final int[] clicks = { 0 };
		ThrottledClickListener listener = new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				clicks[0]++;
			}
		};
		listener.onClick(null);
		listener.onClick(null);
		assertEquals(1, clicks[0]);
		Thread.sleep(600);
		listener.onClick(null);
		assertEquals(2, clicks[0]);
	}
}
