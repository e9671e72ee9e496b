package com.lanrinex.nanobox.platform;

/**
 * Stand-in for the NaNo sign-in and billing SDK: called when the SDK leaves the exit to the game.
 */
public interface NaNoExitListener {
	void onGameExit();
}
