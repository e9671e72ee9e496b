/*
 * Tests VersionUpdate against StubServer, which serves the version answer and two package URLs
 * holding the same 3000 seeded bytes. At launch the check runs on a thread kept in MainActivity's
 * private mUpdater field. The tests read that field by reflection and pump the main looper until
 * the thread shows a dialog or ends. The answer to the dialog decides whether the tiny package is
 * downloaded to external storage and offered for install, through an overlay view that also draws
 * progress. One test calls run() directly to follow the forced path synchronously.
 */
package com.lanrinex.blueclient.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.view.MotionEvent;

import com.lanrinex.blueclient.Launch;
import com.lanrinex.blueclient.MainActivity;
import com.lanrinex.blueclient.RespackManager;
import com.lanrinex.blueclient.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
	private static final String PKG = "com.lanrinex.blueclient";
	private static final String TINY = "http://ver.update.example/pkg/tiny.apk";
	private static final String FULL = "http://ver.update.example/pkg/full.apk";
	/**
	 * Filled with seed 5 in serve(), so both served packages hold the same bytes on every run and
	 * the download can be compared byte for byte.
	 */
	private final byte[] apk = new byte[3000];

	@Before
	public void serve() throws Exception {
		StubServer.reset();
		// Marks external storage as mounted; the download file is written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new java.util.Random(5).nextBytes(apk);
		StubServer.putFile("/pkg/tiny.apk", apk);
		StubServer.putFile("/pkg/full.apk", apk);
	}

	@After
	public void noUpdate() throws Exception {
		StubServer.reset();
	}

	private static Object field(MainActivity a, String name) throws Exception {
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(a);
	}

	/** Pumps the UI thread until the update thread shows a new dialog or ends. */
	private static AlertDialog pump(Thread t, AlertDialog seen) throws InterruptedException {
		// 20000000000 ns is a 20 second deadline, so a stuck update thread ends the pumping
		// instead of blocking it forever.
		long end = System.nanoTime() + 20000000000L;
		// Stops once the latest dialog differs from seen, so passing the dialog already on screen
		// waits for the next one.
		while (t.isAlive() && ShadowAlertDialog.getLatestAlertDialog() == seen && System.nanoTime() < end) {
			Launch.idle();
			Thread.sleep(5);
		}
		// One last idle runs whatever the thread posted just before it ended or showed its dialog.
		Launch.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String drawn(VersionUpdateView view) {
		final List<String> texts = new ArrayList<String>();
		// The canvas records the strings the view draws instead of pixels, giving the view's texts
		// in drawing order.
		view.draw(new Canvas(Bitmap.createBitmap(260, 50, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts.toString();
	}

	private static File download(MainActivity a) {
		// The file name joins the package and the new version, here 1.0.1.
		return new File(Environment.getExternalStorageDirectory(), PKG + "_1.0.1.apk");
	}

	private static void signAlike(MainActivity a, File apk) {
		// Registers one signature for both the installed package and the archive at the download
		// path, so the two compare equal.
		Signature[] signatures = {new Signature("3082a1b2")};
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(PKG).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.packageName = PKG;
		archive.signatures = signatures;
		shadowOf(a.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}

	@Test
	public void checkSendsTheAppAndOnlyANewerVersionCounts() throws Exception {
		MainActivity a = Launch.started();
		final List<String> found = new ArrayList<String>();
		VersionUpdateListener listener = new VersionUpdateView(a) {
			@Override
			public boolean onFoundNewVersion(String newVersion, String releaseDate) {
				found.add(newVersion + " " + releaseDate);
				// Returning false declines the update, and the check below confirms nothing was
				// downloaded.
				return false;
			}
		};
		// An equal version, an older "0", a 500 reply and the newer 1.0.1 are tried in turn; only
		// the last may reach onFoundNewVersion.
		String[] versions = {"1.0.0", "0", null, "1.0.1"};
		for (String version : versions) {
			if (version == null) {
				StubServer.setVersionStatus(500);
			} else {
				StubServer.setVersion(version, "0", "2026-12-01", TINY, FULL);
			}
			new VersionUpdate(a, new RespackManager(a), listener).run();
		}
		assertEquals("[1.0.1 2026-12-01]", found.toString());
		// The first query carries the package name, the current version 1.0.0 and the "ma6kw"
		// channel.
		assertEquals(PKG, StubServer.versionQueries().get(0).get("package"));
		assertEquals("1.0.0", StubServer.versionQueries().get(0).get("ver"));
		assertEquals("ma6kw", StubServer.versionQueries().get(0).get("channel"));
		assertFalse(download(a).exists());
	}

	@Test
	public void newerVersionAsksAndLaterStops() throws Exception {
		StubServer.setVersion("1.0.1", "0", "2026-12-01", TINY, FULL);
		MainActivity a = Launch.app(true);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		a.updateEnabled = true;
		Launch.idle();
		Thread update = (Thread) field(a, "mUpdater");
		// Waits past the launch prompt for the update question.
		AlertDialog question = pump(update, prompt);
		assertEquals("游戏更新", shadowOf(question).getTitle());
		assertEquals("发现新版本，是否开始更新？", shadowOf(question).getMessage());
		assertEquals("开始更新", question.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("以后再说", question.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// The flag stays set while the question is open; it is the same flag that holds back
		// CM_LOGIN in GameMessageTest.
		assertTrue(UpdateDialog.dialogIsShow);
		// Choosing later ends the thread, clears the flag and downloads nothing.
		Launch.click(question, DialogInterface.BUTTON_NEGATIVE);
		update.join(10000);
		assertFalse(UpdateDialog.dialogIsShow);
		assertFalse(download(a).exists());
	}

	@Test
	public void acceptedUpdateDownloadsTheTinyPackageAndPromptsToInstall() throws Exception {
		StubServer.setVersion("1.0.1", "0", "2026-12-01", TINY, FULL);
		MainActivity a = Launch.app(true);
		signAlike(a, download(a));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		a.updateEnabled = true;
		Launch.idle();
		Thread update = (Thread) field(a, "mUpdater");
		Launch.click(pump(update, prompt), DialogInterface.BUTTON_POSITIVE);
		// The second pump waits for the download and install to finish, or for a new dialog.
		pump(update, ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(apk, Files.readAllBytes(download(a).toPath()));
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + download(a).getAbsolutePath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());

		VersionUpdateView overlay = (VersionUpdateView) field(a, "mUpdateView");
		// The overlay hangs on the activity's content view, and its only text is the install
		// prompt.
		assertSame(a.findViewById(android.R.id.content), overlay.getParent());
		assertEquals("[点击安装更新]", drawn(overlay));
		// Tapping it starts the same install intent again and shows a hint naming the SD-card file
		// for manual install.
		overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(install.getDataString(), shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals("若自动安装不成功，请手动安装SD卡中" + PKG + "_1.0.1.apk", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		VersionUpdateView progress = new VersionUpdateView(a);
		// 1536 KiB of 2048 KiB plus 1000 bytes reads 1M/2M, both truncated to whole MiB. The
		// percent is 1572864/2098152, about 74.96%, shown as 74.
		progress.onDownloadProgress(TINY, 1536 * 1024, 2048 * 1024 + 1000);
		assertEquals("[下载更新1M/2M(74%)]", drawn(progress));
		// Sizes under 1024 bytes are shown in bytes, and a total of 0 shows 0%.
		progress.onDownloadProgress(TINY, 512, 0);
		assertEquals("[下载更新512B/0B(0%)]", drawn(progress));
	}

	@Test
	public void forcedUpdateWithoutResourceInstallFetchesTheFullPackageAndRefusesAnUnsignedOne() throws Exception {
		// The full package URL points at a three-byte file with no registered signature.
		StubServer.setVersion("1.0.1", "1", "2026-12-01", TINY, "http://ver.update.example/pkg/other.apk");
		StubServer.putFile("/pkg/other.apk", new byte[]{1, 2, 3});
		MainActivity a = Launch.started();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// An empty read-only install location makes the update fetch the full package URL instead
		// of the tiny one.
		RespackManager noDisk = new RespackManager(a) {
			@Override
			public String getReadOnlyDiskInstallLocationWithOptions(boolean forDataDirectory) {
				return "";
			}
		};
		VersionUpdateView view = new VersionUpdateView(a);
		// Runs on the test thread, so the download has ended when run() returns.
		new VersionUpdate(a, noDisk, view).run();
		Launch.idle();
		// No question dialog appears. The 3-byte full file is fetched in full, yet it is neither
		// kept at the download path nor offered for install.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[下载更新3B/3B(100%)]", drawn(view));
		assertFalse(download(a).exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
