/*
 * Small stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), which no package
 * registry here serves. There is no update service behind it: a check always answers that no
 * update exists.
 */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    /**
     * Both arguments are null when there is no update.
     */
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
