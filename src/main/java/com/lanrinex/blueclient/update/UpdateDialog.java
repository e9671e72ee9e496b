package com.lanrinex.blueclient.update;

/**
 * State of the version update question: while it is shown, the game's login request is ignored.
 */
public class UpdateDialog {
	public static boolean dialogIsShow = false;
}
