/*
 * Reads a text file from the app's assets into a String. The package mark is that whole file,
 * which is returned unchanged or null on any error.
 */
package com.syrevo.newad.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsUtil {

	/**
	 * 根据文件名获取Assets中的文本文件内容
	 * 
	 * @param fileName
	 *            文件名
	 * @param context
	 *            上下文
	 * @return 文件内容
	 */
	public static String getContent(String fileName,Context context) {
		// Try-with-resources closes the asset stream on success and on error. A missing file
		// throws here, so null is returned.
		try (InputStream inputStream = context.getAssets().open(fileName)) {// 得到输入流
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			int i;
			// Copies one byte at a time until read returns -1, so any trailing newline in the file
			// stays in the result.
			while ((i = inputStream.read()) != -1) {
				outputStream.write(i);
			}
			// The bytes are decoded with the platform default charset.
			return outputStream.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取包标记
	 * @return 包标记
	 */
	public static String getPkgMark(Context context) {
		return getContent("vxy_newad_pkg_mark.txt", context);
	}
}
