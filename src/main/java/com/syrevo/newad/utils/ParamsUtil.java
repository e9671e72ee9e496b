package com.syrevo.newad.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传参数处理
 */
public class ParamsUtil {
	
	/**
	 * Key of the request time: seconds since 1970-01-01 UTC, as decimal text.
	 */
	private static final String KEY_REQUEST_TIME = "request_time";

	/**
	 * 构造上传的参数集合，在原参数基础上补充请求时间
	 * @param params 原参数，不会被修改
	 * @return 新的参数集合
	 */
	public static HashMap<String, String> constructUploadMap(Map<String, String> params) {
		HashMap<String, String> uploadMap = new HashMap<String, String>();
		if (params != null) {
			uploadMap.putAll(params);
		}
		uploadMap.put(KEY_REQUEST_TIME, String.valueOf(System.currentTimeMillis() / 1000));
		return uploadMap;
	}
}
