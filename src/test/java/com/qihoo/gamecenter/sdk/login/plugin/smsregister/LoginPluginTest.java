/*
 * Exercises SMS sign-up and its helpers under Robolectric against a local HTTP server started
 * before each test, whose base URL is published through the "login.server" system property. The
 * tests cover the full registration round trip, a failed SMS send, how server replies are handled
 * along with the failure report they can trigger, encrypted preference storage of the current user
 * and password, and timed key checks driven by the main looper's simulated clock.
 */
package com.qihoo.gamecenter.sdk.login.plugin.smsregister;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.telephony.SmsManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.Prefs;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResultData;
import com.zentero.framework.errorlog.DesUtil;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import server.StandInServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class LoginPluginTest {
	StandInServer s;
	Context c = RuntimeEnvironment.getApplication();
	String res;

	@Before
	public void up() throws Exception {
		s = StandInServer.start();
		// The property is set before any registration call so that the code under test is pointed
		// at this server.
		System.setProperty("login.server", s.baseUrl());
	}

	@After
	public void down() {
		s.stop();
	}


	ShadowSmsManager.TextSmsParams register() throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Clearing the last sent params first makes the wait below stop only on the message this
		// registration sends, not on one left from an earlier call.
		sms.clearLastSentTextMessageParams();
		// register must return true, and its callback stores the result string in res, which the
		// tests then wait on.
		assertTrue(UpLineSmsRegister.register(c, "1", "key1", (r, x) -> res = r));
		Await.until(() -> sms.getLastSentTextMessageParams() != null);
		return sms.getLastSentTextMessageParams();
	}

	@Test
	public void signUpBySms() throws Exception {
		// The test acts as the SMS gateway: it posts the text of the message just sent to
		// /sms/deliver as coming from 139, and expects errno 0 with account "sms_139".
		HttpURLConnection h = (HttpURLConnection) new URL(s.baseUrl() + "/sms/deliver?from=139").openConnection();
		h.setDoOutput(true);
		h.getOutputStream().write(register().getText().getBytes());
		assertEquals(200, h.getResponseCode());
		Await.until(() -> res != null);
		JSONObject j = new JSONObject(res);
		assertEquals(0, j.getInt("errno"));
		assertEquals("sms_139", j.getString("account"));
	}

	@Test
	public void sendError() throws Exception {
		// Firing the sent PendingIntent with a generic failure code simulates the SMS being
		// rejected; the callback is expected to report errno 9997.
		register().getSentIntent().send(c, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		Await.until(() -> res != null);
		assertEquals(9997, new JSONObject(res).getInt("errno"));
	}

	@Test
	public void serverResult() throws Exception {
		UpLineSmsRegister o = new UpLineSmsRegister(c, null);
		HashMap m = new HashMap();
		String u = s.baseUrl() + "/sms/check?token=t";
		// Null, a JSON reply with no account, and non-JSON text each count as not handled and
		// leave the map empty. A reply with an account, or one with a nonzero errno, counts as
		// handled and puts a JSON "result" string into the map.
		for (String ret : new String[] { null, "{\"errno\":0}", "<html>" })
			assertFalse(UpLineSmsRegister.handleServerResult(o, "1", ret, m, u));
		assertTrue(m.isEmpty());
		assertTrue(UpLineSmsRegister.handleServerResult(o, "1", "{\"errno\":0,\"account\":\"a\"}", m, u));
		assertEquals("a", new JSONObject((String) m.get("result")).getString("account"));
		assertTrue(UpLineSmsRegister.handleServerResult(o, "1", "{\"errno\":5}", m, u));
		assertEquals(5, new JSONObject((String) m.get("result")).getInt("errno"));
		// errno 5 also causes a report to /gamecenter/failedreport, which arrives later, hence the
		// wait. Its query carries appid, errcode and the URL-encoded api URL without the token,
		// and its body is a form field content holding the encoded JSON.
		Await.until(() -> s.received("/gamecenter/failedreport").size() > 0);
		StandInServer.Received r = s.received("/gamecenter/failedreport").get(0);
		assertTrue(r.query, r.query.contains("appid=100001&errcode=5&api=http%3A%2F%2F127.0.0.1%3A"));
		assertFalse(r.query.contains("token"));
		assertTrue(r.body, r.body.startsWith("content=%7B%22errno"));
	}

	@Test
	public void prefsUser() {
		Prefs.setCurrentUser(c, "ann");
		// setCurrentUser stores the name encrypted under the "_en" key, and getCurrentUser
		// decrypts it back.
		assertEquals(DesUtil.encrypt("ann", "CHANGEME"), Prefs.getString(c, "qihoo_login_service_curruser_en"));
		assertEquals("ann", Prefs.getCurrentUser(c));
		// A plain value under the old key wins on the next read. That read empties the old key to
		// "", and a third read still returns "bob". The password steps below follow the same
		// pattern.
		Prefs.putString(c, "qihoo_login_service_curruser", "bob");
		assertEquals("bob", Prefs.getCurrentUser(c));
		assertEquals("", Prefs.getString(c, "qihoo_login_service_curruser"));
		assertEquals("bob", Prefs.getCurrentUser(c));
		Prefs.setMemoryPassword(c, "pw1");
		assertEquals(DesUtil.encrypt("pw1", "CHANGEME"), Prefs.getString(c, "memory_password_en"));
		assertEquals("pw1", Prefs.getMemoryPassword(c));
		Prefs.putString(c, "memory_password_key", "pw2");
		assertEquals("pw2", Prefs.getMemoryPassword(c));
		assertEquals("", Prefs.getString(c, "memory_password_key"));
		assertEquals("pw2", Prefs.getMemoryPassword(c));
	}

	@Test
	public void keyCheck() {
		Handler h = new Handler(getMainLooper());
		// Each slot stays null until its check calls back, so null means there is no answer yet.
		Boolean[] got = new Boolean[2];
		ResultData.scheduleCheck(new WeakReference(c), "k1", h, 0, ok -> got[0] = ok);
		ResultData.scheduleCheck(new WeakReference(c), "k2", h, 0, ok -> got[1] = ok);
		// k1 is written after 3 s of simulated time. By 8 s k1's check has reported true while
		// k2's has not answered; by 9 s k2's check reports false, so a check gives up only after
		// waiting between 8 and 9 seconds.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		Prefs.putPluginString(c, "k1", "v");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(true, got[0]);
		assertNull(got[1]);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(false, got[1]);
	}
}
