package com.lanrinex.nanobox.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanrinex.nanobox.param.PayParams;
import com.lanrinex.nanobox.param.UserExtraData;
import com.lanrinex.nanobox.verify.LoginResult;

import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Stand-in for the NaNo sign-in and billing service. Init succeeds (status 1); login signs in a
 * guest account whose id is computed from an id kept per install (status 4); logout reports
 * onLogout; a payment answers unpaid unless a test has called setPaymentsSucceed; role reports
 * are recorded in the log (tag NaNoSDK); exitSDK leaves the exit to the game.
 */
public class NaNoPlatform {
	private static final String TAG = "NaNoSDK";
	public static final int INIT_SUCCESS = 1;
	public static final int LOGIN_SUCCESS = 4;
	public static final int PAY_SUCCESS = 10;
	public static final int PAY_UNPAID = 11;

	private static final NaNoPlatform sInstance = new NaNoPlatform();

	private NaNoInitListener mListener;
	private boolean mPaymentsSucceed = false;

	public static NaNoPlatform getInstance() {
		return sInstance;
	}

	public void init(Activity activity, NaNoInitListener listener) {
		mListener = listener;
		Log.i(TAG, "init " + activity.getPackageName());
		listener.onInitResult(INIT_SUCCESS, "init success");
	}

	public void login(Activity activity) {
		Log.i(TAG, "login");
		mListener.onLoginResult(LOGIN_SUCCESS, new LoginResult(guestId(activity, false)));
	}

	/**
	 * What the user does in the SDK's own panel: a new guest account replaces the current one.
	 */
	public void switchAccount(Activity activity) {
		Log.i(TAG, "switchAccount");
		mListener.onSwitchAccount(new LoginResult(guestId(activity, true)));
	}

	public void logout() {
		Log.i(TAG, "logout");
		mListener.onLogout();
	}

	public void pay(Activity activity, PayParams params) {
		Log.i(TAG, "pay " + params);
		if (mPaymentsSucceed) {
			mListener.onPayResult(PAY_SUCCESS, "paid");
		} else {
			mListener.onPayResult(PAY_UNPAID, "unpaid");
		}
	}

	/**
	 * For tests only: no purchase is paid unless a test asks for it.
	 */
	public void setPaymentsSucceed(boolean succeed) {
		mPaymentsSucceed = succeed;
	}

	public void submitExtraData(UserExtraData data) {
		Log.i(TAG, "submitExtraData " + data);
	}

	public void exitSDK(NaNoExitListener listener) {
		Log.i(TAG, "exitSDK");
		listener.onGameExit();
	}

	private static String guestId(Context context, boolean renew) {
		SharedPreferences sp = context.getSharedPreferences("nanobox_guest", Context.MODE_PRIVATE);
		String device = sp.getString("device", null);
		if (device == null || renew) {
			device = UUID.randomUUID().toString();
			sp.edit().putString("device", device).apply();
		}
		CRC32 crc = new CRC32();
		crc.update((context.getPackageName() + device).getBytes());
		return "g" + crc.getValue();
	}
}
