/*
 * Stores error reports as log files under the app's files directory and uploads them together with
 * a few identifying fields. A report comes either from a Throwable's stack trace or from a text
 * file's contents, and both go through LogFile into the current file. Uploading takes three calls
 * in order: prepareSend snapshots the directory, send posts the snapshot's contents, and
 * deleteSentLogs removes exactly those files, so logs written in the meantime stay for the next
 * round.
 */
package com.zentero.framework.errorlog;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zentero.framework.AppLog;
import com.zentero.framework.request.BaseHttpRequest;
import com.zentero.framework.request.SyncHttpRequest;
import com.zentero.framework.request.response.PlainTextResponseHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错误日志：写入logDir下的日志文件，并上传到错误日志服务器
 */
public class ErrorLog extends DesUtil {

	private static final String TAG = "ErrorLog";

	/**
	 * 日志目录（以分隔符结尾）、日志文件名前缀与当前写入的文件名
	 */
	public static String logDir;
	public static String logFilePrefix = "errorlog_";
	/**
	 * Computed once when the class loads, so every instance in the process writes to the same file
	 * until something reassigns it.
	 */
	public static String logFileName = logFilePrefix + System.currentTimeMillis();

	private Context context;
	/**
	 * prepareSend时logDir下的文件，即要上传和删除的日志
	 */
	private LogFileList sendList;

	public ErrorLog(Context context, String appid, String hic, String did) {
		this.context = context;
		// logDir is static, so each constructor call resets it for every instance.
		logDir = context.getFilesDir().getAbsolutePath() + "/errorlog/";
		extraInfo = new HashMap<String, String>();
		extraInfo.put("appid", appid);
		extraInfo.put("hic", hic);
		extraInfo.put("did", did);
	}

	/**
	 * 把异常的堆栈记为一条日志
	 */
	public void record(Throwable throwable) {
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		new LogFile(logDir, logFileName).dumpSingleLine(trace.toString());
	}

	/**
	 * 把文件的内容记为一条日志
	 */
	public void record(String filePath) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(filePath), "UTF-8"));
			// readLine strips line endings, so each line, the last one included, is rejoined with
			// a single \n.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				text.append(line).append("\n");
			}
			reader.close();
		} catch (IOException e) {
			AppLog.e(TAG, "record, can't read " + filePath, e);
			// An unreadable file records nothing.
			return;
		}
		new LogFile(logDir, logFileName).dumpSingleLine(text.toString());
	}

	/**
	 * 记下此刻logDir下的文件，send与deleteSentLogs只处理这些文件
	 */
	public void prepareSend() {
		sendList = new LogFileList(logDir);
	}

	/**
	 * 把日志与extraInfo按键排序后POST到服务器，HTTP 200即成功
	 */
	public boolean send() {
		StringBuilder logs = new StringBuilder();
		// prepareSend must have run first; otherwise sendList is null here.
		for (String name : sendList.getFileNames()) {
			logs.append(new LogFile(logDir, name).readErrorLog());
		}
		Map<String, String> fields = new HashMap<String, String>(extraInfo);
		fields.put("log", logs.toString());
		List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(fields.entrySet());
		// Sorting fixes the field order; with the default fields it is appid, did, hic, log.
		Collections.sort(entries, new KeyComparator());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : entries) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		SyncHttpRequest.SyncRequestBuilder builder = new SyncHttpRequest.SyncRequestBuilder(context);
		builder.method = BaseHttpRequest.HttpMethod.POST;
		builder.url = System.getProperty("errorlog.server", "http://errorlog.example") + "/errorlog";
		builder.params = params;
		builder.responseHandler = new PlainTextResponseHandler();
		// Only exactly 200 counts, so a 204 also returns false.
		return builder.execute().getStatusCode() == 200;
	}

	public void deleteSentLogs() {
		sendList.deleteFiles();
	}

	/**
	 * 距上次发送（默认SharedPreferences中的SEND_TIME）的秒数
	 */
	public long getElapsedSinceLastSend() {
		String sendTime = PreferenceManager.getDefaultSharedPreferences(context).getString("SEND_TIME", "0");
		// Both sides are in seconds: with SEND_TIME "1000" and a clock of 1,005,000 ms the result
		// is 1005 - 1000 = 5. Never sending leaves "0", and a non-numeric value throws
		// NumberFormatException.
		return System.currentTimeMillis() / 1000 - Long.parseLong(sendTime);
	}

	/**
	 * Orders map entries by their String keys.
	 */
	static class KeyComparator implements Comparator {
		public int compareKeys(Map.Entry first, Map.Entry second) {
			return ((String) first.getKey()).compareTo((String) second.getKey());
		}

		@Override
		public int compare(Object first, Object second) {
			return compareKeys((Map.Entry) first, (Map.Entry) second);
		}
	}
}
