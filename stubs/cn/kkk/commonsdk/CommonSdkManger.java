/*
 * Stand-in for the outside game SDK's CommonSdkManger, which can't be had here: it only takes the
 * calls the app's start makes, so that the app's own code runs.
 */
package cn.kkk.commonsdk;

import android.app.Application;
import android.content.Context;

public class CommonSdkManger {

	private static final CommonSdkManger instance = new CommonSdkManger();

	public static CommonSdkManger getInstance() {
		return instance;
	}

	public void initGamesApi(Application application) {
	}

	public void initPluginInAppcation(Context context) {
	}
}
