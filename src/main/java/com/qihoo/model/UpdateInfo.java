package com.qihoo.model;

/**
 * An update of a package, as the update query gives it.
 */
public class UpdateInfo {

	public String packageName;

	public int versionCode;

	public String downloadUrl;
}
