/*
 * Runs each queued upload on the IntentService worker thread, one intent at a time. Activation is
 * skipped once its flag is cached. The map is passed to ParamsUtil, then posted up to three times
 * with a sleep between tries. A reply counts as success only when its JSON has status 1.
 */
package com.syrevo.newad;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.syrevo.newad.utils.CacheUtil;
import com.syrevo.newad.utils.HttpUtil;
import com.syrevo.newad.utils.LogUtil;
import com.syrevo.newad.utils.ParamsUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 异步上传服务
 *
 */
public class NewAd_Service extends IntentService {
	
	/**
	 * Extra key shared by startUpload, which writes the map, and onHandleIntent, which reads it
	 * back.
	 */
	private static final String UPLOAD_PARAMS = "upload_params";
	
	//请求失败重传的次数限制
	private static final int RE_UPLOAD_TIMES = 3;
	
	//测试模式的重试间隔时间 5秒
	private static final int TEST_INTERVALS = 5 * 1000;
	
	//正式模式的重试间隔时间 30秒
	private static final int FORMAL_INTERVALS = 30 * 1000;

	public NewAd_Service() {
		super("NewAd_Service");
	}
	
	/**
	 * 启动上传服务数据
	 * @param context 上下文对象
	 * @param params 参数对象
	 */
	public static void startUpload(Context context,HashMap<String, String> params) {
		Intent intent = new Intent(context,NewAd_Service.class);
		intent.putExtra(UPLOAD_PARAMS, params);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// The map arrives as a Serializable extra; if the extra is missing, params.get throws
			// and the catch ends the handling.
			HashMap<String, String> params = (HashMap<String, String>) intent.getSerializableExtra(UPLOAD_PARAMS);
			String type = params.get("do");
			//激活数据只上报一次，所以第二次则不需要上报
			if("active".equals(type)) {
				// The flag is set only after a successful activation post, so a failed activation
				// is tried again on the next init.
				if(CacheUtil.getActiveFlag(this)) {
					LogUtil.i("the type active has uploaded, no need upload again.");
					return;
				}
			}
			
			//补充数据
			HashMap<String, String> uploadMap = ParamsUtil.constructUploadMap(params);
			//重试时间间隔
			int sleepTimes = FORMAL_INTERVALS;
			// Debug mode shortens the wait between tries from 30 s to 5 s.
			if(NewAdManager.getInstance().isDebug()){
				sleepTimes = TEST_INTERVALS;
			}
			LogUtil.i("the type " + type + " upload params is " + uploadMap);
			//当前是第几次
			int times = 0;
			while (true) {
				times ++;
				LogUtil.i("the type " + type + " upload begin, current times is " + times);
				// A null result means a non-200 reply or a network error in HttpUtil. A body that
				// is not JSON makes the JSONObject constructor throw, which ends the handling with
				// no further tries.
				String result = HttpUtil.httpPost("https://api.example/api.php", uploadMap);
				LogUtil.i("the type " + type + " upload result is " + result);
				//请求失败时没有结果，按上报失败处理
				boolean successed = result != null && 1 == new JSONObject(result).optInt("status");
				//结果判断
				if(successed) {
					//激活数据需要缓存到本地
					if("active".equals(type)) {
						CacheUtil.setActiveFlag(this);
					}
					LogUtil.i("the type " + type + " upload successed!");
					return;
				}
				// With a limit of 3, a post that keeps failing makes 3 tries and 2 sleeps. In
				// formal mode that is about 60 s of waiting on the worker thread.
				if(times >= RE_UPLOAD_TIMES) {
					LogUtil.i("the type " + type + " upload finished!");
					return;
				}
				Thread.sleep(sleepTimes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
