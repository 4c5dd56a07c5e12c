package com.qihoo.download;

import com.qihoo.download.model.DownloadTask;

/**
 * Hears of a download's start and of its changes.
 */
public interface Listener {

	void onDownloadStart(DownloadTask task);

	void onDownloadChange(DownloadTask task, boolean isFinished);
}
