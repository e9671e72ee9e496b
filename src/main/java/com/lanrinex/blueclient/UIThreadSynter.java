package com.lanrinex.blueclient;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a Runnable on the activity's UI thread and returns only after it has run, so the caller
 * can read what it set right after.
 */
public class UIThreadSynter {
	private Activity mActivity;

	public UIThreadSynter(Activity activity) {
		mActivity = activity;
	}

	public void run(final Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
