/*
 * Tests the error log under Robolectric against a local server whose URL goes in the
 * "errorlog.server" property. A report thread records an exception to the log file and uploads it
 * depending on the Wi-Fi state and on SEND_TIME, the last send time kept in Unix seconds in the
 * default shared preferences. An upload clears the log and updates SEND_TIME. The file also covers
 * recording a file's text and the DES helper round trip.
 */
package com.zentero.framework.errorlog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.preference.PreferenceManager;
import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorLogTest {
	Context c = RuntimeEnvironment.getApplication();
	StandInServer s;
	/**
	 * Sixty seconds ago in Unix seconds, the unit SEND_TIME uses; recent - 300 lies five minutes
	 * further back.
	 */
	long recent = System.currentTimeMillis() / 1000 - 60;

	@Before
	public void up() throws Exception {
		s = StandInServer.start();
		System.setProperty("errorlog.server", s.baseUrl());
	}

	@After
	public void down() {
		s.stop();
	}

	/** wifi null: the device has no Wi-Fi interface. */
	void report(Boolean wifi, long sendTime) throws Exception {
		// Type 1 is ConnectivityManager.TYPE_WIFI, so only the Wi-Fi entry is replaced, either by
		// a connected or disconnected state or by none at all.
		shadowOf(c.getSystemService(ConnectivityManager.class)).setNetworkInfo(1, wifi == null ? null : ShadowNetworkInfo.newInstance(
				wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, 1, 0, true, wifi ? State.CONNECTED : State.DISCONNECTED));
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("SEND_TIME", "" + sendTime).commit();
		// ReportThread is an inner class, so it is built from a sender holding appid, hic and did.
		// join waits up to 10 s so that the assertions see the finished work.
		Thread t = new ErrorLogSender("9001", "hic-7", "dev-42").new ReportThread(c, new RuntimeException("boom"));
		t.start();
		t.join(10000);
	}

	String sendTime() {
		return PreferenceManager.getDefaultSharedPreferences(c).getString("SEND_TIME", null);
	}

	@Test
	public void recordsAndUploadsOnWifi() throws Exception {
		report(true, recent);
		assertEquals(1, s.received("/errorlog").size());
		String body = URLDecoder.decode(s.received("/errorlog").get(0).body, "UTF-8");
		// The decoded body holds the record, with its creation time, the exception text ended by
		// "@_@" and the "appid9001*^*" field, plus appid, hic and did as form fields.
		assertTrue(body, body.contains("LOG_CREATE_TIME") && body.contains("RuntimeException: boom@_@"));
		assertTrue(body, body.contains("appid=9001&") && body.contains("hic=hic-7&") && body.contains("did=dev-42&")
				&& body.contains("appid9001*^*"));
		// After the upload SEND_TIME is within 5 s of now and the log directory is empty.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(sendTime())) < 5);
		assertEquals(0, new File(ErrorLog.logDir).list().length);
	}

	@Test
	public void sendsWithoutWifiOnlyAfterTimeout() throws Exception {
		// Off Wi-Fi, with the last send 60 s ago, nothing is uploaded, SEND_TIME is unchanged and
		// the record stays in the file. With the last send 360 s ago it is uploaded and the file
		// is deleted. With no Wi-Fi entry at all, the same old time also uploads.
		report(false, recent);
		assertTrue(s.received("/errorlog").isEmpty());
		assertEquals("" + recent, sendTime());
		File log = new File(ErrorLog.logDir, ErrorLog.logFileName);
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("RuntimeException: boom"));
		report(false, recent - 300);
		assertEquals(1, s.received("/errorlog").size());
		assertFalse(log.exists());
		report(null, recent - 300);
		assertEquals(2, s.received("/errorlog").size());
	}

	@Test
	public void recordsFileText() throws Exception {
		File in = new File(c.getCacheDir(), "in.txt");
		Files.write(in.toPath(), "a\nb".getBytes());
		new ErrorLog(c, "7", "h", "d").record(in.getPath());
		String log = new String(Files.readAllBytes(new File(ErrorLog.logDir, ErrorLog.logFileName).toPath()));
		// Each input line is closed by "@_@", and a field is its name followed by its value and
		// closed by "*^*".
		assertTrue(log, log.contains("appid7*^*") && log.contains("a@_@b@_@*^*"));
	}

	@Test
	public void desRoundTrip() {
		String enc = DesUtil.encrypt("error log 日志", "12345678");
		assertNotEquals("error log 日志", enc);
		assertEquals("error log 日志", DesUtil.decrypt(enc, "12345678"));
		// decrypt returns text that is not Base64 unchanged.
		assertEquals("not*base64", DesUtil.decrypt("not*base64", "12345678"));
	}
}
