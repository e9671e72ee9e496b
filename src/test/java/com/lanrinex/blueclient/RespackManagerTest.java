/*
 * Tests RespackManager.installReadOnlyDisk, which copies the read-only disk out of the package to
 * a target path and writes its CRC32 into a ".crc" sidecar file. The manager reports to an init
 * term through complete or reportError. The cases cover a first extraction, a skip when the
 * sidecar matches, a new extraction when it differs, a package without the disk, and paths that
 * complete at once.
 */
package com.lanrinex.blueclient;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;

import com.lanrinex.sg2d.android.SG2DAppIniter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RespackManagerTest {
	/**
	 * Records the outcome for the test: the latch opens on completion or on an error, and error
	 * holds the title and message.
	 */
	static class Term extends SG2DAppIniter.InitTerm {
		final CountDownLatch done = new CountDownLatch(1);
		String error;

		public void run() {
		}

		@Override
		public void complete() {
			done.countDown();
		}

		@Override
		public void reportError(String title, String message) {
			error = title + ": " + message;
			done.countDown();
		}

		void await() throws InterruptedException {
			// Fails if neither complete nor reportError arrives within 10 s.
			assertTrue(done.await(10, TimeUnit.SECONDS));
		}
	}

	private static void install(Activity activity, File target) throws InterruptedException {
		Term term = new Term();
		new RespackManager(activity).installReadOnlyDisk(target.getPath(), term);
		term.await();
		assertNull(term.error);
	}

	@Test
	public void installsTheDiskFromThePackageOnceWithItsCrc() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File target = new File(activity.getFilesDir(), "disk/common.sfd");
		install(activity, target);
		Dialog progress = ShadowDialog.getLatestDialog();
		byte[] disk = Files.readAllBytes(target.toPath());
		byte[] asset = activity.getAssets().open("common.sfd").readAllBytes();
		assertArrayEquals(asset, disk);
		CRC32 crc = new CRC32();
		crc.update(disk);
		// Checks that the CRC exceeds Integer.MAX_VALUE, so the sidecar, which holds the low 32
		// bits as a signed int, is tested with a negative value.
		assertTrue("the shipped disk's CRC has its top bit set", crc.getValue() > Integer.MAX_VALUE);
		try (DataInputStream in = new DataInputStream(new FileInputStream(target.getPath() + ".crc"))) {
			assertEquals((int) crc.getValue(), in.readInt());
		}

		// The modification time is moved back a minute; it is unchanged after the second install,
		// and no new progress dialog appears, so the matching sidecar made the manager skip the
		// copy.
		long written = target.lastModified();
		target.setLastModified(written - 60000);
		install(activity, target);
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertEquals(written - 60000, target.lastModified());

		// A sidecar holding another CRC means another disk: it is extracted again.
		try (FileOutputStream out = new FileOutputStream(target)) {
			// Zeros of the same length, with a sidecar holding crc + 1, must be replaced by the
			// asset again.
			out.write(new byte[asset.length]);
		}
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(target.getPath() + ".crc"))) {
			out.writeInt((int) crc.getValue() + 1);
		}
		install(activity, target);
		assertArrayEquals(asset, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void packageWithoutTheDiskUsesAnExistingFileElseFails() throws Exception {
		// A package zip holding only another asset; the wrapped context returns its path as the
		// package resource path.
		final File apk = File.createTempFile("nodisk", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/other.txt"));
			zip.write(1);
		}
		ContextWrapper context = new ContextWrapper(Robolectric.buildActivity(Activity.class).setup().get()) {
			@Override
			public String getPackageResourcePath() {
				return apk.getPath();
			}
		};
		// When the package lacks the disk, an existing file at the target completes at once; once
		// that file is deleted, the call throws an Error with this message.
		File external = File.createTempFile("external", ".sfd");
		Term found = new Term();
		new RespackManager(context).installReadOnlyDisk(external.getPath(), found);
		assertEquals(0, found.done.getCount());
		external.delete();
		try {
			new RespackManager(context).installReadOnlyDisk(external.getPath(), new Term());
			fail();
		} catch (Error e) {
			assertEquals("程序包中没有包含只读资源包且不存在于指定位置中，请重新安装游戏修复此问题！", e.getMessage());
		}
	}

	@Test
	public void dotOrEmptyPathCompletesAtOnce() {
		// An empty path and a path starting with "./assets/" both complete during the call itself.
		for (String path : new String[]{"", "./assets/common.sfd"}) {
			Term term = new Term();
			new RespackManager(org.robolectric.RuntimeEnvironment.getApplication()).installReadOnlyDisk(path, term);
			assertEquals(0, term.done.getCount());
		}
	}
}
