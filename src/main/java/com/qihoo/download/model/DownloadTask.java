package com.qihoo.download.model;

/**
 * One download: its status (200 when finished), address, file and what to do with it.
 */
public class DownloadTask {

	public int status;

	public String url;

	public String savePath;

	public String title;

	public boolean autoInstall;

	/** 1 for an app package. */
	public int type;
}
