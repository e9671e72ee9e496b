package com.syrevo.newad.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取AndroidManifest.xml中application节点下的meta-data
 */
public class ManifestUtil {

	/**
	 * 获取meta-data的值
	 * @param context 上下文对象
	 * @param key meta-data的名称
	 * @param defaultValue 没有该meta-data时返回的默认值
	 * @return meta-data的值，没有则返回默认值
	 */
	public static String getString(Context context, String key, String defaultValue) {
		// aapt may store a value that looks like a number as an int or float, so any type is
		// turned into its text form.
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (Exception e) {
			LogUtil.e("read meta-data " + key + " failed: " + e);
		}
		return defaultValue;
	}
}
