package com.lanrinex.nanobox.verify;

/**
 * Stand-in for the NaNo sign-in and billing SDK: the account a login gave.
 */
public class LoginResult {
	private String userId;

	public LoginResult(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
