package com.lanrinex.nanobox;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the NaNo sign-in and billing SDK's lifecycle entry: each call the activity hands
 * on is recorded in the log (tag NaNoSDK).
 */
public class NaNoSDK {
	private static final String TAG = "NaNoSDK";
	private static final NaNoSDK sInstance = new NaNoSDK();

	public static NaNoSDK getInstance() {
		return sInstance;
	}

	public void onCreate(Bundle savedInstanceState) { Log.i(TAG, "onCreate"); }
	public void onStart() { Log.i(TAG, "onStart"); }
	public void onRestart() { Log.i(TAG, "onRestart"); }
	public void onResume() { Log.i(TAG, "onResume"); }
	public void onPause() { Log.i(TAG, "onPause"); }
	public void onStop() { Log.i(TAG, "onStop"); }
	public void onDestroy() { Log.i(TAG, "onDestroy"); }
	public void onBackPressed() { Log.i(TAG, "onBackPressed"); }
	public void onNewIntent(Intent intent) { Log.i(TAG, "onNewIntent " + intent); }
	public void onConfigurationChanged(Configuration newConfig) { Log.i(TAG, "onConfigurationChanged " + newConfig.orientation); }
	public void onSaveInstanceState(Bundle outState) { Log.i(TAG, "onSaveInstanceState"); }
	public void onWindowFocusChanged(boolean hasFocus) { Log.i(TAG, "onWindowFocusChanged " + hasFocus); }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i(TAG, "onRequestPermissionResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
	}
}
