/*
 * Finishes a pending self-update when a broadcast arrives, by installing the APK whose file name
 * is recorded in install.txt in the download cache directory. A marker value of "1" means nothing
 * is pending. After an install the marker is overwritten with "1", so the same package is not
 * installed again on the next broadcast.
 */
package com.alnedex.newpiflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnedex.newpiflow.tools.SilentInstallTools;
import com.alnedex.se.download.downloadmanager.download.DownloadManager;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.io.File;
import java.io.IOException;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String install = BitmapCommonUtils.getDiskCacheDir(context, DownloadManager.FILE_ROOT) + "install.txt";
        String appName = StringTools.getJsonString(install);    // 先到文件中取出安装包名
        LogTools.showLog("silentInstall", "appName：" + appName);
        // An empty marker or "1" means no update is pending.
        if (!StringTools.isNotEmpty(appName) || "1".equals(appName)) {
            return;
        }

        String rootDir = BitmapCommonUtils.getDiskCacheDir(context, DownloadManager.FILE_ROOT);
        String savePathOld = rootDir + appName;
        File apkFile = new File(savePathOld);
        try {
            // Rejects names that resolve outside the cache root, such as "../x.apk"; an
            // IOException while resolving also aborts.
            if (!isInsideDir(rootDir, apkFile)) {
                LogTools.showLog("silentInstall", "invalid appName：" + appName);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (apkFile.exists()) {
            LogTools.showLog("silentInstall", "savePathOld：" + savePathOld);
            SilentInstallTools.silentInstall(savePathOld);
            LogTools.showLog("silentInstall", "安装完成");
            try {
                // The marker is rewritten only when the APK file existed and silentInstall has
                // returned.
                StringTools.saveJsonStrToFile("1", install);    // 升级成功
                LogTools.showLog("silentInstall", "完成升级");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isInsideDir(String dir, File file) throws IOException {
        String base = new File(dir).getCanonicalPath();
        // The trailing separator stops a sibling directory from matching. Example: base "/a/dl/"
        // is not a prefix of "/a/dl2/x.apk", though "/a/dl" would be.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
