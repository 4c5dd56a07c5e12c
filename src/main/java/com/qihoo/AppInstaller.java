/*
 * Opens the system package installer for a finished download: the eagerly created singleton's
 * install wraps the task's savePath as a file URI typed as an APK and starts a view intent.
 */
package com.qihoo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.download.model.DownloadTask;

import java.io.File;

/**
 * Hands downloaded app packages to the system's package installer.
 */
public class AppInstaller {

	private static AppInstaller instance = new AppInstaller();

	public static AppInstaller getInstance() {
		return instance;
	}

	public void install(Context context, DownloadTask task) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(task.savePath)),
				"application/vnd.android.package-archive");
		// Needed so a context that is not an Activity can start the installer activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
