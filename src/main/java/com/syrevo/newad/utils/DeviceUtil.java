package com.syrevo.newad.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Device device info helper.
 *
 */
public class DeviceUtil {

	/**
	 * Get android system version name.
	 * 
	 * @return
	 */
	public static String getAndroidSdkVersionName() {
		// e.g. release "9" gives "android9".
		return "android" + android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Get current cpu info.
	 * 
	 * @return
	 */
	public static String[] getCpuInfo() {
		String path = "/proc/cpuinfo";
		String line = "";
		// cpuInfo[0] joins the tokens of the first line from the third one on, each followed by a
		// space. cpuInfo[1] is the third token of the second line. For example, "Processor : ARMv7
		// rev 1" gives "ARMv7 rev 1 ". On IOException the entries keep whatever was filled so far.
		String[] cpuInfo = { "", "" }; // 1-cpu info, 2-cpu arch
		String[] tokens;
		try {
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			line = reader.readLine();
			tokens = line.split("\\s+");
			for (int i = 2; i < tokens.length; i++) {
				cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
			}
			line = reader.readLine();
			tokens = line.split("\\s+");
			cpuInfo[1] += tokens[2];
			reader.close();
			fr.close();
		} catch (IOException e) {
		}
		return cpuInfo;
	}
	
	/**
	 * Get current cpu frequency.
	 * 
	 * @return
	 */
	public static String getCurCpuFreq() {
		String result = "N/A";
		try {
			FileReader fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			result = text.trim();
			fr.close();
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// convert to GHz unit　　
			double cpufreq = Long.parseLong(result);
			// The file holds kHz, e.g. 1512000 / 1,000,000 = 1.512, returned as "1.512G".
			cpufreq = cpufreq / (1000 * 1000);
			result = String.valueOf(cpufreq);
		} catch (Exception e) {
			e.printStackTrace();
		}
		result += "G";
		return result;
	}
	
	/**
	 * Get imei.
	 * 
	 * @param context
	 *            context.
	 * @return
	 */
	public static String getImei(Context context) {
		// Stays "" only when the lookup throws. Otherwise whatever getDeviceId returns is passed
		// through, so callers must handle both "" and null.
		String imei="";
		 try{
			 TelephonyManager telephonyManager = (TelephonyManager) context
					 .getSystemService(Context.TELEPHONY_SERVICE);
			 imei =telephonyManager.getDeviceId();
			 
		 }catch (Exception e) {
			 e.printStackTrace();
		}
		return imei;
		 
	}
	
	/**
	 * Get lancher app package name.
	 * 
	 * @param context
	 *            activity
	 * @return lancher app package name
	 */
	public static String getLauncherPackageName(Context context) {
		// Resolves the activity that currently answers the home intent.
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		return context.getPackageManager()
				.resolveActivity(intent, 0).activityInfo.packageName;
	}
	
	/**
	 * Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
	 * 
	 * @return The number of cores, or 1 if failed to get result
	 */
	public static int getNumCores() {
		// Counts only entries named "cpu" plus one digit, so cpu0 to cpu9 are counted and cpu10
		// and above are not. Returns 1 when the directory cannot be listed.
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					// Check if filename is "cpu", followed by a single digit
					// number
					if (Pattern.matches("cpu[0-9]", pathname.getName())) {
						return true;
					}
					return false;
				}

			});
			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}
	
	/**
	 * Get current device ID.
	 * 
	 * @param context
	 * @return
	 */
	private static String getPhoneId(Context context) {
		// Used only as the fallback in getUniqueId.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Get current phone MANUFACTURE.
	 * 
	 * @return
	 */
	public static String getPhoneManufacture() {
		return  android.os.Build.MANUFACTURER;
	}
	
	/**
	 * Get current phone MODEL.
	 * 
	 * @return
	 */
	public static String getPhoneType() {
		return  android.os.Build.MODEL;
	}
	
	/**
	 * Get current ram available size.
	 * 
	 * @return
	 */
	public static String getRamAvailableSize(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		String availMem = Formatter.formatFileSize(context, mi.availMem);
		return availMem;
	}
	
	/**
	 * Get current ram total size.
	 * 
	 * @return
	 */
	public static String getRamTotalSize(Context context) {
		// Reads only the first line of /proc/meminfo, taking the text between ':' and the first
		// 'k'. For example, "MemTotal: 2048000 kB" gives 2048000 * 1024 bytes. On any failure
		// totalRam stays 0 and a formatted zero size is returned.
		String path = "/proc/meminfo";
		String firstLine = null;
		long totalRam = 0;
		File fileHandler = new File(path);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileHandler)));
			firstLine = reader.readLine();
			int beginIndex = firstLine.indexOf(':') + 1;
			int endIndex = firstLine.indexOf('k');
			firstLine = firstLine.substring(beginIndex, endIndex).trim();
			totalRam = Long.parseLong(firstLine) * 1024;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String total = Formatter.formatFileSize(context, totalRam);
		return total;
	}
	
	/**
	 * Get current rom available size.
	 * 
	 * @return
	 */
	public static String getRomAvailableSize(Context context) {
		File file = Environment.getDataDirectory();
		StatFs statFs = new StatFs(file.getPath());

		long blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		// The product is computed in long, e.g. 4096 * 1,000,000 = 4,096,000,000 bytes, which is
		// larger than an int can hold.
		long availableSize = blockSize * availableBlocks;

		return Formatter.formatFileSize(context, availableSize);
	}

	/**
	 * Get current rom total size.
	 * 
	 * @return
	 */
	public static String getRomTotalSize(Context context) {
		File file = Environment.getDataDirectory();
		StatFs statFs = new StatFs(file.getPath());

		long blockSize = statFs.getBlockSize();
		long totalBlocks = statFs.getBlockCount();
		long totalSize = blockSize * totalBlocks;

		return Formatter.formatFileSize(context, totalSize);
	}
	
	/**
	 * Get current SD card total size.
	 * 
	 * @param context
	 * @return
	 */
	public static String getSDTotalSize(Context context) {
		// 判断sd卡是否已挂载(可读写或只读)
		String state = Environment.getExternalStorageState();
		// Read-only mounts are accepted too, since only the size is read.
		if (state.equals(Environment.MEDIA_MOUNTED)
				|| state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// 获得存储卡的目录
			File path = Environment.getExternalStorageDirectory();
			// 获得一个磁盘状态对象
			StatFs statFs = new StatFs(path.getPath());
			long blockSize = statFs.getBlockSize();// 获得一个扇区的大小
			long totalBlocks = statFs.getBlockCount();// 获得扇区的总数
			// 总空间
			long totalSize = blockSize * totalBlocks;
			String total = Formatter.formatFileSize(context, totalSize);
			return total;
		}
		return "unknow";
	}
	
	/**
	 * Get current time zone.
	 * 
	 * @return
	 */
	public static String getTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		// The short display name without daylight time, then a space, then the zone ID.
		return (tz.getDisplayName(false, TimeZone.SHORT) + " " + tz.getID());
	}
	
	/**
	 * Gets the unique id of an application.
	 * 
	 * @param context
	 *            Context
	 * @return
	 */
	public static String getUniqueId(Context context) {
		// Order: IMEI first, then ANDROID_ID, then "unknow". Both null and "" fall through to the
		// next source.
		String uniqueId = "";
		uniqueId = getImei(context);
		if (!TextUtils.isEmpty(uniqueId)) {
			return uniqueId;
		}
		uniqueId = getPhoneId(context);
		if (!TextUtils.isEmpty(uniqueId)) {
			return uniqueId;
		}
		return "unknow";
	}
}
