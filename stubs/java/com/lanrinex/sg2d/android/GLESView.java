package com.lanrinex.sg2d.android;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Stand-in for the SG2D engine's GL surface. It draws nothing; it keeps the engine's text-input
 * state: the soft keyboard the game opens for its edit boxes.
 */
public class GLESView extends View {
	/**
	 * When set, the game's edit boxes use Android's input instead of the engine's own.
	 */
	public static boolean UseAndroidEdit = false;

	private boolean mKeyBoardShown = false;

	public GLESView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
	}

	/**
	 * Called by the engine when an edit box takes focus.
	 */
	public void showKeyBoard() {
		requestFocus();
		mKeyBoardShown = true;
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
	}

	/**
	 * Hides the keyboard if it is shown. Returns true when it was.
	 */
	public boolean checkHideKeyBoard() {
		if (!mKeyBoardShown) {
			return false;
		}
		mKeyBoardShown = false;
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
		return true;
	}
}
