/*
 * Collects the app key, a package mark from an asset file and device identifiers into one lazily
 * created instance, then turns each tracked game event into a parameter map for NewAd_Service.
 * Every upload method first checks that the app key is set, then calls addSameParams with a "do"
 * value naming the event, adds its own fields and starts the service. init must run first: until
 * it does, or if the key is absent, uploads are dropped with a log line. init itself queues the
 * activation upload as its last step.
 */
package com.syrevo.newad;

import android.content.Context;
import android.text.TextUtils;

import com.syrevo.newad.utils.AssetsUtil;
import com.syrevo.newad.utils.DeviceUtil;
import com.syrevo.newad.utils.LogUtil;
import com.syrevo.newad.utils.ManifestUtil;
import com.syrevo.newad.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * NewAd管理器
 *
 */
public class NewAdManager {
	
	/**
	 * Read in init from the manifest with a null default; a null or empty value makes isInited
	 * fail, so this field gates every upload.
	 */
	private String mAppKey;
	
	/**
	 * Holds the whole text of an asset file, or null if that file can't be read; sent as
	 * package_mark.
	 */
	private String mPkgMark;
	
	private String mMacAddr;
	
	private String mImei;
	
	private String mOsVer;
	
	private String mPhoneType;
	
	/**
	 * NewAd_Service reads this to choose its retry interval, so it must be set before any upload
	 * is queued, which is why init sets it first.
	 */
	private boolean mDebug = false;
	
	private NewAdManager() {
		
	}
	
	/**
	 * 获取实例对象
	 * @return
	 */
	public static NewAdManager getInstance() {
		// The holder class is loaded on the first call, so the single instance is created lazily
		// and only once per process.
		return NewAdManagerInstance.sInstance;
	}
	
	/**
	 * 初始化
	 * @param context 上下文对象
	 * @param debug true为测试模式false为正式运营模式
	 */
	public void init(Context context, boolean debug) {
		// init may run more than once; each call rereads every field and queues another activation
		// upload, which the service skips once the active flag is stored.
		mDebug = debug;
		//初始化appKey
		mAppKey = ManifestUtil.getString(context, "VXY_NewAd_AppKey", null);
		
		//初始化包编号
		mPkgMark = AssetsUtil.getPkgMark(context);
		
		//初始化mac地址
		mMacAddr = NetworkUtil.getMacAddress(context);
		
		//初始化imei
		mImei = DeviceUtil.getImei(context);
		
		//初始化系统版本号
		mOsVer = DeviceUtil.getAndroidSdkVersionName();
		
		//初始化手机型号
		mPhoneType = DeviceUtil.getPhoneType();
		
		//初始化之后进行数据上传
		uploadActive(context);
	}
	
	/**
	 * 当前是否为调试模式
	 * @return 为true则是调试模式，false则为正式模式
	 */
	public boolean isDebug() {
		return mDebug;
	}
	
