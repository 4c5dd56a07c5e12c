/*
 * Records errors through ErrorLog and decides whether to upload them, doing the work on a
 * ReportThread. A thread first, under LOG_LOCK, records a file path or a throwable. It then checks
 * that the log directory has files and that Wi-Fi is connected or the time since the last send is
 * over the limit. If so, it prepares the send and sets a new static log file name. Then, under
 * SEND_LOCK, it sends with a bounded number of tries, stores the send time, and deletes the sent
 * logs after a success. The static putInt and getInt use the named private SharedPreferences file.
 */
package com.zentero.framework.errorlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zentero.framework.AppLog;

import java.io.File;

/**
 * 错误日志的记录与上报
 */
public class ErrorLogSender {

	/**
	 * 记录日志与发送日志分别使用的锁
	 */
	private static final Object LOG_LOCK = new Object();
	/**
	 * A separate lock lets another thread record new errors while an upload is in progress.
	 */
	private static final Object SEND_LOCK = new Object();

	/**
	 * These identifiers are passed to each ErrorLog that a ReportThread builds.
	 */
	private String appid;
	private String hic;
	private String did;

	/**
	 * 保存个状态的sp文件名
	 */
	public static String sharedPrefsName = "com.qihoo360pp.walletqcoin.new";
	/**
	 * Cell信号强度
	 */
	public static final String RSSI_PREF_KEY = "pre_cell_rssi";

	public ErrorLogSender(String appid, String hic, String did) {
		this.appid = appid;
		this.hic = hic;
		this.did = did;
	}

	/**
	 * commit writes synchronously and returns whether the value was saved.
	 */
	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getInt(key, defValue);
	}
	
	/**
	 * As a non-static inner class, each thread reads the outer appid, hic and did when it builds
	 * its ErrorLog.
	 */
	public class ReportThread extends Thread {
		Context context;
		
		public final String DIRTY_FLAG_KEY = "DIRTY_FLAG";
		public final String threadName = "handleThread";
		public final int timeoutSeconds = 5 * 60;
		/**
		 * The total number of send attempts; with 1, exactly one attempt is made. process counts
		 * this down, so each instance is meant to run once.
		 */
		private int retryCount = 1;
		
		/**
		 * All four flags start true, so by default a run records, checks, sends and deletes.
		 */
		private boolean recordLog = true;
		private boolean checkNeedSend = true;
		private boolean sendEnabled = true;
		private boolean deleteAfterSend = true;
		
		String filePath;
		Throwable throwable;
		ErrorLog errorLog;

		public ReportThread(Context context, String filePath) {
			this.context = context;
			this.filePath = filePath;
			errorLog = new ErrorLog(this.context, appid, hic, did);	
		}
		
		public ReportThread(Context context, Throwable throwable) {
			this.context = context;
			this.throwable = throwable;
			this.errorLog = new ErrorLog(this.context,appid, hic, did);	
		}
		
		/**
		 * Recording and the send decision must finish under LOG_LOCK before sending starts under
		 * SEND_LOCK, so that the file name is changed before the upload.
		 */
		private void process() {
			boolean needSend = false;
			synchronized (LOG_LOCK) {
				if(errorLog == null) {
					AppLog.d(threadName, "process, elog == null");
					return;
				}
				if(!TextUtils.isEmpty(filePath) && recordLog) {
					errorLog.record(filePath);
				}
				if(throwable != null && recordLog) {
					errorLog.record(throwable);
				}
				if(checkNeedSend) {
					// This is checked after recording, so the log just written counts toward the
					// directory having files.
					needSend = needSend();
				}
				if(needSend) {
					errorLog.prepareSend();
					long nowTime = System.currentTimeMillis();
					// The new static name is the prefix followed by the current time in
					// milliseconds, so the name changes at each prepared send.
					ErrorLog.logFileName = ErrorLog.logFilePrefix + nowTime;
			    }
			}
			
			synchronized (SEND_LOCK) {/* 只执行发送动作 */
				// needSend stays false when checkNeedSend is off, so sending is then skipped as
				// well.
				if(!needSend || !sendEnabled) {
					AppLog.d(threadName, "process, not needSend.");
					return;
				}
				boolean result = false;
				// Stops at the first success or when the attempts run out.
				while(retryCount > 0) {
					result = errorLog.send();
					if(result) {
						break;
					}
					--retryCount;
				}
				// SEND_TIME goes into the default preferences, not sharedPrefsName, as epoch
				// seconds, and it is written whether or not the send succeeded.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putString("SEND_TIME", Long.toString(System.currentTimeMillis() / 1000));
				editor.commit();
				// Logs are deleted only after a successful send, so a failed upload keeps them for
				// the next run.
				if(result && deleteAfterSend) {/* 删除上传成功的日志文件 */
					errorLog.deleteSentLogs();
				} else {
					AppLog.d(threadName, "process, can not delete.");
				}
			}
		}
		
		private boolean isWifiConnected(Context context) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null result means the device reports no Wi-Fi network, which counts as not
			// connected.
			NetworkInfo networkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
			return false;
		}
		
		/**
		 * True only when listFiles returns a non-empty array; subdirectories count too, and a path
		 * that is a plain file gives false.
		 */
		private boolean hasFiles(String dir) {
			AppLog.d(threadName, "checkHasFiles, path is : " + dir);
			boolean hasFiles = false;
			File directory = new File(dir);
			
			if(!directory.exists()) {
				AppLog.d(threadName, "checkHasFiles, dir not exist.");
			} else {
				File files[] = directory.listFiles();
				if (files == null) {
					AppLog.d(threadName, "checkHasFiles, path is not dir.");
				} else if (files.length != 0) {
					for (int i = 0; i < files.length; i++) {
						AppLog.d(threadName, "checkHasFiles, file" + i + " ' name is : "
								+ files[i].getName());
					}
					hasFiles = true;
					AppLog.d(threadName, "checkHasFiles, dir has files.");
				} else {
					AppLog.d(threadName, "checkHasFiles, dir has not file.");
				}
			}

			return hasFiles;
		}
		
		/**
		 * Sending needs at least one entry in the log directory and also either Wi-Fi or an
		 * expired timeout.
		 */
		private boolean needSend() {
			boolean needSend = false;
			if (hasFiles(ErrorLog.logDir)) {
				if (isWifiConnected(context)) {
					AppLog.d(threadName, "needSendFile, wifi need.");
					needSend = true;
				} else if (isTimeout()) {
					AppLog.d(threadName, "needSendFile, timeout need.");
					needSend = true;
				}
			}
			return needSend;
		}
		
		/**
		 * Without an ErrorLog, elapsed stays 0, so this returns false; otherwise the result is
		 * true only when elapsed is strictly greater than 300.
		 */
		private boolean isTimeout() {
			long elapsed = 0;
			if(errorLog != null) {
				elapsed = errorLog.getElapsedSinceLastSend();
			} 
			if (elapsed > timeoutSeconds) {
				return true;
			} else {
				return false;
			}
		}
		
	    @Override
		public void run() {
	    	process();
		}
	}

}
