/*
 * Extracts the read-only resource disk entry assets/common.sfd from the app's own package archive
 * to a target path, and skips the work when the file already on disk matches. A sidecar file named
 * after the target plus ".crc" holds the entry's CRC32 as a 4-byte big-endian int written by
 * DataOutputStream. The target is reused only when it exists, the sidecar exists, its length
 * equals the entry's uncompressed size and the stored CRC matches. Extraction runs on a background
 * thread behind a progress dialog whose title and message follow m_GidType, so setGidType should
 * run before installReadOnlyDisk. Success or failure goes back through the SG2DAppIniter.InitTerm
 * callback, which may then run on that worker thread.
 */
package com.lanrinex.blueclient;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lanrinex.sg2d.android.SG2DAppIniter;
import com.lanrinex.sg2d.android.SG2DNative;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RespackManager {
    private static final String TAG = "RespackManager";
    /**
     * Used for the cache and files directories, the package resource path, and as the owner of the
     * progress dialog.
     */
    private Context mContext;


    /**
     * Entry name looked up inside the package archive; getReadOnlyDiskInstallLocation also builds
     * its relative path from it.
     */
    private static final String PackageDiskFileName = "assets/common.sfd";


    /**
     * Picks the language of the dialog texts; null or any value not tested below falls through to
     * the simplified-Chinese defaults.
     */
    public  MainActivity.GidType m_GidType;

    public RespackManager(Context context) {

        mContext = context;
    }

    public File getCacheDir() {

        return mContext.getCacheDir();
    }

    public File getDataDir() {

        return mContext.getFilesDir();
    }

    /**
     * zh_TW and zh_HK share the same traditional-Chinese text; every other value, including null,
     * gets the simplified-Chinese fallback at the end.
     */
    public String getMessageText()
    {
        Log.d(TAG, "正在释放资源");
        if (m_GidType == MainActivity.GidType.zh_CN) {
            return "正在释放资源，请稍候";

        }
        else  if (m_GidType == MainActivity.GidType.zh_TW) {
            return "正在釋放資源，請稍候";

        }
        else  if (m_GidType == MainActivity.GidType.zh_HK) {
            return "正在釋放資源，請稍候";

        }
        else  if (m_GidType == MainActivity.GidType.ko_KR) {
            return "업데이트 중이니, 잠시만 기다려주세요";

        }
        else  if (m_GidType == MainActivity.GidType.vn_VN) {
            return "Tài nguyên đang được phát hành, xin vui lòng chờ đợi";

        }

        return "正在释放资源，请稍候";
    }

    public String getReadOnlyDiskInstallLocation() {

        return this.getReadOnlyDiskInstallLocationWithOptions(false);
    }

    /**
     * Returns "./assets/common.sfd"; because that path starts with '.', passing it to
     * installReadOnlyDisk makes it complete at once without extracting.
     */
    public String getReadOnlyDiskInstallLocationWithOptions(boolean ForDataDirectory) {

        return "./" + PackageDiskFileName;
    }


    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null, so
     * callers must check for null.
     */
    public File getSDCardDir() {
        // 判断SD卡是否存在
        boolean isSDCardExist = Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED);

        if(isSDCardExist)
        {
            return Environment.getExternalStorageDirectory();
        }

        return null;
    }

    /**
     * Same branch order and fallback as getMessageText: only ko_KR and vn_VN differ from the
     * Chinese title.
     */
    public  String getTitleText() {

        if (m_GidType == MainActivity.GidType.zh_CN) {
            return "初始化";

        }
        else  if (m_GidType == MainActivity.GidType.zh_TW) {
            return "初始化";

        }
        else  if (m_GidType == MainActivity.GidType.zh_HK) {
            return "初始化";

        }
        else  if (m_GidType == MainActivity.GidType.ko_KR) {
            return "초기화";

        }
        else  if (m_GidType == MainActivity.GidType.vn_VN) {
            return "khởi tạo";

        }

        return "初始化";
    }

    /**
     * targetPath must be non-null; term may be null. Extraction happens only for a non-empty path
     * that does not start with '.'; an empty or relative path completes synchronously with nothing
     * done.
     */
    public void installReadOnlyDisk(final String targetPath, final SG2DAppIniter.InitTerm term) {

        Log.d(TAG, "路径" + targetPath);

        if (!targetPath.isEmpty() && targetPath.charAt(0)!='.') {

            final String archivePath = this.mContext.getPackageResourcePath();
            SG2DNative.ZipLocalFileInfo zfInfo = new SG2DNative.ZipLocalFileInfo();

            // With no such entry in the package, an existing file at targetPath is accepted as is;
            // otherwise an Error is thrown on the calling thread and term is not told.
            if (!SG2DNative.getZipLocalFileInfo(archivePath, PackageDiskFileName, zfInfo)) {
                Log.d(TAG, "包中不包含只读磁盘");

                File testFile = new File(targetPath);

                if (testFile.exists()) {
                    Log.d(TAG, "存在外部只读RD于：" + targetPath);

                    if (term != null ) term.complete();

                    return;
                }else{

                    throw new Error("程序包中没有包含只读资源包且不存在于指定位置中，请重新安装游戏修复此问题！");
                }

            }

            // Sidecar beside the disk file recording which package entry version was last
            // extracted there.
            File crcFile = new File(targetPath+".crc");

            File readOnlyDiskFile = new File(targetPath);

            boolean needUncompress = false;

            // The cheap checks run first: a missing disk file, a missing sidecar or a size
            // mismatch (say 1048000 bytes on disk against an entry size of 1048576) forces
            // extraction without reading the sidecar.
            needUncompress = !readOnlyDiskFile.exists() || !crcFile.exists() || readOnlyDiskFile.length()!= zfInfo.uncompressedSize ;

            if (!needUncompress) {

                // If opening the sidecar throws, needUncompress stays false and the existing file
                // is kept; only a failed read sets it to true.
                try {
                    DataInputStream in =new DataInputStream(new FileInputStream(crcFile.getPath()));

                    try {

                        int crc = in.readInt();

                        // The entry CRC is cast to int both here and when writing, so a stored
                        // value compares equal to the low 32 bits of crc32, e.g. 0xFFFFFFFF is
                        // stored and read as -1.
                        needUncompress = crc != (int) zfInfo.crc32;

                    } catch (IOException e) {
                        e.printStackTrace();
                        needUncompress = true;
                    }
                    in.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }


            if (needUncompress) {

                // The dialog is shown on the calling thread before the worker starts, and the same
                // object is handed to the native uncompress for progress updates.
                final SG2DNative.JNIProgressDialog dialog = new SG2DNative.JNIProgressDialog(mContext, Resources.DefaultIcon);

                dialog.setTitle(this.getTitleText());

                dialog.setMessage(this.getMessageText());

                dialog.show();


                // Worker order: extract, write the sidecar, dismiss the dialog, then complete;
                // term's callbacks therefore run on this thread, not the UI thread.
                new Thread() {
                    @Override
                    public void run() {

                        try {

                            // A false result is turned into an Error so the catch below dismisses
                            // the dialog and reports it as "InstallRes".
                            if (!SG2DNative.uncompressZipFile(archivePath, PackageDiskFileName, targetPath, dialog)) {
                                throw new Error("资源包安装失败！！！");
                            }

                            // The sidecar is written only after a successful extraction; a failure
                            // here is only logged, and the next call decides again from whatever
                            // sidecar is present.
                            try {
                                DataOutputStream out =new DataOutputStream(new FileOutputStream(crcFile.getPath()));

                                try {
                                    int crc = (int)zfInfo.crc32;
                                    out.writeInt(crc);
                                    out.flush();
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }


                            dialog.dismiss();

                            if (term != null) term.complete();

                        }catch (Error ex){

                            dialog.dismiss();
                            if (term != null) term.reportError("InstallRes", ex.getMessage());
                        }




                    }
                }.start();
            }else{

                // Disk file and sidecar match the package entry, so completion is reported
                // synchronously on the calling thread.
                if (term != null) term.complete();
            }



        }else{

            if (term != null) term.complete();
        }
    }

    /**
     * Call before installReadOnlyDisk so the progress dialog gets the right language.
     */
    public void setGidType(MainActivity.GidType gid) {

        m_GidType = gid;
    }
}
