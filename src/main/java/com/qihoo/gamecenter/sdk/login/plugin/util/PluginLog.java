/*
 * Passes plugin logging straight to LoginLog: argument arrays through logArgs, and errors with
 * their throwable through logError.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * 插件日志，输出到登录模块日志
 */
public class PluginLog {

	public static void log(String tag, Object[] args) {
		LoginLog.logArgs(tag, args);
	}

	public static void error(String tag, String msg, Throwable tr) {
		LoginLog.logError(tag, msg, tr);
	}
}
