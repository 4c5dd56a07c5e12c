package com.zentero.framework.util;

import android.content.Context;
import android.os.Handler;

import com.zentero.framework.request.AsyncHttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads a list of files one position after another, in memory. A position that fails with
 * error 10 is tried once more; after a final failure the manager waits and moves on to the next.
 */
public class DownloadManager {

	public enum DownloadState { DOWNLOADING, WAIT_DOWNLOAD }

	private static final Object waitLock = new Object();

	private final Context context;
	private final Handler handler;
	private final Session session = new Session();
	private final TaskStore taskStore = new TaskStore();
	/** Target files in position order; the session maps each to its URL. */
	private final List targets = new ArrayList();
	private int position;
	private DownloadState state;

	public DownloadManager(Context context) {
		this.context = context;
		handler = new Handler(context.getMainLooper());
	}

	public void addDownload(String url, File target) {
		targets.add(target);
		session.tasks.put(target, url);
	}

	public void start() {
		startTask(this, 0, false);
	}

	public static TaskStore getTaskStore(DownloadManager manager) {
		return manager.taskStore;
	}

	/**
	 * Past the last position the run is over.
	 */
	static void startTask(DownloadManager manager, int position, boolean retried) {
		if (position >= manager.targets.size())
			return;
		manager.position = position;
		manager.state = DownloadState.DOWNLOADING;
		File target = (File) manager.targets.get(position);
		AsyncHttpRequest request = new AsyncHttpRequest(manager.context);
		request.executeGet((String) manager.session.tasks.get(target), null, null,
				new FileDownloadCallback(manager, target, false, request, position, retried, target));
	}

	static Session getSession(DownloadManager manager) {
		return manager.session;
	}

	static void setState(DownloadManager manager, DownloadState state) {
		manager.state = state;
	}

	static DownloadState getState(DownloadManager manager) {
		return manager.state;
	}

	/**
	 * Starts a WaitAndPostThread and ends its wait at once, so no thread stays waiting: it posts
	 * resume to the handler.
	 */
	static void scheduleNext(DownloadManager manager) {
		new WaitAndPostThread(manager).start();
		synchronized (waitLock) {
			manager.state = DownloadState.DOWNLOADING;
			waitLock.notifyAll();
		}
	}

	static Object getWaitLock() {
		return waitLock;
	}

	static Handler getHandler(DownloadManager manager) {
		return manager.handler;
	}

	/**
	 * Carries on with the position after the one that failed.
	 */
	static void resume(DownloadManager manager) {
		startTask(manager, manager.position + 1, false);
	}

	/**
	 * The downloads of one manager, keyed by target file; each value is the URL.
	 */
	static class Session {
		final Map tasks = new HashMap();
	}

	/**
	 * Each position's outcome: progress in percent, the file once complete, the error code once
	 * failed.
	 */
	public static class TaskStore {
		private final Map progress = new HashMap();
		private final Map files = new HashMap();
		private final Map errors = new HashMap();

		void updateProgress(int position, float percent) {
			progress.put(position, percent);
		}

		void markComplete(int position, File file) {
			files.put(position, file);
		}

		void markFailed(int position, int errorCode) {
			errors.put(position, errorCode);
		}

		/** 0 until progress is reported. */
		public float getProgress(int position) {
			Float percent = (Float) progress.get(position);
			return percent == null ? 0 : percent;
		}

		/** The downloaded file, or null while the position is not complete. */
		public File getFile(int position) {
			return (File) files.get(position);
		}

		/** The error code of a failed position, or null. */
		public Integer getErrorCode(int position) {
			return (Integer) errors.get(position);
		}
	}
}
