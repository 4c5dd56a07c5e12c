/*
 * Keeps a static reference to the running application and sets up the common SDK and crash
 * reporting at startup. The plugin is set up in attachBaseContext, which runs before onCreate; the
 * games API and Bugly are set up in onCreate.
 */
package com.talrovex.kkkwan;

import android.content.Context;

import cn.kkk.commonsdk.CommonSdkManger;

import com.qihoo.gamecenter.sdk.matrix.QihooApplication;
import com.tencent.bugly.crashreport.CrashReport;

public class QDApplication  extends QihooApplication{
	public static final String TAG = "rxdgPush";
	private static QDApplication instance;
	public static QDApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Assigned before any SDK call, so getInstance() already returns this object while those
		// calls run; before onCreate it returns null.
		instance = this;

		CommonSdkManger.getInstance().initGamesApi(this);

		super.onCreate();
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

		System.out.println("---application init----");
	}

	@Override
	protected void attachBaseContext(Context base) {

		CommonSdkManger.getInstance().initPluginInAppcation(base);

		super.attachBaseContext(base);
	}

	private static TjxsmMainActivity sMainActivity = null;
	public static void setMainActivity(TjxsmMainActivity activity) {
		sMainActivity = activity;
	}
}
