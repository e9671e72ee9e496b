package com.lanrinex.sg2d.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanrinex.sg2d.android.os.ExtUtil;

/**
 * Stand-in for the SG2D engine's activity. It holds the engine's GL view and application handle,
 * and runs the start-up initializers one after another once onCreate has returned. The real
 * engine renders the game through OpenGL; this one only starts and reports.
 */
public class SG2DActivity extends Activity {
	private static final String TAG = "SG2D";

	/**
	 * Handle of the engine's application: 0 until the engine initializer has run.
	 */
	public long cApplication = 0;

	public GLESView glView;

	protected void onCreate(Bundle savedInstanceState, int glesVersion, boolean fullScreen) {
		super.onCreate(savedInstanceState);
		ExtUtil.setContext(getApplicationContext());
		glView = new GLESView(this);
		setContentView(glView);
		Log.i(TAG, "engine activity created, GLES " + glesVersion + ", full screen " + fullScreen);

		final SG2DAppIniter initer = new SG2DAppIniter(this);
		setupInitializer(initer);
		// The subclass sets its own fields after this method returns, so the terms start later.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				initer.start();
			}
		});
	}

	/**
	 * Subclasses add their terms around this one, which starts the engine itself.
	 */
	protected void setupInitializer(SG2DAppIniter initer) {
		initer.addInitializer(new SG2DAppIniter.InitTerm() {
			@Override
			public void run() {
				cApplication = System.identityHashCode(SG2DActivity.this) | 1L;
				Log.i(TAG, "engine initialized");
				complete();
			}
		});
	}

	public void reportError(String title, String message) {
		Log.e(TAG, title + ": " + message);
	}
}
