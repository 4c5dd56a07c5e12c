/*
 * Drives the update engine under Robolectric with the game package installed at version 5. Each
 * task callback and each checker call appends to the shared list calls, so every test asserts the
 * exact order of what the engine did. Tasks finish after startTask returns, so tests poll until
 * enough entries arrive. It also covers version and URL validation and the auto-install step that
 * follows a finished download.
 */
package com.qihoo.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import com.qihoo.download.model.DownloadTask;
import com.qihoo.model.UpdateInfo;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateEngineTest {
	Application app = RuntimeEnvironment.getApplication();
	UpdateEngine engine = new UpdateEngine();
	/**
	 * The list is copy-on-write because entries can be appended from a thread other than the
	 * test's while the test reads it.
	 */
	List calls = new CopyOnWriteArrayList();

	@Before
	public void setUp() {
		engine.init(app);
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.game";
		pi.versionCode = 5;
		shadowOf(app.getPackageManager()).installPackage(pi);
		// Wraps the real checker so each check call is recorded before it is delegated.
		engine.updateChecker = new UpdateChecker() {
			public boolean check(UpdateInfo info) {
				calls.add(info);
				return super.check(info);
			}
		};
	}

	UpdateInfo info(int version, String url) {
		UpdateInfo i = new UpdateInfo();
		i.packageName = "com.example.game";
		i.versionCode = version;
		i.downloadUrl = url;
		return i;
	}

	/**
	 * Registers a task whose query step records the key, adds the given info, sets the
	 * background-download flag through the one-element array and returns the given status.
	 * onComplete records "success status key info". The id from addTask is returned.
	 */
	int add(final String key, final int status, final boolean bg, final UpdateInfo info) {
		return engine.addTask(key, new UpdateCallback() {
			public int onQueryFinished(UpdateTask task, Boolean[] isCallBGDownload) {
				calls.add(key);
				task.updateInfos.add(info);
				isCallBGDownload[0] = bg;
				return status;
			}

			public void onComplete(boolean success, int status, UpdateTask task, UpdateInfo i) {
				calls.add(success + " " + status + " " + task.key + " " + i);
			}
		});
	}

	/**
	 * Polls up to 100 times at 100 ms intervals until there are n entries, then waits another 100
	 * ms so that any unexpected extra entry also arrives before the assertion.
	 */
	void await(int n) throws Exception {
		for (int i = 0; i < 100 && calls.size() < n; i++) Thread.sleep(100);
		Thread.sleep(100);
	}

	@Test
	public void backgroundDownloadStatusCompletes() throws Exception {
		// Status 2 with background download set goes straight to onComplete with success false,
		// status 2 and a null info, and the checker is never called.
		engine.startTask(app, add("a", 2, true, info(6, "u")));
		await(2);
		assertEquals(List.of("a", "false 2 a null"), calls);
	}

	@Test
	public void otherStatusChecksFirstInfo() throws Exception {
		UpdateInfo i = info(6, "u");
		// Status 0 makes the engine hand the info to the checker instead of completing the task.
		engine.startTask(app, add("a", 0, false, i));
		await(2);
		assertEquals(List.of("a", i), calls);
	}

	@Test
	public void removedTaskIsNotCalled() throws Exception {
		// A removed id that is started anyway produces no callback. Only "b" is recorded, and with
		// status 2 and background off no onComplete follows within the wait.
		int id = add("gone", 2, true, null);
		engine.removeTask(id);
		engine.startTask(app, id);
		engine.startTask(app, add("b", 2, false, null));
		await(1);
		assertEquals(List.of("b"), calls);
	}

	@Test
	public void isValidTask() {
		// A task is valid only when its version is above the installed 5 and its download URL is
		// not empty.
		assertTrue(engine.isValidTask(info(6, "http://x.example/g.apk")));
		assertFalse(engine.isValidTask(info(5, "http://x.example/g.apk")));
		assertFalse(engine.isValidTask(info(6, "")));
	}

	@Test
	public void finishedAutoInstallAppIsInstalled() {
		DownloadTask t = new DownloadTask();
		t.status = 200;
		t.autoInstall = true;
		t.type = 1;
		t.savePath = "/sdcard/g.apk";
		// Status 200 with auto-install and type 1 starts an ACTION_VIEW on the APK file with the
		// package-archive MIME type. Changing the type to 2, the status to 100 or auto-install to
		// false starts nothing.
		engine.onDownloadChange(t, true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(new File(t.savePath)), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		t.type = 2;
		engine.onDownloadChange(t, true);
		t.type = 1;
		t.status = 100;
		engine.onDownloadChange(t, true);
		t.status = 200;
		t.autoInstall = false;
		engine.onDownloadChange(t, true);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
