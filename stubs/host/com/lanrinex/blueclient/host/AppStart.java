/*
 * Stand-in for an Android device: launches MainActivity under Robolectric as the launcher does,
 * with the Android log on stdout. It plays the user (answers the permission prompt), runs the
 * services the app starts, and plays the game (sends the login message to the provider).
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.lanrinex.blueclient.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lanrinex.blueclient.MainActivity;
import com.lanrinex.blueclient.sp.core.ServiceProvider;
import com.lanrinex.blueclient.stub.StubServer;
import com.syrevo.newad.NewAd_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/**
	 * Robolectric's paused main looper runs queued work only when the test idles it, unlike a
	 * device's looper, so this idles it every 20 ms for the given millis.
	 */
	private static void idle(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		StubServer.start();
		StubServer.setVersion("1.0.0", "0", "2026-12-01", "", "");
		System.out.println("== launching MainActivity");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1500);

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("== permission prompt: " + shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		System.out.println("== user grants " + String.join(",", asked));
		shadowOf(activity.getApplication()).grantPermissions(asked);
		activity.onRequestPermissionsResult(666, asked, new int[]{PackageManager.PERMISSION_GRANTED});

		System.out.println("== running the services the app started");
		// Robolectric records started services without running them, unlike a device, so each
		// recorded intent is handled here through NewAd_Service.
		for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
			Robolectric.buildIntentService(NewAd_Service.class, i).create().handleIntent();
		}
		System.out.println("== ad server received: " + StubServer.posts());

		System.out.println("== game sends CM_LOGIN");
		activity.mServiceProvider.handleGameMessage(ServiceProvider.CM_LOGIN, "");
		idle(100);
		System.out.println("== " + Manifest.permission.READ_PHONE_STATE + " granted: "
				+ (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED));
	}
}
