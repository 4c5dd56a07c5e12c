package com.qihoo.update;

import java.util.ArrayList;
import java.util.List;

/**
 * One update request: the caller's key and callback, and the update infos its query found.
 */
public class UpdateTask {

	public String key;

	public int requestId;

	public UpdateCallback callback;

	public List updateInfos = new ArrayList();
}
