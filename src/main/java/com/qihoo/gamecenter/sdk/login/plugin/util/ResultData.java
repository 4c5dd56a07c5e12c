package com.qihoo.gamecenter.sdk.login.plugin.util;

import org.json.JSONObject;

public class ResultData {

	public int code = -1;
	public JSONObject json = null;
	public String text = null;
	public String rawData = null;

	/**
	 * 获取内容 json > text > rawData
	 */
	public String getContent() {
		return null != this.json ? this.json.toString()
				: null != this.text ? this.text : this.rawData;
	}

	public interface ResultCallback {
		public void onResult(boolean success);
	}
}
