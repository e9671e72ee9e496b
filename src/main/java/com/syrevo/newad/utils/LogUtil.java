package com.syrevo.newad.utils;

import android.util.Log;

/**
 * 日志工具类，所有NewAd日志使用同一个tag
 */
public class LogUtil {
	
	/**
	 * Tag of every NewAd log line, so one logcat filter shows them all.
	 */
	private static final String TAG = "NewAd";

	/**
	 * 输出信息日志
	 * @param msg 日志内容
	 */
	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
	
	/**
	 * 输出错误日志
	 * @param msg 日志内容
	 */
	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
