package com.lanrinex.blueclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android does, and reads what reached the native side. */
public class Launch {
	/** A new MainActivity, created, started and resumed, with the update check off; its initializers have not run yet. */
	public static MainActivity app(boolean first) {
		if (first) {
			MainActivity.singleton = null;
		}
		MainActivity a = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		a.updateEnabled = false;
		return a;
	}

	/** Runs the start-up initializers too. */
	public static MainActivity started() {
		MainActivity a = app(true);
		idle();
		return a;
	}

	public static void click(android.app.AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Runs r and returns the status it passed to System.exit, or null if it did not exit. */
	public static Integer exitStatus(Runnable r) {
		final Integer[] status = new Integer[1];
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			r.run();
		} catch (RuntimeException e) {
			if (status[0] == null) {
				throw e;
			}
		} finally {
			System.setSecurityManager(null);
		}
		return status[0];
	}
}
