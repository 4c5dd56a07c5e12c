package com.zentero.framework.request.response;

import com.zentero.framework.AppLog;
import com.zentero.framework.request.AsyncResponseHandler;
import com.zentero.framework.request.BaseHttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Writes the body to a file, reporting progress while it reads, and passes the file to
 * onDownloadComplete.
 */
public class FileResponseHandler extends AsyncResponseHandler {

	private static final String TAG = "FileResponseHandler";

	/** Failure code for a body that could not be written to the file. */
	public static final int ERROR_FILE = 10;

	private final File file;
	private final boolean append;

	/**
	 * request is the requester that runs this handler; nothing here needs it.
	 */
	public FileResponseHandler(File file, boolean append, BaseHttpRequest request) {
		this.file = file;
		this.append = append;
	}

	public void onDownloadProgress(int current, int total) {

	}

	public void onDownloadComplete(Header[] headers, File file) {

	}

	@Override
	public void onProgress(int current, int total) {
		onDownloadProgress(current, total);
	}

	@Override
	public void onFailed(int statusCode) {

	}

	/**
	 * A null body means the file could not be written; onFailed has had ERROR_FILE.
	 */
	@Override
	public void onSuccess(Header[] headers, Object responseBody) {
		if (responseBody != null)
			onDownloadComplete(headers, (File) responseBody);
	}

	/**
	 * Runs on the request's thread; a file that cannot be written fails with ERROR_FILE.
	 */
	@Override
	public Object processResponse(Header[] headers, HttpEntity entity) {
		int total = (int) entity.getContentLength();
		try (InputStream in = entity.getContent();
				OutputStream out = new FileOutputStream(file, append)) {
			byte[] buffer = new byte[4096];
			int current = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				current += n;
				sendRequestProgressMessage(current, total);
			}
			return file;
		} catch (IOException e) {
			AppLog.verbose(TAG, e);
			sendFailedMessage(ERROR_FILE);
			return null;
		}
	}

}
