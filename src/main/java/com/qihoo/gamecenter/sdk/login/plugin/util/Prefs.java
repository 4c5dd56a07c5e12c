/*
 * Static access to three kinds of SharedPreferences: the app's default file, a private plugin file
 * named gamecenter_sdk_plugin_pre, and any named file opened on demand. The first two are cached
 * in static fields on first use, so later calls ignore the Context they are given. The current
 * user, remembered username and remembered password are stored encrypted through DesUtil. Their
 * getters move any older plain value to the encrypted key and delete the plain one. The class also
 * starts background threads for failure and time reports, and every write uses the synchronous
 * commit.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.AppUtils;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpUtils;
import com.zentero.framework.errorlog.DesUtil;

import org.apache.http.NameValuePair;

/**
 * 非单例的文件模块
 */
public class Prefs {
	/**
	 * Built from whichever Context reaches getDefaultPrefs first and reused after that.
	 */
	private static SharedPreferences defaultPrefs = null;

	private static SharedPreferences pluginPrefs = null;

	/**
	 * 获取默认名字的SharedPreferences对象
	 * 
	 * @param context
	 */
	private static SharedPreferences getDefaultPrefs(Context context) {
		if (defaultPrefs == null)
			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPrefs;
	}

	/**
	 * 获取默认SharedPreferences文件中的String
	 * 
	 * @param context
	 * @param key
	 */
	public static String getString(Context context, String key) {
		// A missing key reads as an empty string, while getPluginString returns null.
		return getDefaultPrefs(context).getString(key, "");
	}

	/**
	 * 获取默认SharedPreferences文件中有指定name的Int
	 * 
	 * @param context
	 * @param key
	 */
	public static int getInt(Context context, String key) {
		// A missing key reads as 0.
		return getDefaultPrefs(context).getInt(key, 0);
	}

	private static SharedPreferences getPluginPrefs(Context context) {
		// Cached like the default file, using the Context of the first call.
		if (pluginPrefs == null)
			pluginPrefs = context.getSharedPreferences(
					"gamecenter_sdk_plugin_pre",
					Context.MODE_PRIVATE);

		return pluginPrefs;
	}

	public static String getPluginString(Context context, String key) {
		return getPluginPrefs(context).getString(key,
				null);
	}

	public static boolean getPluginBoolean(Context context, String key,
			boolean defaultValue) {
		return getPluginPrefs(context).getBoolean(key, defaultValue);
	}

	/**
	 * Same as getPluginBoolean with a default of false.
	 */
	public static boolean getPluginFlag(Context context, String key) {
		return getPluginPrefs(context).getBoolean(key, false);
	}

	public static long getPluginLong(Context context, String name) {
		return getPluginPrefs(context).getLong(name, 0L);
	}

	public static int getPluginInt(Context context, String name, int defaultValue) {
		return getPluginPrefs(context).getInt(name,
				defaultValue);
	}

