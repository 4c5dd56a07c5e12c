package com.qihoo.update;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.model.UpdateInfo;
import com.qihoo.utils.ContextUtils;

/**
 * Tells whether an update info is a usable update of an installed package.
 */
public class UpdateChecker {

	/**
	 * True when the info has a download address and a version newer than the installed one.
	 */
	public boolean check(UpdateInfo info) {
		if (TextUtils.isEmpty(info.downloadUrl)) {
			return false;
		}
		try {
			return info.versionCode > ContextUtils.getContext().getPackageManager()
					.getPackageInfo(info.packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
