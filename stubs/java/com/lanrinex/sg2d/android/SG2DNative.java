package com.lanrinex.sg2d.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the SG2D engine's native zip helpers, done with java.util.zip.
 */
public class SG2DNative {
	private static final String TAG = "SG2DNative";

	public static class ZipLocalFileInfo {
		public long crc32;
		public long uncompressedSize;
	}

	/**
	 * Progress shown while an archive entry is extracted; the percent is updated from the
	 * extracting thread.
	 */
	public static class JNIProgressDialog extends ProgressDialog {
		public JNIProgressDialog(Context context, int iconId) {
			super(context);
			setIcon(iconId);
			setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			setMax(100);
			setCancelable(false);
		}
	}

	/**
	 * Returns false when the archive cannot be read or has no such entry.
	 */
	public static boolean getZipLocalFileInfo(String archivePath, String entryName, ZipLocalFileInfo info) {
		try (ZipFile zip = new ZipFile(archivePath)) {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				return false;
			}
			info.crc32 = entry.getCrc();
			info.uncompressedSize = entry.getSize();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "read " + archivePath + " failed: " + e.getMessage());
			return false;
		}
	}

	public static boolean uncompressZipFile(String archivePath, String entryName, String targetPath, JNIProgressDialog dialog) {
		try (ZipFile zip = new ZipFile(archivePath)) {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				return false;
			}
			File target = new File(targetPath);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			long total = Math.max(entry.getSize(), 1);
			long done = 0;
			byte[] buf = new byte[64 * 1024];
			try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					done += len;
					if (dialog != null) {
						dialog.setProgress((int) (done * 100 / total));
					}
				}
			}
			Log.i(TAG, "extracted " + entryName + " to " + targetPath + " (" + done + " bytes)");
			return true;
		} catch (IOException e) {
			Log.e(TAG, "extract " + entryName + " failed: " + e.getMessage());
			return false;
		}
	}
}
