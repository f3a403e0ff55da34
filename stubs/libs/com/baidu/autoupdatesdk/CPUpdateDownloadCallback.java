/*
 * Small stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), which no package
 * registry here serves. There is no update service behind it: a check always answers that no
 * update exists.
 */
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
    void onDownloadComplete(String apkPath);

    void onStart();

    void onPercent(int percent, long rcvLen, long fileSize);

    void onFail(Throwable error, String content);

    void onStop();
}
