/*
 * Reads the gamecenter_appid meta-data from the running package's own application entry.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {

	/**
	 * 应用的AppId，取自AndroidManifest中application的meta-data "gamecenter_appid"，没有时返回null
	 */
	public static String getAppId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares none, and a numeric manifest value
			// arrives as an Integer, so toString keeps it usable.
			Object appId = info.metaData == null ? null : info.metaData.get("gamecenter_appid");
			return appId == null ? null : appId.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