	public static void putPluginString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPluginPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putPluginBoolean(Context context, String key,
			boolean value) {
		SharedPreferences.Editor editor = getPluginPrefs(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putPluginLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = getPluginPrefs(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putPluginInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getPluginPrefs(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Reads as true when the setting was never stored.
	 */
	public static boolean isUserExperienceEnabled(Context context) {
		return getDefaultPrefs(context).getBoolean(
				"user_experience_key", true);
	}

	/**
	 * A plain-text value found under the old key is re-saved encrypted, removed from the old key,
	 * and returned. Otherwise the encrypted key is decrypted. null comes back when neither key
	 * holds a value.
	 */
	public static String getCurrentUser(Context context) {
		String us = getDefaultPrefs(context).getString(
				"qihoo_login_service_curruser", null);
		if (!TextUtils.isEmpty(us)) {
			setCurrentUser(context, us);
			SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
			editor.remove("qihoo_login_service_curruser");
			editor.commit();
		} else {
			us = getDefaultPrefs(context).getString(
					"qihoo_login_service_curruser_en", null);
			if (!TextUtils.isEmpty(us)) {
				us = DesUtil.decrypt(us, "CHANGEME");
			}
		}
		return us;
	}

	/**
	 * Writes only the encrypted key and leaves any plain key in place.
	 */
	public static void setCurrentUser(Context context, String username) {
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.putString("qihoo_login_service_curruser_en",
				DesUtil.encrypt(username, "CHANGEME"));
		editor.commit();
	}

	/**
	 * Removes both keys, so getCurrentUser returns null afterward.
	 */
	public static void clearCurrentUser(Context context) {
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.remove("qihoo_login_service_curruser_en");
		editor.remove("qihoo_login_service_curruser");
		editor.commit();
	}

	public static void putInt(Context context, String key, int val) {
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public static void putString(Context context, String key, String val) {
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.putString(key, val);
		editor.commit();
	}

	/**
	 * Same migration as getCurrentUser: a plain memory_password_key value is re-saved encrypted
	 * and removed, otherwise memory_password_en is decrypted.
	 */
	public static String getMemoryPassword(Context context) {
		String pw = getDefaultPrefs(context).getString("memory_password_key",
				null);
		if (!TextUtils.isEmpty(pw)) {
			setMemoryPassword(context, pw);
			SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
			editor.remove("memory_password_key");
			editor.commit();
		} else {
			pw = getDefaultPrefs(context).getString("memory_password_en",
					null);
			if (!TextUtils.isEmpty(pw)) {
				pw = DesUtil.decrypt(pw, "CHANGEME");
			}
		}
		return pw;
	}

	public static void setMemoryPassword(Context context, String password) {
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.putString("memory_password_en",
				DesUtil.encrypt(password, "CHANGEME"));
		editor.commit();
	}

	public static void setMemoryUsername(Context context, String username) {
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.putString("memory_username_en",
				DesUtil.encrypt(username, "CHANGEME"));
		editor.commit();
	}

	/**
	 * Same migration for the remembered username: a plain memory_username_key value moves to
	 * memory_username_en.
	 */
	public static String getMemoryUsername(Context context) {
		String us = getDefaultPrefs(context).getString(
				"memory_username_key", null);
		if (!TextUtils.isEmpty(us)) {
			setMemoryUsername(context, us);
			SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
			editor.remove("memory_username_key");
			editor.commit();
		} else {
			us = getDefaultPrefs(context).getString("memory_username_en",
					null);
			if (!TextUtils.isEmpty(us)) {
				us = DesUtil.decrypt(us, "CHANGEME");
			}
		}
		return us;
	}

	/**
	 * Minimal NameValuePair that FailedReportTask uses as the form field passed to HttpUtils.post.
	 */
	static class NameValue implements NameValuePair {
		private String name = null;
		private String value = null;

		NameValue(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Opened on every call, not cached like the default and plugin files. The name picks the file.
	 */
	private static SharedPreferences getPrefsByName(Context context,
			String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * value is the default returned when key is absent.
	 */
	public static long getLongInFile(Context context, String key, long value,
			String sp) {
		SharedPreferences sharedPreferences = getPrefsByName(context, sp);
		return sharedPreferences.getLong(key, value);
	}

	public static void putLongInFile(Context context, String key, long value,
			String sp) {
		SharedPreferences.Editor editor = getPrefsByName(context, sp).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Removes every key in the named file in one commit.
	 */
	public static void clearFile(Context context, String sp) {
		SharedPreferences.Editor editor = getPrefsByName(context, sp).edit();
		editor.clear();
		editor.commit();
	}

	public static boolean getLastLogin360Account(Context context,
			boolean defaultValue) {
		return getPluginBoolean(context, "last_login_360_account",
				defaultValue);
	}

	public static void setLastLogin360Account(Context context, boolean value) {
		putPluginBoolean(context, "last_login_360_account", value);
	}

	/**
	 * 在后台线程向统计服务器上报一次失败
	 */
	public static void reportFailure(Context context, String errCode,
			String apiName, String content, boolean withQuery) {
		// Each call starts a new thread and returns before anything is sent, so no result or error
		// reaches the caller.
		new Thread(new FailedReportTask(context, apiName, withQuery, errCode,
				content)).start();
	}

	/**
	 * 在后台线程向统计服务器上报一次接口耗时（毫秒）
	 */
	public static void reportTime(final Context context, final long time,
			final String apiName) {
		new Thread(new Runnable() {
			public void run() {
				// apiName is appended as it is, while failure reports encode it through
				// getApiName.
				HttpUtils.get(context, UrlUtils.getServer()
						+ "/gamecenter/timereport?sdkver="
						+ LoginLog.getSdkVersion() + "&appid="
						+ AppUtils.getAppId(context) + "&api=" + apiName
						+ "&time=" + time, null);
			}
		}).start();
	}

	/**
	 * 上报用的接口名：接口地址（withQuery为false时去掉参数），URL编码
	 */
	public static String getApiName(String api, boolean withQuery) {
		// With withQuery false, "a/b?x=1" is cut to "a/b" and then encoded to "a%2Fb". Without a
		// '?', the whole string is encoded.
		int i = api.indexOf('?');
		return Uri.encode(withQuery || i < 0 ? api : api.substring(0, i));
	}

}
