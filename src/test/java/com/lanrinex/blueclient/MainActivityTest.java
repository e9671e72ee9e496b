/*
 * Tests the game activity under Robolectric through the Launch helpers. Start-up is checked
 * through the applicationSetParam lines logged for the native side, the language meta-data through
 * the GidType it selects, and the start-up initializers through their order. The remaining cases
 * cover how registered handlers are dispatched around each activity callback, the back-key
 * handling with its exit prompt in each language, and the error dialog whose button ends the
 * process.
 */
package com.lanrinex.blueclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanrinex.blueclient.MainActivity.GidType;
import com.lanrinex.sg2d.android.GLESView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The most recent alert dialog; tests compare identities to tell whether a new dialog
	 * appeared.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startHandsManifestToNativeAndAsksForPhoneState() {
		MainActivity a = Launch.app(true);
		List<String> params = Launch.log("blueClient");
		// The read-only disk parameter must be the first line handed to the native side.
		assertEquals("applicationSetParam readOnlyDisk=./assets/common.sfd", params.get(0));
		assertTrue(params.contains("applicationSetParam language=zh-CN"));
		assertTrue(params.contains("applicationSetParam resourceURL=http://ver.update.example/game/res/"));
		assertTrue(params.contains("applicationSetParam verName=1.0.0"));
		// The spid with the suffix is set before the plain one.
		assertTrue(params.indexOf("applicationSetParam spid=ma6kw1") < params.indexOf("applicationSetParam spid=ma6kw"));
		assertEquals(GidType.zh_CN, a.m_GidType);
		assertTrue(GLESView.UseAndroidEdit);
		assertTrue(Launch.log("NaNoSDK").contains("onCreate"));

		// The first prompt explains why the permission is needed; its positive button requests
		// READ_PHONE_STATE with request code 666.
		assertEquals(a.getString(R.string.cldz_per_required_msg1), shadowOf(dialog()).getMessage());
		Launch.click(dialog(), DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
		assertEquals(666, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

		// Denied but still askable: the prompt comes again; denied for good: nothing more.
		AlertDialog first = dialog();
		// A denied result while the rationale flag is true shows a new prompt; with the flag
		// false, the latest dialog stays the same.
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
		a.onRequestPermissionsResult(666, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog again = dialog();
		assertNotSame(first, again);
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
		a.onRequestPermissionsResult(666, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertSame(again, dialog());
	}

	@Test
	public void languagePicksGidTypeAndEditFlagFollowsItsKey() {
		// Parallel arrays: each language maps to the GidType at the same index, and "en-US" maps
		// to null.
		String[] languages = {"zh-TW", "zh-HK", "ko-KR", "vn-VN", "en-US"};
		GidType[] types = {GidType.zh_TW, GidType.zh_HK, GidType.ko_KR, GidType.vn_VN, null};
		// The package's meta-data bundle is changed in place, so each new app reads the new
		// language; without the useAndroidEdit key the edit flag ends up false.
		Bundle meta = shadowOf(Launch.app(true).getPackageManager()).getInternalMutablePackageInfo("com.lanrinex.blueclient").applicationInfo.metaData;
		meta.remove("useAndroidEdit");
		for (int i = 0; i < languages.length; i++) {
			meta.putString("language", languages[i]);
			assertEquals(languages[i], types[i], Launch.app(true).m_GidType);
		}
		assertFalse(GLESView.UseAndroidEdit);
	}

	@Test
	public void initializersRunInOrderAndUpdateOnlyWhenEnabled() throws Exception {
		// mUpdater is private, so it is read by reflection.
		Field updater = MainActivity.class.getDeclaredField("mUpdater");
		updater.setAccessible(true);
		MainActivity a = Launch.app(true);
		// cApplication stays 0 until the looper idles and the initializers run.
		assertEquals(0, a.cApplication);
		Launch.idle();
		List<String> steps = Launch.log("SG2DAppIniter");
		assertEquals("initializer 1 of 3 running", steps.get(0));
		assertEquals("all initializers completed", steps.get(steps.size() - 1));
		assertEquals("路径./assets/common.sfd", Launch.log("RespackManager").get(0));
		assertNotEquals(0, a.cApplication);
		// With updateEnabled false, as Launch sets it, the updater thread is created but never
		// started.
		assertEquals(Thread.State.NEW, ((Thread) updater.get(a)).getState());

		MainActivity b = Launch.app(true);
		// Set before idling so that the initializers see it; join waits up to 20 s for the check
		// to finish.
		b.updateEnabled = true;
		Launch.idle();
		Thread check = (Thread) updater.get(b);
		assertNotEquals(Thread.State.NEW, check.getState());
		check.join(20000);
	}

	@Test
	public void handlersAreDispatchedAroundTheActivityCallbacks() {
		// The controller is kept so the test can drive pause, stop, restart and destroy itself.
		final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		final MainActivity a = c.get();
		final List<String> calls = new ArrayList<String>();
		a.registerPreActivityResultHandler(new MainActivity.ActivityResultHandler() {
			public void onResult(int requestCode, int resultCode, Intent data) { calls.add("preResult " + requestCode); }
		});
		// This handler throws, and the next registered handler must still run.
		a.registerActivityResultHandler(new MainActivity.ActivityResultHandler() {
			public void onResult(int requestCode, int resultCode, Intent data) { throw new IllegalStateException("broken handler"); }
		});
		a.registerActivityResultHandler(new MainActivity.ActivityResultHandler() {
			public void onResult(int requestCode, int resultCode, Intent data) { calls.add("result " + resultCode); }
		});
		a.registerPreNewIntentHandler(new MainActivity.NewIntentHandler() {
			public void onNewIntent(Intent intent) { calls.add("preIntent " + intent.getAction()); }
		});
		a.registerNewIntentHandler(new MainActivity.NewIntentHandler() {
			public void onNewIntent(Intent intent) { calls.add("intent " + intent.getAction()); }
		});
		a.registerConfigurationChanged(new MainActivity.ConfigurationChangedHandler() {
			public void onConfigurationChanged(Configuration newConfig) { calls.add("config"); }
		});
		a.registerSaveInstanceStateHandler(new MainActivity.SaveInstanceStateHandler() {
			public void onSaveInstanceState(Bundle outState) { calls.add("save"); }
		});
		a.registerWindowFocusChanged(new MainActivity.WindowFocusChangedHandler() {
			public void onWindowFocusChanged(boolean hasFocus) { calls.add("focus " + hasFocus); }
		});
		a.registerRequestPermissionsHandlers(new MainActivity.RequestPermissionsResultHandler() {
			public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) { calls.add("permission " + requestCode); }
		});
		// Registers one runnable per lifecycle step; each one records its own name.
		String[] types = {"pause", "stop", "restart", "start", "resume"};
		for (final String type : types) {
			Runnable r = new Runnable() {
				public void run() { calls.add(type); }
			};
			if (type.equals("pause")) a.registerPauseHandler(r);
			if (type.equals("stop")) a.registerStopHandler(r);
			if (type.equals("restart")) a.registerRestartHandler(r);
			if (type.equals("start")) a.registerStartHandler(r);
			if (type.equals("resume")) a.registerResumeHandler(r);
		}
		a.onActivityResult(7, 3, null);
		a.onNewIntent(new Intent("open"));
		a.onConfigurationChanged(new Configuration());
		// A restart runs the restart, start and resume handlers in that order, after save and
		// stop.
		c.pause().saveInstanceState(new Bundle()).stop().restart().resume();
		a.onWindowFocusChanged(true);
		a.onRequestPermissionsResult(9, new String[0], new int[0]);
		// Pre handlers run before the normal ones, and the throwing handler adds nothing.
		assertEquals("[preResult 7, result 3, preIntent open, intent open, config, pause, save, stop, restart, start, resume, focus true, permission 9]", calls.toString());

		a.registerDestoryandler(new Runnable() {
			public void run() { calls.add("destroy"); }
		});
		// Destroying the activity is expected to call System.exit(0), which exitStatus catches;
		// the destroy handler runs before that.
		assertEquals(Integer.valueOf(0), Launch.exitStatus(new Runnable() {
			public void run() { c.destroy(); }
		}));
		assertTrue(calls.contains("destroy"));
	}

	@Test
	public void backHidesKeyboardThenRunsHandlersElseAsksToQuitInTheGameLanguage() {
		// Before the initializers have run, back just finishes the activity.
		MainActivity early = Launch.app(true);
		early.onBackPressed();
		assertTrue(early.isFinishing());

		MainActivity a = Launch.started();
		// While the keyboard is shown, the first back only hides it, so no custom exit is logged.
		a.glView.showKeyBoard();
		a.onBackPressed();
		assertFalse(Launch.log("blueClient").contains("applicationDoCustomExit param=null"));

		// The provider's handler on singleton takes the back key through the SDK's exit flow.
		a.onBackPressed();
		assertTrue(Launch.log("blueClient").contains("applicationDoCustomExit param=null"));
		assertTrue(Launch.log("NaNoSDK").contains("exitSDK"));
		assertEquals("确定要退出游戏吗？", shadowOf(dialog()).getMessage());

		// A second activity's provider registers on singleton, so this one has no back handlers.
		MainActivity b = Launch.app(false);
		// Idling lets b's initializers run; they register the back handlers on singleton rather
		// than on b.
		Launch.idle();
		// Parallel arrays: the quit prompt's text for each GidType, with English for null.
		GidType[] types = {GidType.zh_CN, GidType.zh_TW, GidType.zh_HK, GidType.ko_KR, GidType.vn_VN, null};
		String[] messages = {"确定要退出游戏吗？", "確定要退出遊戲嗎？", "確定要退出遊戲嗎？", "정말로 게임을 종료하시겠습니까?", "Chắc chắn rằng bạn muốn bỏ cuộc chơi?", "Sure to quit the game?"};
		for (int i = 0; i < types.length; i++) {
			b.m_GidType = types[i];
			b.onBackPressed();
			assertEquals(messages[i], shadowOf(dialog()).getMessage());
		}
		// The last prompt, for a null type, has an English button, and pressing it finishes b.
		assertEquals("Quit", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		Launch.click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(b.isFinishing());
	}

	@Test
	public void reportedErrorShowsDialogWhoseButtonEndsTheProcess() {
		MainActivity a = Launch.started();
		// ko_KR picks the Korean button label for the error dialog, whose title and message are
		// passed through unchanged.
		a.m_GidType = GidType.ko_KR;
		a.reportError("InstallRes", "资源包安装失败！！！");
		assertEquals("InstallRes", shadowOf(dialog()).getTitle());
		assertEquals("资源包安装失败！！！", shadowOf(dialog()).getMessage());
		assertEquals("결정", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(Integer.valueOf(0), Launch.exitStatus(new Runnable() {
			public void run() { Launch.click(dialog(), DialogInterface.BUTTON_POSITIVE); }
		}));
	}
}