	/**
	 * 上报激活数据
	 * @param context 上下文对象
	 */
	private void uploadActive(Context context) {
		// Called only from init after every field is filled, so the map carries the values just
		// read.
		if(!isInited()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		addSameParams(params, "active");
		NewAd_Service.startUpload(context, params);
	}
	
	/**
	 * 上报注册数据
	 * @param userId 用户id
	 */
	public void uploadRegister(Context context, String userId) {
		if(!isInited()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		addSameParams(params, "reg");
		// A null or empty userId is still put here, but HttpUtil.urlParamsFormat skips empty
		// values, so such a field is simply not sent.
		params.put("user_id", userId);
		NewAd_Service.startUpload(context, params);
	}
	
	/**
	 * 上报登录数据
	 * @param userId
	 * @param roleId
	 */
	public void uploadLogin(Context context, String userId, String roleId) {
		if(!isInited()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		addSameParams(params, "login");
		params.put("user_id", userId);
		params.put("role_id", roleId);
		NewAd_Service.startUpload(context, params);
	}
	
	/**
	 * 上报创角色数据
	 * @param userId
	 * @param roleId
	 * @param roleName
	 * @param serverId
	 */
	public void uploadRoleCreate(Context context, String userId, String roleId, String roleName, String serverId) {
		if(!isInited()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		addSameParams(params, "create");
		params.put("user_id", userId);
		params.put("role_id", roleId);
		params.put("role_name", roleName);
		params.put("server_id", serverId);
		NewAd_Service.startUpload(context, params);
	}
	
	/**
	 * 上报角色升级数据
	 * @param context
	 * @param userId
	 * @param roleId
	 * @param level
	 * @param serverId
	 */
	public void uploadRoleUpgrade(Context context, String userId, String roleId, String level, String serverId) {
		if(!isInited()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		addSameParams(params, "level");
		params.put("user_id", userId);
		params.put("role_id", roleId);
		params.put("level", level);
		params.put("server_id", serverId);
		NewAd_Service.startUpload(context, params);
	}
	
	/**
	 * 上报在线数据
	 * @param context
	 * @param userId
	 * @param roleId
	 * @param unionId
	 * @param onlineTime 在线时长
	 */
	private void uploadOnline(Context context, String userId, String roleId, String unionId, int onlineTime) {
		if(!isInited()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		addSameParams(params, "online");
		params.put("user_id", userId);
		params.put("role_id", roleId);
		// Numbers go out as decimal strings; an onlineTime of 3600 becomes "3600".
		params.put("time", onlineTime + "");
		NewAd_Service.startUpload(context, params);
	}
	
	/**
	 * 上报流水数据
	 * @param context
	 * @param userId
	 * @param roleId
	 * @param orderId
	 * @param amount
	 * @param payTime
	 */
	public void uploadCharge(Context context, String userId, String roleId, String orderId, int amount, int payTime) {
		if(!isInited()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		addSameParams(params, "pay");
		params.put("user_id", userId);
		params.put("role_id", roleId);
		params.put("order_id", orderId);
		params.put("amount", amount+"");
		params.put("pay_time", payTime+"");
		NewAd_Service.startUpload(context, params);
	}
	
	/**
	 * 上报自定义事件
	 * @param context 上下文对象
	 * @param eventId 事件id
	 */
	public void uploadEvent(Context context, String eventId) {
		if(!isInited()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		addSameParams(params, "event");
		params.put("event_id", eventId);
		NewAd_Service.startUpload(context, params);
	}
	
	/**
	 * 添加所有接口中均需要添加的参数
	 * @param parmas 参数集合
	 * @param interfaceType 接口类型
	 */
	private void addSameParams(Map<String, String> parmas,String interfaceType) {
		// Each caller adds its own keys after this, so a key of the same name would replace the
		// shared value.
		parmas.put("do",interfaceType);
		parmas.put("app_key", mAppKey);
		parmas.put("package_mark", mPkgMark);
		// os is the fixed string "2"; agent is "android" followed by the release string from
		// DeviceUtil.
		parmas.put("os", "2");
		parmas.put("mac", mMacAddr);
		parmas.put("imei", mImei);
		parmas.put("agent",mOsVer);
		parmas.put("machine_version",mPhoneType);
		
	}
	
	/**
	 * 单实例持有类
	 *
	 */
	private static class NewAdManagerInstance {
		private static final NewAdManager sInstance = new NewAdManager();
	}
	
	/**
	 * 判断是否已经初始化了
	 * @return true表示已经初始化，否则为没有初始化
	 */
	private boolean isInited() {
		// TextUtils.isEmpty treats both null and "" as not initialised, so a blank key turns off
		// all uploads.
		if(TextUtils.isEmpty(mAppKey)) {
			LogUtil.i("The NewAd is not init, because the appKey is null");
			return false;
		}
		return true;
	}
}
