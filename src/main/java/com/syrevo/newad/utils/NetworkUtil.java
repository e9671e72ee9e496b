package com.syrevo.newad.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;

/**
 * 网络相关信息
 */
public class NetworkUtil {
	
	/**
	 * The placeholder Android 6.0 and later return instead of the real WLAN address.
	 */
	private static final String HIDDEN_MAC = "02:00:00:00:00:00";

	/**
	 * 获取mac地址
	 * @param context 上下文对象
	 * @return mac地址，获取不到时返回空字符串
	 */
	public static String getMacAddress(Context context) {
		// First the Wi-Fi service, then the wlan0 interface itself when the service hides the
		// address.
		String mac = null;
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				mac = wifiInfo.getMacAddress();
			}
		} catch (Exception e) {
			LogUtil.e("get mac from wifi failed: " + e);
		}
		if (mac == null || mac.length() == 0 || HIDDEN_MAC.equals(mac)) {
			mac = getInterfaceMac("wlan0");
		}
		return mac;
	}
	
	/**
	 * 读取网卡的硬件地址
	 * @param name 网卡名称
	 * @return 形如 aa:bb:cc:dd:ee:ff 的地址，没有则返回空字符串
	 */
	private static String getInterfaceMac(String name) {
		try {
			NetworkInterface networkInterface = NetworkInterface.getByName(name);
			byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
			if (address == null) {
				return "";
			}
			StringBuilder builder = new StringBuilder();
			for (byte b : address) {
				if (builder.length() > 0) {
					builder.append(":");
				}
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			LogUtil.e("get mac of " + name + " failed: " + e);
			return "";
		}
	}
}
