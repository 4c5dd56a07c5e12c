/*
 * Background job behind Prefs.reportFailure. It gathers the SDK version, the app id, the MD5 of
 * the device id and the current time. It builds the failedreport URL from these plus the error
 * code and the shortened API name, then posts the content as a single form field. The server's
 * reply is only logged.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.AppUtils;
import com.qihoo.gamecenter.sdk.common.utils.HashUtils;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpUtils;

import java.util.ArrayList;
import java.util.List;

final class FailedReportTask implements Runnable {

	final Context context;
	final String apiName;
	final boolean withQuery;
	final String errCode;
	final String content;

	FailedReportTask(Context context, String apiName, boolean withQuery,
			String errCode, String content) {
		this.context = context;
		this.apiName = apiName;
		this.withQuery = withQuery;
		this.errCode = errCode;
		this.content = content;
	}

	public void run() {
		String version = LoginLog.getSdkVersion();
		String appId = AppUtils.getAppId(context);
		String midMD5 = HashUtils.md5(LoginLog
				.getMachineId(context));
		long t = System.currentTimeMillis();
		String apiLong = Prefs.getApiName(apiName, withQuery);
		// Only apiLong is URL-encoded, by getApiName; the other values are joined as they are.
		String postUrl = UrlUtils.getServer() + "/gamecenter/failedreport?"
				+ "sdkver=" + version + "&appid=" + appId + "&errcode=" + errCode
				+ "&api=" + apiLong + "&mid=" + midMD5 + "&t=" + t;
		PluginLog.log("Plugin.LoginStatUtils", new Object[] { "url = ", postUrl });
		List params = new ArrayList();
		// A null content is sent as an empty string.
		params.add(new Prefs.NameValue("content", content == null ? "" : content));
		String res = HttpUtils.post(context, params, postUrl);
		PluginLog.log("Plugin.LoginStatUtils", new Object[] { "res = ", res });
	}

}
