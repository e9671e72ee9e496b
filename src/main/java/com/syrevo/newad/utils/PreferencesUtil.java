package com.syrevo.newad.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写工具
 */
public class PreferencesUtil {

	/**
	 * 读取boolean值
	 * @param context 上下文对象
	 * @param fileName 文件名
	 * @param key 键
	 * @param defValue 没有该键时的默认值
	 * @return 保存的值，没有则为默认值
	 */
	public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}
	
	/**
	 * 保存boolean值
	 * @param context 上下文对象
	 * @param fileName 文件名
	 * @param key 键
	 * @param value 值
	 */
	public static void putBoolean(Context context, String fileName, String key, boolean value) {
		// commit writes synchronously, so a read right after sees the value even if the process
		// ends soon after.
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
