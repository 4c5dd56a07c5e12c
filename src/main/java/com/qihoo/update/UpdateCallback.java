package com.qihoo.update;

import com.qihoo.model.UpdateInfo;

/**
 * The caller's side of an update task.
 */
public interface UpdateCallback {

	/**
	 * Queries the update, filling the task's update infos; sets isCallBGDownload[0] to ask for a
	 * background download. Returns the query's status.
	 */
	int onQueryFinished(UpdateTask task, Boolean[] isCallBGDownload);

	void onComplete(boolean success, int status, UpdateTask task, UpdateInfo info);
}
