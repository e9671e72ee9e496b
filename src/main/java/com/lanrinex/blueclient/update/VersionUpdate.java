/*
 * Runs as a background thread that asks a version server whether a newer build exists for this
 * package, version and channel, and if so downloads an update APK into the resource manager's
 * storage directory. run drives the flow: checkNewVersion turns the server's JSON into an
 * AppVersionInfo, a listener may decline a non-forced update, installResource chooses between the
 * tiny and the full package, and downloadNewPackage streams the file with progress callbacks and
 * then compares its signing certificates with the installed app's. showVersionCheckError switches
 * on m_GidType, so setGidType must have been called before it. installAPK is a separate static
 * helper that hands a downloaded APK to the system installer.
 */
package com.lanrinex.blueclient.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lanrinex.blueclient.MainActivity;
import com.lanrinex.blueclient.RespackManager;
import com.lanrinex.blueclient.UIThreadSynter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdate extends Thread {
    private static final String VERSION_CHECK_URL = "http://ver.update.example/game/version/android_ver.php";
    private static final String TAG = "VersionUpdate";
    /**
     * Picks the dialog language in showVersionCheckError; it stays null until setGidType is
     * called.
     */
    public MainActivity.GidType m_GidType;
    private Activity mActivity;
    private VersionUpdateListener mListener;
    private RespackManager mRespackManager;

    public VersionUpdate(Activity activity, RespackManager respackManager, VersionUpdateListener listener) {
        this.mActivity = activity;
        this.mRespackManager = respackManager;
        this.mListener = listener;
    }

    /**
     * Returns null when the server answers with anything but 200, when the body is empty, when any
     * exception occurs, or when the advertised version equals the running one or is "0"; otherwise
     * returns the parsed update details.
     */
    private AppVersionInfo checkNewVersion() {
        PackageManager packageManager = mActivity.getPackageManager();
        String packageName = "";
        String channelName = "";
        String currentVersion = "";

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mActivity.getPackageName(), 0);
            // A second lookup is made because metaData is only filled in when GET_META_DATA is
            // passed.
            ApplicationInfo metaDataInfo = packageManager.getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            packageName = applicationInfo.packageName;
            currentVersion = packageInfo.versionName;
            // If the manifest has no metadata bundle this throws, and the catch below keeps
            // packageName and currentVersion, which are already set, while channelName stays
            // empty; the request is still sent.
            channelName = metaDataInfo.metaData.getString("hs_sp_channel");
            if (channelName == null)
                channelName = "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpURLConnection httpConn = null;
        try {
            // Each value is URL-encoded, so package "com.a.b", version "1.2" and no channel give
            // "?package=com.a.b&ver=1.2&channel=" after VERSION_CHECK_URL.
            String checkVerUrl = VERSION_CHECK_URL + "?package=" + URLEncoder.encode(packageName, "UTF-8") +
                    "&ver=" + URLEncoder.encode(currentVersion, "UTF-8") +
                    "&channel=" + URLEncoder.encode(channelName, "UTF-8");

            URL url = new URL(checkVerUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String result = getStringFromInputStream(httpConn.getInputStream());
                AppVersionInfo appVersionInfo = null;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // The object is created before its keys are read, so a missing key throws
                        // after some fields are filled; the rest keep their empty defaults, the
                        // version check below is skipped, and that object is still returned.
                        appVersionInfo = new AppVersionInfo();
                        appVersionInfo.packageName = packageName;
                        appVersionInfo.channelName = channelName;
                        appVersionInfo.version = object.getString("version");
                        appVersionInfo.boForce = object.getString("boForce");
                        appVersionInfo.releaseDate = object.getString("releaseDate");
                        appVersionInfo.tinyPackageURL = object.getString("tinyPackage");
                        appVersionInfo.fullPackageURL = object.getString("fullPackage");
                        // A server version of "0" is treated as "no update", just like a version
                        // equal to the installed one.
                        if (appVersionInfo.version.equals(currentVersion) || appVersionInfo.version.equals("0"))
                            appVersionInfo = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("kwwl", "result=============" + result);
                return appVersionInfo;

            } else {
                Log.d(TAG, "检查版本失败，服务器返回：" + httpConn.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released on every path, including the early return of the parsed
            // result.
            if (httpConn != null)
                httpConn.disconnect();
        }
        return null;
    }

    /**
     * Saves to getSDCardDir() + "/" + packageName + "_" + version + ".apk", e.g.
     * ".../com.a.b_1.3.apk", overwriting any earlier file of that name; returns the file only if
     * the download finishes and the signature check passes, otherwise null.
     */
    private File downloadNewPackage(String URI, AppVersionInfo appVersionInfo) {
        String newPackageFilePath = mRespackManager.getSDCardDir() + "/" +
                appVersionInfo.packageName + "_" +
                appVersionInfo.version + ".apk";
        File newPackageFile = new File(newPackageFilePath);
        File downLoadFile = null;

        try {
            URL url = new URL(URI);
            FileOutputStream fos = new FileOutputStream(newPackageFile);
            HttpURLConnection httpConn = null;
            InputStream httpIn = null;
            try {
                httpConn = (HttpURLConnection) url.openConnection();
                httpIn = httpConn.getInputStream();
                httpConn.connect();
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // HttpURLConnection reports -1 when the server sends no length, so listeners
                    // may receive -1 as the total.
                    long totalLen = httpConn.getContentLength();
                    long downloadLen = 0;

                    if (mListener != null)
                        mListener.onDownloadStart(URI, totalLen);

                    // The 512 KB buffer also sets how often progress is reported: at most once per
                    // filled read.
                    byte[] buf = new byte[512 * 1024];
                    int len = 0;
                    boolean downloadOK = true;

                    while ((len = httpIn.read(buf)) != -1) {
                        // A zero-length read is treated as a broken transfer rather than waited on
                        // again, so the file is not returned.
                        if (len == 0) {
                            downloadOK = false;
                            Log.d(TAG, "下载更新包" + URI + "错误");
                            break;
                        } else {
                            fos.write(buf, 0, len);
                            downloadLen += len;
                            if (mListener != null)
                                mListener.onDownloadProgress(URI, downloadLen, totalLen);
                        }
                    }

                    if (downloadOK) {
                        Log.d(TAG, "更新包" + URI + "下载完成！" + newPackageFile.getAbsolutePath() + "大小：" + newPackageFile.length());
                        downLoadFile = newPackageFile;
                    }
                } else {
                    Log.d(TAG, "下载更新包" + URI + "失败：RC=" + httpConn.getResponseCode());
                }
                newPackageFile = null;
            } catch (Exception e) {
                Log.d(TAG, "下载更新包" + URI + "异常：" + e.getMessage());
            } finally {
                if (httpConn != null)
                    httpConn.disconnect();
                if (httpIn != null)
                    httpIn.close();
            }
            fos.close();
        } catch (Exception e) {
            Log.d(TAG, "下载更新包" + URI + "异常：" + e.getMessage());
        }
        // Checked after the streams are closed so the archive parser reads the complete file; a
        // mismatching file is deleted so it cannot be installed later.
        if (downLoadFile != null && !hasInstalledSigner(downLoadFile)) {
            Log.d(TAG, "更新包" + URI + "签名校验失败");
            downLoadFile.delete();
            downLoadFile = null;
        }
        if (downLoadFile != null) {
            if (mListener != null)
                mListener.onDownloadComplete(URI, downLoadFile.getAbsolutePath());
        }
        return downLoadFile;
    }

    /**
     * Accepts the APK only if it has the same package name as the running app and exactly the same
     * set of signing certificates; order and duplicates are ignored because both sides become
     * HashSets. Any parse failure or exception counts as a mismatch.
     */
    private boolean hasInstalledSigner(File apkFile) {
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = packageManager.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            // getPackageArchiveInfo returns null for a file it cannot parse, which lands here.
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || installedInfo.signatures.length == 0)
                return false;
            if (!mActivity.getPackageName().equals(archiveInfo.packageName))
                return false;
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            Log.d(TAG, "读取更新包签名异常：" + e.getMessage());
            return false;
        }
    }

    /**
     * readLine drops line terminators, so a multi-line body is joined into one line; an
     * IOException returns whatever was read before it.
     */
    private static String getStringFromInputStream(InputStream a_is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(a_is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static void installAPK(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File dowloadFile = new File(apkPath);
        intent.setDataAndType(Uri.fromFile(dowloadFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Asks the resource manager for a read-only disk location on the UI thread; true means the
     * resource pack was installed, so the smaller tiny package can be downloaded instead of the
     * full one.
     */
    private boolean installResource() {
        // A mutable holder is needed because the anonymous Runnable can only capture effectively
        // final locals, so it cannot assign a plain boolean.
        final OverlapedBoolean ob = new OverlapedBoolean();
        new UIThreadSynter(mActivity).run(new Runnable() {
            @Override
            public void run() {
                try {
                    String packageDownloadDir = mRespackManager.getReadOnlyDiskInstallLocationWithOptions(true);
                    // null means not enough free space and an empty string means no location; both
                    // leave the result false.
                    if (packageDownloadDir == null) {
                        Log.d(TAG, "系统可用空间不足，无法安装资源包");
                    } else if ("".equals(packageDownloadDir)) {
                        ob.value = false;
                    } else {
                        mRespackManager.installReadOnlyDisk(packageDownloadDir,null);
                        ob.value = true;
                    }
                } catch (Exception e) {
                    ob.value = false;
                }
            }
        });
        return ob.value;
    }

    private void showVersionCheckError(final String reason) {
        String titleText = "Game update";
        String btnText = "Close";
        switch (m_GidType) {
            case zh_CN:
                titleText = "游戏更新";
                btnText = "关闭";
                break;
            case zh_TW:
                titleText = "遊戲更新";
                btnText = "關閉";
                break;
            case zh_HK:
                titleText = "遊戲更新";
                btnText = "關閉";
                break;
            case ko_KR:
                titleText = "게임 업데이트";
                btnText = "가까운";
                break;
            case vn_VN:
                titleText = "游戏更新";
                btnText = "关闭";
                break;
            default:
                break;
        }

        final String title = titleText;
        final String btnMsg = btnText;
        // The dialog is posted to the UI thread because this object normally runs on its own
        // worker thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mActivity)
                        .setTitle(title)
                        .setMessage(reason)
                        .setPositiveButton(btnMsg, null)
                        .show();
            }
        });
    }

    @Override
    public void run() {
        AppVersionInfo appVersionInfo = checkNewVersion();
        if (appVersionInfo != null) {
            Log.d(TAG, "发现新版本：" + appVersionInfo.version);
            appVersionInfo.trace();
            // A forced update (boForce "1") or a missing listener skips the prompt; otherwise the
            // listener's return value decides whether to proceed.
            if (appVersionInfo.boForce.equals("1") || mListener == null || mListener.onFoundNewVersion(appVersionInfo.version, appVersionInfo.releaseDate)) {
                Log.d(TAG, "开始安装资源包");
                // The downloaded file is not installed here; installAPK is left to the caller.
                if (installResource()) {
                    Log.d(TAG, "将从" + appVersionInfo.tinyPackageURL + "下载精简包");
                    downloadNewPackage(appVersionInfo.tinyPackageURL, appVersionInfo);
                } else {
                    Log.d(TAG, "将从" + appVersionInfo.fullPackageURL + "下载完整包");
                    downloadNewPackage(appVersionInfo.fullPackageURL, appVersionInfo);
                }
            } else {
                Log.d(TAG, "用户未启动更新");
            }
        } else {
            Log.d(TAG, "已是最新版本");
        }
    }

    public void setGidType(MainActivity.GidType gid) {
        this.m_GidType = gid;
    }


    /**
     * Shared between run and the Runnable in installResource; starts false so any path that never
     * assigns it reads as failure.
     */
    public static class OverlapedBoolean {
        public boolean value;

        public OverlapedBoolean() {
            this.value = false;
        }
    }

    /**
     * Plain holder for one server response plus the package and channel the request was made with.
     */
    public static class AppVersionInfo {
        public String version;
        public String boForce;
        public String releaseDate;
        public String fullPackageURL;
        public String tinyPackageURL;
        public String packageName;
        public String channelName;

        /**
         * Every field starts empty rather than null, so calls such as boForce.equals in run and
         * the string building in trace do not meet null for keys never read.
         */
        public AppVersionInfo() {
            version = "";
            boForce = "";
            releaseDate = "";
            fullPackageURL = "";
            tinyPackageURL = "";
            packageName = "";
            channelName = "";
        }

        /**
         * Writes every field to the debug log on one entry, separated by CRLF.
         */
        public void trace() {
            Log.d("AppVerInfo",
                    "version:" + version + "\r\n" +
                            "boForce:" + boForce + "\r\n" +
                            "releaseDate:" + releaseDate + "\r\n" +
                            "fullPackageURL:" + fullPackageURL + "\r\n" +
                            "tinyPackageURL:" + tinyPackageURL + "\r\n" +
                            "packageName:" + packageName + "\r\n" +
                            "channelName:" + channelName + "\r\n");
        }
    }
}
