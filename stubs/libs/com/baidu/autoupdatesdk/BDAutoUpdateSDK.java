/*
 * Small stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), which no package
 * registry here serves. There is no update service behind it: a check always answers that no
 * update exists.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class BDAutoUpdateSDK {

    /**
     * Answers at once, on the caller's thread, that there is no update.
     */
    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        callback.onCheckUpdateCallback(null, null);
    }

    /**
     * No update service is reachable, so the download fails.
     */
    public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
        callback.onFail(new IllegalStateException("no update service"), "没有可用的更新服务");
    }

    /**
     * Hands the APK file to the system installer.
     */
    public static void cpUpdateInstall(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
