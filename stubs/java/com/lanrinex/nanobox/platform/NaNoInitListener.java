package com.lanrinex.nanobox.platform;

import com.lanrinex.nanobox.verify.LoginResult;

/**
 * Stand-in for the NaNo sign-in and billing SDK: what the SDK reports to the game.
 */
public interface NaNoInitListener {
	void onInitResult(int status, String result);

	void onRequestPermissionSuccess(int requestCode, String permissions);

	void onLogout();

	void onLoginResult(int status, LoginResult result);

	void onSwitchAccount(LoginResult result);

	void onPayResult(int status, String result);
}
