package com.lanrinex.sg2d.android.os;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Stand-in for the SG2D engine's device helpers. The engine activity hands in the application
 * context when it is created.
 */
public class ExtUtil {
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}

	/**
	 * The device's IMEI, or "" when it cannot be read (no permission, no phone).
	 */
	public static String getImei() {
		try {
			String imei = ((TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
			return imei == null ? "" : imei;
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * An id made once per install and kept in the engine's preferences.
	 */
	public static String getUniquenessId() {
		SharedPreferences sp = sContext.getSharedPreferences("sg2d_ext", Context.MODE_PRIVATE);
		String id = sp.getString("uniqueness_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("uniqueness_id", id).apply();
		}
		return id;
	}
}
