/*
 * Keeps a single "activation uploaded" boolean in preferences via PreferencesUtil. NewAd_Service
 * reads it before an activation post and sets it after one succeeds.
 */
package com.syrevo.newad.utils;

import android.content.Context;

/**
 * 本地数据缓存
 */
public class CacheUtil {
	
	/**
	 * Name of the preferences file, used by both the getter and the setter.
	 */
	private static final String PRE_FILE_VXY_NEW_AD_CONFIG = "P_F_NAD_C";
	
	private static final String KEY_HAS_ACTIVE = "kha";
	
	/**
	 * 获取激活标记。该标记用来标记当前环境下是否已经激活了。
	 * @param context 上下文对象
	 * @return true表示已经上传过激活数据了，false则表示没有上传过
	 */
	public static boolean getActiveFlag(Context context) {
		// Defaults to false, so a fresh install reports that it is not yet activated.
		return PreferencesUtil.getBoolean(context, PRE_FILE_VXY_NEW_AD_CONFIG, KEY_HAS_ACTIVE, false);
	}
	
	/**
	 * 设置激活标记
	 * @param context
	 */
	public static void setActiveFlag(Context context) {
		PreferencesUtil.putBoolean(context, PRE_FILE_VXY_NEW_AD_CONFIG, KEY_HAS_ACTIVE, true);
	}
}
