/*
 * Keeps a list of update requests, each given a sequential id by addTask. startTask finds a
 * request by id and submits it to the helper's executor, where the request's callback chooses the
 * next step through onQueryFinished. Status 2 ends the request, and onComplete is called only when
 * the callback set the shared flag. Any other status passes the first update info to the checker.
 * As a download listener, the engine installs finished downloads of type 1 that are marked for
 * auto-install. A single instance is created eagerly and shared through getInstance.
 */
package com.qihoo.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.AppInstaller;
import com.qihoo.download.Listener;
import com.qihoo.download.model.DownloadTask;
import com.qihoo.model.UpdateInfo;
import com.qihoo.utils.ContextUtils;
import com.qihoo.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateEngine implements Listener {

	private String TAG = "UpdateEngine";

	UpdateChecker updateChecker = new UpdateChecker();

	Handler mainHandler;

	private UpdateHelper helper;

	/**
	 * Starts at 0 and grows by one on each addTask.
	 */
	private int nextRequestId;

	/**
	 * Requests in the order they were added; removeTask and startTask search it by requestId.
	 */
	private List tasks;

	public UpdateEngine() {
		this.mainHandler = new Handler(Looper.getMainLooper());

		this.helper = new UpdateHelper();

		this.tasks = new ArrayList();
	}

	private void queueQuery(final UpdateTask task) {
		DebugUtils.check(task != null);

		if (task == null) {
			return;
		} else {
			// A one-element array lets onQueryFinished set the flag and queryUpdateInfo read it
			// back after the call.
			final Boolean[] isCallBGDownload = { Boolean.valueOf(false) };

			helper.getExecutor().submit(new Runnable() {
				public void run() {
					UpdateEngine.this.queryUpdateInfo(task, isCallBGDownload);
				}
			});
		}
	}

	private void queryUpdateInfo(UpdateTask task, Boolean[] isCallBGDownload) {
		DebugUtils.log(TAG, task.key
				+ ": onQueryUpdateInfoSucess");

		// Checked because removeTask may have cleared the callback before the executor ran this
		// request.
		if (!hasCallback(task)) {
			return;
		}

		int status = task.callback
				.onQueryFinished(task, isCallBGDownload);

		if (2 == status) {
			if (isCallBGDownload[0].booleanValue() && hasCallback(task)) {
				task.callback
						.onComplete(false, 2, task, null);
			}
		} else {
			// get(0) needs the callback to have filled updateInfos for any status other than 2.
			// The checker's return value is not used here.
			updateChecker.check((UpdateInfo) task.updateInfos.get(0));
		}
	}

	final boolean hasCallback(UpdateTask aTask) {
		return (aTask != null) && (aTask.callback != null);
	}

	public int addTask(String key, UpdateCallback callback) {
		UpdateTask task = new UpdateTask();

		task.key = key;
		task.requestId = this.nextRequestId;

		this.nextRequestId += 1;

		task.callback = callback;

		this.tasks.add(task);

		return task.requestId;
	}

	public void removeTask(int requestId) {
		UpdateTask found = null;
		if ((this.tasks != null) && this.tasks.size() > 0) {
			Iterator itTask = this.tasks.iterator();

			while (itTask.hasNext()) {
				UpdateTask task = (UpdateTask) itTask.next();

				if (task.requestId == requestId) {
					found = task;
					break;
				}
			}

		}

		if (found != null) {
			// Clearing the callback makes a query already queued for this task return without
			// calling back.
			found.callback = null;

			this.tasks.remove(found);
		}
	}

	private static UpdateEngine instance = new UpdateEngine();

	public static UpdateEngine getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Stores the application context, which onDownloadChange later uses to install.
		ContextUtils.setContext(context.getApplicationContext());
	}

	/**
	 * context is not used, and an unknown requestId does nothing.
	 */
	public void startTask(Context context, int requestId) {
		if ((this.tasks != null) && this.tasks.size() > 0) {
			Iterator itTask = this.tasks.iterator();

			while (itTask.hasNext()) {
				UpdateTask task = (UpdateTask) itTask.next();

				if (task.requestId == requestId) {
					queueQuery(task);
					break;
				}
			}

		}
	}

	@Override
	public void onDownloadStart(DownloadTask task) {
	}

	@Override
	public void onDownloadChange(DownloadTask task, boolean isFinished) {
		DebugUtils.log(TAG, "onDownloadChange " + task.status + " " + task.url + " " + task.savePath
				+ " " + task.title);

		// Installs only when the status is 200, auto-install is set and the type is 1, using the
		// context stored by init.
		if ((task != null) && (task.status == 200) && task.autoInstall
				&& (1 == task.type)) {
			AppInstaller.getInstance().install(ContextUtils.getContext(), task);
		}
	}

	/**
	 * Runs the same check as the query path but returns its result.
	 */
	public boolean isValidTask(UpdateInfo updateinfo) {
		return updateChecker.check(updateinfo);
	}

}
