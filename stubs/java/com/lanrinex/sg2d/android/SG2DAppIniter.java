package com.lanrinex.sg2d.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SG2D engine's start-up sequence: the terms run one after another on the UI
 * thread, each starting when the one before it completes. An error stops the sequence and goes to
 * the activity's reportError.
 */
public class SG2DAppIniter {
	private static final String TAG = "SG2DAppIniter";

	public abstract static class InitTerm {
		private SG2DAppIniter mIniter;

		public abstract void run();

		/**
		 * May be called from any thread.
		 */
		public void complete() {
			mIniter.runNext();
		}

		public void reportError(final String title, final String message) {
			mIniter.mHandler.post(new Runnable() {
				@Override
				public void run() {
					mIniter.mActivity.reportError(title, message);
				}
			});
		}
	}

	private final SG2DActivity mActivity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<InitTerm> mTerms = new ArrayList<InitTerm>();
	private int mNext = 0;

	public SG2DAppIniter(SG2DActivity activity) {
		mActivity = activity;
	}

	public void addInitializer(InitTerm term) {
		term.mIniter = this;
		mTerms.add(term);
	}

	void start() {
		runNext();
	}

	private void runNext() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mNext >= mTerms.size()) {
					Log.i(TAG, "all initializers completed");
					return;
				}
				InitTerm term = mTerms.get(mNext++);
				Log.i(TAG, "initializer " + mNext + " of " + mTerms.size() + " running");
				term.run();
			}
		});
	}
}
