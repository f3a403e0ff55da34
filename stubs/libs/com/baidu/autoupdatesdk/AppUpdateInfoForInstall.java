/*
 * Small stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), which no package
 * registry here serves. There is no update service behind it: a check always answers that no
 * update exists.
 */
package com.baidu.autoupdatesdk;

/**
 * A newer version that is already downloaded and waits to be installed.
 */
public class AppUpdateInfoForInstall {

    private String installPath;

    public String getInstallPath() {
        return installPath;
    }
}
